/*
 * Collects the action strings that name each kind of centre data update, one per data set from
 * news and shops to configuration. Subclasses inherit the constants and implement onReceive;
 * nothing here registers a filter or sends these actions.
 */
package com.elsalia.rivetoile.centre.service;

import android.content.BroadcastReceiver;

/**
 * Base receiver for the centre data update broadcasts.
 */
public abstract class BaseUpdateCentreBroadcastReceiver extends BroadcastReceiver {
	
    /**
     * Each action is a distinct string, so an IntentFilter can select one kind of update on its
     * own.
     */
    public static final String ACTION_UPDATE_ACTU = "com.elsalia.rivetoile.centre.service.action.UPDATE_ACTU";
    public static final String ACTION_UPDATE_BOUTIQUE = "com.elsalia.rivetoile.centre.service.action.UPDATE_BOUTIQUE";
    /**
     * Distinct from ACTION_UPDATE_BOUTIQUE, so shop images can be announced apart from shop
     * records.
     */
    public static final String ACTION_UPDATE_BOUTIQUE_IMAGES = "com.elsalia.rivetoile.centre.service.action.UPDATE_BOUTIQUE_IMAGES";
    public static final String ACTION_UPDATE_OUVERTURE = "com.elsalia.rivetoile.centre.service.action.UPDATE_OUVERTURE";
    public static final String ACTION_UPDATE_CARTE_CADEAU = "com.elsalia.rivetoile.centre.service.action.UPDATE_CARTE_CADEAU";
    public static final String ACTION_UPDATE_CARTE_FIDELITE = "com.elsalia.rivetoile.centre.service.action.UPDATE_CARTE_FIDELITE";
    public static final String ACTION_UPDATE_SERVICES = "com.elsalia.rivetoile.centre.service.action.UPDATE_SERVICES";
    public static final String ACTION_UPDATE_INFOS_PRATIQUES = "com.elsalia.rivetoile.centre.service.action.UPDATE_INFOS_PRATIQUES";
    public static final String ACTION_UPDATE_CONFIG= "com.elsalia.rivetoile.centre.service.action.UPDATE_CONFIG";

}
