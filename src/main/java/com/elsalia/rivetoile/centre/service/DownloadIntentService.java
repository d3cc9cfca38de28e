package com.elsalia.rivetoile.centre.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.elsalia.libs.utils.HttpInputStreamUtils;
import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.model.CarteFidelite;
import com.elsalia.rivetoile.centre.model.CarteFideliteDataSource;
import com.elsalia.rivetoile.centre.model.InfoPratique;
import com.elsalia.rivetoile.centre.model.InfoPratiqueDataSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DownloadIntentService extends IntentService {

	/**
	 * These request actions carry an ON_ prefix, so they never match the result actions that
	 * BaseDownloadBroadcastReceiver declares.
	 */
	private static final String ACTION_ON_DOWNLOAD_PDF_INFO_PRATIQUE = "com.elsalia.rivetoile.centre.service.action.ON_DOWNLOAD_PDF_INFO_PRATIQUE";
	private static final String ACTION_ON_DOWNLOAD_PDF_CARTE_FIDELITE = "com.elsalia.rivetoile.centre.service.action.ON_DOWNLOAD_PDF_CARTE_FIDELITE";

	/**
	 * These must equal BaseDownloadBroadcastReceiver's extra keys, because the result broadcast
	 * puts the object under these keys.
	 */
	private static final String EXTRA_INFO_PRATIQUE = "com.elsalia.rivetoile.centre.service.extra.INFO_PRATIQUE";
	private static final String EXTRA_CARTE_FIDELITE = "com.elsalia.rivetoile.centre.service.extra.CARTE_FIDELITE";

	/**
	 * Starts this service to download the PDF of the given info pratique. If
	 * the service is already performing a task this action will be queued.
	 * 
	 * @see IntentService
	 */
	public static void startActionOnDownloadPDFInfoPratique(Context context, Serializable infoPratique) {
		Intent intent = new Intent(context, DownloadIntentService.class);
		intent.setAction(ACTION_ON_DOWNLOAD_PDF_INFO_PRATIQUE);
		intent.putExtra(EXTRA_INFO_PRATIQUE, infoPratique);
		context.startService(intent);
	}

	/**
	 * Starts this service to download the button 1 PDF of the given carte fidelite, queued behind
	 * any running task.
	 */
	public static void startActionOnDownloadPDFCarteFidelite(Context context, Serializable carteFidelite) {
		Intent intent = new Intent(context, DownloadIntentService.class);
		intent.setAction(ACTION_ON_DOWNLOAD_PDF_CARTE_FIDELITE);
		intent.putExtra(EXTRA_CARTE_FIDELITE, carteFidelite);
		context.startService(intent);
	}

	public DownloadIntentService() {
		super("DownloadIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The intent may be null when the system restarts the service. Unknown actions are ignored
		// and no broadcast is sent.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_ON_DOWNLOAD_PDF_INFO_PRATIQUE.equals(action)) {
				// The extra must be an InfoPratique; any other Serializable throws
				// ClassCastException here.
				final InfoPratique infoPratique = (InfoPratique) intent.getSerializableExtra(EXTRA_INFO_PRATIQUE);
				handleActionOnDownloadPDFInfoPratique(infoPratique);
			} else if (ACTION_ON_DOWNLOAD_PDF_CARTE_FIDELITE.equals(action)) {
				final CarteFidelite carteFidelite = (CarteFidelite) intent.getSerializableExtra(EXTRA_CARTE_FIDELITE);
				handleActionOnDownloadPDFCarteFidelite(carteFidelite);
			}
		}
	}

	/**
	 * Downloads the plan PDF of the info pratique in the background thread
	 * and broadcasts the result.
	 * @param infoPratique 
	 */
	private void handleActionOnDownloadPDFInfoPratique(InfoPratique infoPratique) {

		boolean result = false;

		// Download the PDF from its URL and save it to a local file
		File tmpFile = null;
		
		InfoPratiqueDataSource infoPratiqueDataSource = new InfoPratiqueDataSource(this);
		try {

			infoPratiqueDataSource.open();
			// This reloads the row by id, so the availability flag and URL come from the database,
			// not from the copy in the intent.
			infoPratique = infoPratiqueDataSource.getInfoPratique(infoPratique.getInfId());
			infoPratiqueDataSource.close();

			// check the file (PDF) on internet storage
			String sUrl = infoPratique.getInfPlanPdfUrl(DownloadIntentService.this);

			InputStream streamInput;
			BufferedInputStream bufferedStreamInput;
			FileOutputStream outputStream;
			byte data[] = new byte[4096];
			int nRead;
			// Only URLs under the app's own base are downloaded. An empty or foreign URL always
			// gives a false result.
			boolean isVisyappUrl = !(TextUtils.isEmpty(sUrl))
								   && sUrl.startsWith(getString(R.string.query_base_get_image_info_pratique));
			String mFileName = infoPratique.getInfPlanPdfLocalName();

			tmpFile = new File(Uri.fromFile(getFileStreamPath(mFileName)).getPath());
			// The download runs at most once. It is skipped when the flag is set or a file with
			// that name already exists.
			if (!infoPratique.getInfPlanPdfAvailable() && !(tmpFile.exists()) && isVisyappUrl) {
				// get the PDF File
				streamInput = HttpInputStreamUtils.getInputStreamGetHttpURL(sUrl);
				bufferedStreamInput = new BufferedInputStream(streamInput);
				// store the PDF File

				// opens an output stream to save into file
				outputStream = openFileOutput(mFileName, Context.MODE_PRIVATE);
				// read returns -1 at end of stream, which ends the loop. The file is written in
				// chunks of up to 4096 bytes. Both streams are closed, the transfer failed or not.
				try {
					while ((nRead = bufferedStreamInput.read(data)) > 0) {
						outputStream.write(data, 0, nRead);
					}
				} finally {
					streamInput.close();
					outputStream.close();
				}

				// The flag is stored only after the whole file is written, so a failed transfer
				// leaves the row retryable.
				infoPratique.setInfPlanPdfAvailable(true);
				infoPratiqueDataSource.open();
				infoPratiqueDataSource.setPlanPdfAvailableInfoPratique(infoPratique.getInfId(), infoPratique.getInfPlanPdfAvailable());
				infoPratiqueDataSource.close();
			}
			
			// Success needs the flag, the file on disk and an accepted URL. A file saved by an
			// earlier request also counts.
			result = infoPratique.getInfPlanPdfAvailable() && tmpFile.exists() && isVisyappUrl;
		}
		catch (Exception e) {
			e.printStackTrace();
			// The file is removed, partial or not, so the next request downloads it again instead
			// of skipping on exists().
			if (tmpFile != null && tmpFile.exists()) {
				tmpFile.delete();
			}
		}

		// Broadcast the result of the download
		Intent broadcastIntent = new Intent(BaseDownloadBroadcastReceiver.ACTION_DOWNLOAD_PDF_INFO_PRATIQUE);
		// This is sent on every path, failure included. The object is the reloaded one unless the
		// lookup threw.
		broadcastIntent.putExtra(EXTRA_INFO_PRATIQUE, infoPratique);
		broadcastIntent.putExtra(BaseDownloadBroadcastReceiver.EXTRA_ETAT, result);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Downloads the button 1 PDF of the carte fidelite in the background
	 * thread and broadcasts the result.
	 * @param carteFidelite 
	 */
	private void handleActionOnDownloadPDFCarteFidelite(CarteFidelite carteFidelite) {

		boolean result = false;

		// Download the PDF from its URL and save it to a local file
		File tmpFile = null;
		
		CarteFideliteDataSource carteFideliteDataSource = new CarteFideliteDataSource(this);
		try {

			carteFideliteDataSource.open();
			// Same rules as the info pratique download: reload by id, fetch once, store the flag
			// after writing, delete the file on error.
			carteFidelite = carteFideliteDataSource.getCarteFidelite(carteFidelite.getCarId());
			carteFideliteDataSource.close();

			// check the file (PDF) on internet storage
			String sUrl = carteFidelite.getCarBtn1PdfUrl(DownloadIntentService.this);

			InputStream streamInput;
			BufferedInputStream bufferedStreamInput;
			FileOutputStream outputStream;
			byte data[] = new byte[4096];
			int nRead;
			boolean isVisyappUrl = !(TextUtils.isEmpty(sUrl))
								   && sUrl.startsWith(getString(R.string.query_base_get_image_carte_fidelite));
			String mFileName = carteFidelite.getCarBtn1PdfLocalName();

			tmpFile = new File(Uri.fromFile(getFileStreamPath(mFileName)).getPath());
			if (!carteFidelite.getCarBtn1PdfAvailable() && !(tmpFile.exists()) && isVisyappUrl) {
				// get the PDF File
				streamInput = HttpInputStreamUtils.getInputStreamGetHttpURL(sUrl);
				bufferedStreamInput = new BufferedInputStream(streamInput);
				// store the PDF File

				// opens an output stream to save into file
				outputStream = openFileOutput(mFileName, Context.MODE_PRIVATE);
				try {
					while ((nRead = bufferedStreamInput.read(data)) > 0) {
						outputStream.write(data, 0, nRead);
					}
				} finally {
					streamInput.close();
					outputStream.close();
				}

				carteFidelite.setCarBtn1PdfAvailable(true);
				carteFideliteDataSource.open();
				carteFideliteDataSource.setBtn1PdfAvailableCarteFidelite(carteFidelite.getCarId(), carteFidelite.getCarBtn1PdfAvailable());
				carteFideliteDataSource.close();
			}
			
			result = carteFidelite.getCarBtn1PdfAvailable() && tmpFile.exists() && isVisyappUrl;
			
		}
		catch (Exception e) {
			e.printStackTrace();
			if (tmpFile != null && tmpFile.exists()) {
				tmpFile.delete();
			}
		}

		// Broadcast the result of the download
		Intent broadcastIntent = new Intent(BaseDownloadBroadcastReceiver.ACTION_DOWNLOAD_PDF_CARTE_FIDELITE);
		broadcastIntent.putExtra(EXTRA_CARTE_FIDELITE, carteFidelite);
		broadcastIntent.putExtra(BaseDownloadBroadcastReceiver.EXTRA_ETAT, result);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
	}
}
