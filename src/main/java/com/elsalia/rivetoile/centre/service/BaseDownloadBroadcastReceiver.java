/*
 * Holds the action and extra keys that DownloadIntentService uses when it broadcasts PDF download
 * results locally; subclasses inherit them and supply onReceive.
 */
package com.elsalia.rivetoile.centre.service;

import android.content.BroadcastReceiver;

/**
 * Base receiver for the results broadcast by DownloadIntentService.
 */
public abstract class BaseDownloadBroadcastReceiver extends BroadcastReceiver {
	
    public static final String ACTION_DOWNLOAD_PDF_INFO_PRATIQUE = "com.elsalia.rivetoile.centre.service.action.DOWNLOAD_PDF_INFO_PRATIQUE";
    public static final String ACTION_DOWNLOAD_PDF_CARTE_FIDELITE = "com.elsalia.rivetoile.centre.service.action.DOWNLOAD_PDF_CARTE_FIDELITE";

    /**
     * Same string as the service's private key, so receivers read back the refreshed object with
     * it.
     */
    public static final String EXTRA_INFO_PRATIQUE = "com.elsalia.rivetoile.centre.service.extra.INFO_PRATIQUE";
    public static final String EXTRA_CARTE_FIDELITE = "com.elsalia.rivetoile.centre.service.extra.CARTE_FIDELITE";
    /**
     * Boolean result, true only if the PDF is marked available and its local file exists.
     */
    public static final String EXTRA_ETAT = "com.elsalia.rivetoile.centre.service.extra.ETAT";

}
