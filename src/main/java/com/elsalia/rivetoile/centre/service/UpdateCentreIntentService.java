/*
 * Keeps the app's local database in step with a remote server, one kind of record per request, on
 * the single worker thread of an IntentService. Callers use the static start methods, each of
 * which queues an Intent carrying one action string, and onHandleIntent runs them one at a time in
 * arrival order and routes each to its handler. Most handlers POST the centre id and the last
 * stored update date, read the JSON reply, create or update records that are new or differ, store
 * the server's date for the next call, and send a local broadcast when anything changed. For the
 * Actu and Boutique kinds, image pre-caching is deferred: the data handler sets a preference flag
 * that the matching images action later checks and clears.
 */
package com.elsalia.rivetoile.centre.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.elsalia.libs.utils.DateUtils;
import com.elsalia.libs.utils.HttpInputStreamUtils;
import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.model.Actu;
import com.elsalia.rivetoile.centre.model.ActuDataSource;
import com.elsalia.rivetoile.centre.model.Boutique;
import com.elsalia.rivetoile.centre.model.BoutiqueDataSource;
import com.elsalia.rivetoile.centre.model.CarteCadeau;
import com.elsalia.rivetoile.centre.model.CarteCadeauDataSource;
import com.elsalia.rivetoile.centre.model.CarteFidelite;
import com.elsalia.rivetoile.centre.model.CarteFideliteDataSource;
import com.elsalia.rivetoile.centre.model.CentrePrefs;
import com.elsalia.rivetoile.centre.model.Config;
import com.elsalia.rivetoile.centre.model.ConfigDataSource;
import com.elsalia.rivetoile.centre.model.InfoPratique;
import com.elsalia.rivetoile.centre.model.InfoPratiqueDataSource;
import com.elsalia.rivetoile.centre.model.JsonHelper;
import com.elsalia.rivetoile.centre.model.Ouverture;
import com.elsalia.rivetoile.centre.model.OuvertureDataSource;
import com.elsalia.rivetoile.centre.model.Services;
import com.elsalia.rivetoile.centre.model.ServicesDataSource;
import com.elsalia.rivetoile.centre.utils.AppImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * an {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class UpdateCentreIntentService extends IntentService {
	/**
	 * Each action string is set by exactly one static starter and matched by exactly one branch in
	 * onHandleIntent; a new action needs a constant, a starter and a branch.
	 */
	private static final String ACTION_ON_UPDATE_INFOS_PRATIQUES = "com.elsalia.rivetoile.centre.service.action.ON_UPDATE_INFOS_PRATIQUES";
	private static final String ACTION_ON_UPDATE_CARTE_CADEAU = "com.elsalia.rivetoile.centre.service.action.ON_UPDATE_CARTE_CADEAU";
	private static final String ACTION_ON_UPDATE_CARTE_FIDELITE = "com.elsalia.rivetoile.centre.service.action.ON_UPDATE_CARTE_FIDELITE";
	private static final String ACTION_ON_UPDATE_SERVICES = "com.elsalia.rivetoile.centre.service.action.ON_UPDATE_SERVICES";
	private static final String ACTION_ON_UPDATE_CONFIG = "com.elsalia.rivetoile.centre.service.action.ON_UPDATE_CONFIG";
	private static final String ACTION_ON_UPDATE_ACTU = "com.elsalia.rivetoile.centre.service.action.ON_UPDATE_ACTU";
	private static final String ACTION_ON_UPDATE_ACTU_IMAGES = "com.elsalia.rivetoile.centre.service.action.ON_UPDATE_ACTU_IMAGES";
	private static final String ACTION_ON_UPDATE_BOUTIQUE = "com.elsalia.rivetoile.centre.service.action.ON_UPDATE_BOUTIQUE";
	private static final String ACTION_ON_UPDATE_BOUTIQUE_IMAGES = "com.elsalia.rivetoile.centre.service.action.ON_UPDATE_BOUTIQUE_IMAGES";
	private static final String ACTION_ON_UPDATE_OUVERTURE = "com.elsalia.rivetoile.centre.service.action.ON_UPDATE_OUVERTURE";

	/**
	 * Handed to every ImageLoader.loadImage call, so the load runs only for its disk-cache side
	 * effect; all four callbacks are empty, so nothing in this class reacts to success, failure or
	 * cancellation.
	 */
	private ImageLoadingListener emptyImageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String s, View view) {
		}

		@Override
		public void onLoadingFailed(String s, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap) {
		}

		@Override
		public void onLoadingCancelled(String s, View view) {
		}
	};


	/**
	 * Starts this service to update the practical informations. If
	 * the service is already performing a task this action will be queued.
	 *
	 * @see IntentService
	 */
	public static void startActionOnUpdateInfosPratiques(Context context) {
		// An explicit Intent naming this class, with the action as its only payload; two calls in
		// a row queue two full syncs, with no merging of duplicates.
		Intent intent = new Intent(context, UpdateCentreIntentService.class);
		intent.setAction(ACTION_ON_UPDATE_INFOS_PRATIQUES);
		// startService returns at once; the work runs later on the worker thread, after any
		// intents already queued.
		context.startService(intent);
	}

	/**
	 * Queues the CarteCadeau sync, using the same pattern as the other starters.
	 */
	public static void startActionOnUpdateCarteCadeau(Context context) {
		Intent intent = new Intent(context, UpdateCentreIntentService.class);
		intent.setAction(ACTION_ON_UPDATE_CARTE_CADEAU);
		context.startService(intent);
	}

	/**
	 * Queues the CarteFidelite sync.
	 */
	public static void startActionOnUpdateCarteFidelite(Context context) {
		Intent intent = new Intent(context, UpdateCentreIntentService.class);
		intent.setAction(ACTION_ON_UPDATE_CARTE_FIDELITE);
		context.startService(intent);
	}

	/**
	 * Queues the Services sync.
	 */
	public static void startActionOnUpdateServices(Context context) {
		Intent intent = new Intent(context, UpdateCentreIntentService.class);
		intent.setAction(ACTION_ON_UPDATE_SERVICES);
		context.startService(intent);
	}

	/**
	 * Queues the Config sync, the one data kind handled without any image step.
	 */
	public static void startActionOnUpdateConfig(Context context) {
		Intent intent = new Intent(context, UpdateCentreIntentService.class);
		intent.setAction(ACTION_ON_UPDATE_CONFIG);
		context.startService(intent);
	}

	/**
	 * Queues the Actu data sync; because intents run in order, queuing the Actu images action
	 * after this one lets that action see any flag this sync sets.
	 */
	public static void startActionOnUpdateActu(Context context) {
		Intent intent = new Intent(context, UpdateCentreIntentService.class);
		intent.setAction(ACTION_ON_UPDATE_ACTU);
		context.startService(intent);
	}

	/**
	 * The resulting task does nothing unless an earlier Actu sync found changes and left the
	 * need-images flag set.
	 */
	public static void startActionOnUpdateActuImages(Context context) {
		Intent intent = new Intent(context, UpdateCentreIntentService.class);
		intent.setAction(ACTION_ON_UPDATE_ACTU_IMAGES);
		context.startService(intent);
	}

	/**
	 * Queues the Boutique data sync, which sets the Boutique images flag when it writes anything.
	 */
	public static void startActionOnUpdateBoutique(Context context) {
		Intent intent = new Intent(context, UpdateCentreIntentService.class);
		intent.setAction(ACTION_ON_UPDATE_BOUTIQUE);
		context.startService(intent);
	}

	/**
	 * The resulting task scans stored Boutique rows only if the Boutique images flag is set.
	 */
	public static void startActionOnUpdateBoutiqueImages(Context context) {
		Intent intent = new Intent(context, UpdateCentreIntentService.class);
		intent.setAction(ACTION_ON_UPDATE_BOUTIQUE_IMAGES);
		context.startService(intent);
	}

	/**
	 * Queues the Ouverture sync, which handles a list of records like the Actu and Boutique syncs.
	 */
	public static void startActionOnUpdateOuverture(Context context) {
		Intent intent = new Intent(context, UpdateCentreIntentService.class);
		intent.setAction(ACTION_ON_UPDATE_OUVERTURE);
		context.startService(intent);
	}

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public UpdateCentreIntentService() {
		super("UpdateCentreIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent, which IntentService allows after a process restart, makes the call do
		// nothing.
		if (intent != null) {
			// An action that matches no branch falls through all of them and is ignored without
			// error.
			final String action = intent.getAction();
			if (ACTION_ON_UPDATE_INFOS_PRATIQUES.equals(action)) {
				handleActionOnUpdateInfosPratiques();
			} else if (ACTION_ON_UPDATE_CARTE_CADEAU.equals(action)) {
				handleActionOnUpdateCarteCadeau();
			} else if (ACTION_ON_UPDATE_CARTE_FIDELITE.equals(action)) {
				handleActionOnUpdateCarteFidelite();
			} else if (ACTION_ON_UPDATE_SERVICES.equals(action)) {
				handleActionOnUpdateServices();
			} else if (ACTION_ON_UPDATE_CONFIG.equals(action)) {
				handleActionOnUpdateConfig();
			} else if (ACTION_ON_UPDATE_ACTU.equals(action)) {
				handleActionOnUpdateActu();
			} else if (ACTION_ON_UPDATE_ACTU_IMAGES.equals(action)) {
				handleActionOnUpdateActuImages();
			} else if (ACTION_ON_UPDATE_BOUTIQUE.equals(action)) {
				handleActionOnUpdateBoutique();
			} else if (ACTION_ON_UPDATE_BOUTIQUE_IMAGES.equals(action)) {
				handleActionOnUpdateBoutiqueImages();
			} else if (ACTION_ON_UPDATE_OUVERTURE.equals(action)) {
				handleActionOnUpdateOuverture();
			}
		}
	}

	/**
	 * Syncs the single InfoPratique record and pre-caches up to three of its images when it is new
	 * or changed.
	 */
	private void handleActionOnUpdateInfosPratiques() {
		// Created here but opened only once a payload arrives, and closed in the inner finally.
		InfoPratiqueDataSource infoPratiqueDataSource = new InfoPratiqueDataSource(this);
		// Decides the broadcast at the end; it is set as soon as a create or update is issued, so
		// it stays true even if a later step throws.
		boolean hasNewData = false;
		// Date saved by the previous successful sync; the server's reply date replaces it below,
		// so each call picks up from where the last one stopped.
		Date lastDateUpdate = CentrePrefs.getLastDateUpdateInfosPratiques(this);

		// POST form body: two fixed values, the centre id from resources and the stored date
		// formatted by DateUtils.
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("l", "api_user"));
		nameValuePairs.add(new BasicNameValuePair("p", "YOUR_API_PASSWORD"));
		// Concatenating with an empty string turns the integer resource into its decimal text.
		nameValuePairs.add(new BasicNameValuePair("center", "" + getResources().getInteger(R.integer.app_center_id)));
		nameValuePairs.add(new BasicNameValuePair("date", DateUtils.getDateToStringServer(lastDateUpdate)));

		try {
			// Asks ImageLoader to keep downloaded files on disk; the images are only being warmed,
			// not shown.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			// ImageLoader must be initialised before loadImage; whichever handler gets here first
			// initialises the singleton, and later ones reuse it.
			if (!imageLoader.isInited()) {
				imageLoader.init(AppImageLoaderConfiguration.createDefault(getApplicationContext()));
			}

			// Blocking POST on the worker thread; a network error throws into the catch below,
			// leaving records, date and broadcast untouched.
			InputStream streamInput = HttpInputStreamUtils.getInputStreamPostHttpURL(getString(R.string.query_get_new_info_pratique_list), nameValuePairs);
			// readLine drops line breaks, so total holds the body with its lines joined; JSON
			// survives this because raw newlines cannot occur inside JSON strings.
			BufferedReader r = new BufferedReader(new InputStreamReader(streamInput));
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
			r.close();
			String resultData = total.toString();
			// An empty body skips everything: no records, no date and no broadcast.
			if (!TextUtils.isEmpty(resultData)) {
				// Malformed JSON makes this constructor throw JSONException, which the outer catch
				// logs.
				JSONObject jsonResult = new JSONObject(resultData);
				// Only a reply whose result is exactly the string ok is processed; any other reply
				// is ignored, its date included.
				if (jsonResult.has("result") && "ok".equals(jsonResult.getString("result"))) {
					// optJSONObject gives null when infos is absent or not an object, which skips
					// the database work but still lets the date below be saved.
					JSONObject jsonObject = jsonResult.optJSONObject("infos");
					if (jsonObject != null) {
						try {
							// Opened inside the inner try so the finally closes it whether the
							// lookup, create or update succeeds or throws.
							infoPratiqueDataSource.open();
							// A null result from JsonHelper means nothing is written for this
							// reply.
							InfoPratique infoPratiqueServer = JsonHelper.jsonInfosPratiquesToInfosPratiques(jsonObject);
							if (infoPratiqueServer != null) {
								// Looks up the stored copy by the server record's id; null means
								// this id is not stored yet.
								InfoPratique infoPratiqueBdd = infoPratiqueDataSource.getInfoPratique(infoPratiqueServer.getInfId());
								if (infoPratiqueBdd == null) {
									infoPratiqueDataSource.createInfoPratique(infoPratiqueServer);
									hasNewData = true;
								}
								else if (!infoPratiqueServer.equals(infoPratiqueBdd)) {
									// Only a record that differs under equals is rewritten; an
									// identical one is left alone and triggers neither images nor
									// a broadcast.
									infoPratiqueDataSource.updateInfoPratique(infoPratiqueServer, true);
									hasNewData = true;
								}

								// Images are queued only for a created or changed record, so an
								// unchanged record costs no downloads.
								if (hasNewData) {
									// download images to pre-cache in disk
									if (!TextUtils.isEmpty(infoPratiqueServer.getInfImage())) {
										// loadImage is asynchronous: this returns before the
										// download ends, and the outcome is not observed.
										imageLoader.loadImage(infoPratiqueServer.getInfImageUrlForDetail(this), options, emptyImageLoadingListener);
									}
									if (!TextUtils.isEmpty(infoPratiqueServer.getInfImageDetailParking())) {
										imageLoader.loadImage(infoPratiqueServer.getInfImageDetailParkingUrlForDetail(this), options, emptyImageLoadingListener);
									}
									if (!TextUtils.isEmpty(infoPratiqueServer.getInfImageDetailTransport())) {
										imageLoader.loadImage(infoPratiqueServer.getInfImageDetailTransportUrlForDetail(this), options, emptyImageLoadingListener);
									}
								}
							}
						}
						finally {
							// If anything above threw, control goes from here straight to the
							// outer catch, skipping the date save, so the next call repeats the
							// same request.
							infoPratiqueDataSource.close();
						}
					}

					// save last date of update
					String sDateServer = jsonResult.optString("date");
					// The server's date, not the device clock, becomes the next request's date; a
					// blank date leaves the old one in place.
					if (!TextUtils.isEmpty(sDateServer)) {
						CentrePrefs.setLastDateUpdateInfosPratiques(this, DateUtils.getDateFromString(sDateServer));
					}
				}
			}
		}
		catch (Exception e) {
			// Every failure is only logged; the service does not retry, and callers learn of
			// nothing unless data had already changed.
			e.printStackTrace();
		}

		// send Broadcast information if there is new data (reload)
		if (hasNewData) {
			// Sent after the catch, so a failure that comes after a create or update still
			// announces the change already written; it reaches only receivers registered through
			// LocalBroadcastManager in this process.
			Intent broadcastIntent = new Intent(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_INFOS_PRATIQUES);
			LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Same single-record sync as the InfoPratique handler, reading carte_cadeau and pre-caching at
	 * most one image.
	 */
	private void handleActionOnUpdateCarteCadeau() {
		CarteCadeauDataSource carteCadeauDataSource = new CarteCadeauDataSource(this);
		boolean hasNewData = false;
		// The CarteCadeau kind keeps its own stored date, so each kind advances independently.
		Date lastDateUpdate = CentrePrefs.getLastDateUpdateCarteCadeau(this);

		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("l", "api_user"));
		nameValuePairs.add(new BasicNameValuePair("p", "YOUR_API_PASSWORD"));
		nameValuePairs.add(new BasicNameValuePair("center", "" + getResources().getInteger(R.integer.app_center_id)));
		nameValuePairs.add(new BasicNameValuePair("date", DateUtils.getDateToStringServer(lastDateUpdate)));

		try {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				imageLoader.init(AppImageLoaderConfiguration.createDefault(getApplicationContext()));
			}

			// Each kind posts to its own endpoint, taken from string resources.
			InputStream streamInput = HttpInputStreamUtils.getInputStreamPostHttpURL(getString(R.string.query_get_new_carte_cadeau_list), nameValuePairs);
			BufferedReader r = new BufferedReader(new InputStreamReader(streamInput));
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
			r.close();
			String resultData = total.toString();
			if (!TextUtils.isEmpty(resultData)) {
				JSONObject jsonResult = new JSONObject(resultData);
				if (jsonResult.has("result") && "ok".equals(jsonResult.getString("result"))) {
					// A missing or non-object carte_cadeau skips the database step, but the reply
					// date is still saved.
					JSONObject jsonObject = jsonResult.optJSONObject("carte_cadeau");
					if (jsonObject != null) {
						try {
							carteCadeauDataSource.open();
							CarteCadeau carteCadeauServer = JsonHelper.jsonCarteCadeauToCarteCadeau(jsonObject);
							if (carteCadeauServer != null) {
								// The lookup key is the id carried by the server record.
								CarteCadeau carteCadeauBdd = carteCadeauDataSource.getCarteCadeau(carteCadeauServer.getCarId());
								if (carteCadeauBdd == null) {
									carteCadeauDataSource.createCarteCadeau(carteCadeauServer);
									hasNewData = true;
								}
								else if (!carteCadeauServer.equals(carteCadeauBdd)) {
									// Called only when the stored copy exists and is not equal to
									// the server copy.
									carteCadeauDataSource.updateCarteCadeau(carteCadeauServer);
									hasNewData = true;
								}

								if (hasNewData) {
									// download images to pre-cache in disk
									if (!TextUtils.isEmpty(carteCadeauServer.getCarImage())) {
										// The URL comes from the model's detail-URL helper, not
										// from the raw image field tested just above.
										imageLoader.loadImage(carteCadeauServer.getCarImageUrlForDetail(this), options, emptyImageLoadingListener);
									}
								}
							}
						}
						finally {
							// Closed on every path out of the inner try.
							carteCadeauDataSource.close();
						}
					}

					// save last date of update
					String sDateServer = jsonResult.optString("date");
					if (!TextUtils.isEmpty(sDateServer)) {
						// Saved only on an ok reply that carried a date.
						CentrePrefs.setLastDateUpdateCarteCadeau(this, DateUtils.getDateFromString(sDateServer));
					}
				}
			}
		}
		catch (Exception e) {
			// Logged and dropped, as in the other handlers.
			e.printStackTrace();
		}

		// send Broadcast information if there is new data (reload)
		if (hasNewData) {
			// Tells in-process listeners that CarteCadeau data changed.
			Intent broadcastIntent = new Intent(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_CARTE_CADEAU);
			LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Same single-record sync, reading carte_fidelite and pre-caching at most one image.
	 */
	private void handleActionOnUpdateCarteFidelite() {
		CarteFideliteDataSource carteFideliteDataSource = new CarteFideliteDataSource(this);
		boolean hasNewData = false;
		// The CarteFidelite kind has its own stored date.
		Date lastDateUpdate = CentrePrefs.getLastDateUpdateCarteFidelite(this);

		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("l", "api_user"));
		nameValuePairs.add(new BasicNameValuePair("p", "YOUR_API_PASSWORD"));
		nameValuePairs.add(new BasicNameValuePair("center", "" + getResources().getInteger(R.integer.app_center_id)));
		nameValuePairs.add(new BasicNameValuePair("date", DateUtils.getDateToStringServer(lastDateUpdate)));

		try {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				imageLoader.init(AppImageLoaderConfiguration.createDefault(getApplicationContext()));
			}

			// Blocking POST to the CarteFidelite endpoint.
			InputStream streamInput = HttpInputStreamUtils.getInputStreamPostHttpURL(getString(R.string.query_get_new_carte_fidelite_list), nameValuePairs);
			BufferedReader r = new BufferedReader(new InputStreamReader(streamInput));
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
			r.close();
			String resultData = total.toString();
			if (!TextUtils.isEmpty(resultData)) {
				JSONObject jsonResult = new JSONObject(resultData);
				if (jsonResult.has("result") && "ok".equals(jsonResult.getString("result"))) {
					// A null here leaves the database untouched but still advances the date.
					JSONObject jsonObject = jsonResult.optJSONObject("carte_fidelite");
					if (jsonObject != null) {
						try {
							carteFideliteDataSource.open();
							CarteFidelite carteFideliteServer = JsonHelper.jsonCarteFideliteToCarteFidelite(jsonObject);
							if (carteFideliteServer != null) {
								// Looked up by the server record's id.
								CarteFidelite carteFideliteBdd = carteFideliteDataSource.getCarteFidelite(carteFideliteServer.getCarId());
								if (carteFideliteBdd == null) {
									carteFideliteDataSource.createCarteFidelite(carteFideliteServer);
									hasNewData = true;
								}
								else if (!carteFideliteServer.equals(carteFideliteBdd)) {
									// Rewritten only when the two copies differ under equals.
									carteFideliteDataSource.updateCarteFidelite(carteFideliteServer, true);
									hasNewData = true;
								}

								if (hasNewData) {
									// download images to pre-cache in disk
									if (!TextUtils.isEmpty(carteFideliteServer.getCarImage())) {
										// Queued only when the record was created or changed.
										imageLoader.loadImage(carteFideliteServer.getCarImageUrlForDetail(this), options, emptyImageLoadingListener);
									}
								}
							}
						}
						finally {
							// Released before the date is saved.
							carteFideliteDataSource.close();
						}
					}

					// save last date of update
					String sDateServer = jsonResult.optString("date");
					if (!TextUtils.isEmpty(sDateServer)) {
						// Advances the CarteFidelite date only.
						CentrePrefs.setLastDateUpdateCarteFidelite(this, DateUtils.getDateFromString(sDateServer));
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// send Broadcast information if there is new data (reload)
		if (hasNewData) {
			// Broadcast only when a create or update happened.
			Intent broadcastIntent = new Intent(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_CARTE_FIDELITE);
			LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Same single-record sync, reading services and pre-caching at most one image.
	 */
	private void handleActionOnUpdateServices() {
		ServicesDataSource servicesDataSource = new ServicesDataSource(this);
		boolean hasNewData = false;
		// The Services kind has its own stored date.
		Date lastDateUpdate = CentrePrefs.getLastDateUpdateServices(this);

		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("l", "api_user"));
		nameValuePairs.add(new BasicNameValuePair("p", "YOUR_API_PASSWORD"));
		nameValuePairs.add(new BasicNameValuePair("center", "" + getResources().getInteger(R.integer.app_center_id)));
		nameValuePairs.add(new BasicNameValuePair("date", DateUtils.getDateToStringServer(lastDateUpdate)));

		try {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				imageLoader.init(AppImageLoaderConfiguration.createDefault(getApplicationContext()));
			}

			// Blocking POST to the Services endpoint.
			InputStream streamInput = HttpInputStreamUtils.getInputStreamPostHttpURL(getString(R.string.query_get_new_services_list), nameValuePairs);
			BufferedReader r = new BufferedReader(new InputStreamReader(streamInput));
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
			r.close();
			String resultData = total.toString();
			if (!TextUtils.isEmpty(resultData)) {
				JSONObject jsonResult = new JSONObject(resultData);
				if (jsonResult.has("result") && "ok".equals(jsonResult.getString("result"))) {
					// The payload key is services; a missing key skips the database step.
					JSONObject jsonObject = jsonResult.optJSONObject("services");
					if (jsonObject != null) {
						try {
							servicesDataSource.open();
							Services servicesServer = JsonHelper.jsonServicesToServices(jsonObject);
							if (servicesServer != null) {
								// Looked up by the server record's id.
								Services servicesBdd = servicesDataSource.getServices(servicesServer.getSerId());
								if (servicesBdd == null) {
									servicesDataSource.createServices(servicesServer);
									hasNewData = true;
								}
								else if (!servicesServer.equals(servicesBdd)) {
									// Only a differing record is rewritten.
									servicesDataSource.updateServices(servicesServer);
									hasNewData = true;
								}

								if (hasNewData) {
									// download images to pre-cache in disk
									if (!TextUtils.isEmpty(servicesServer.getSerImage())) {
										// Asynchronous disk-cache load whose result is ignored.
										imageLoader.loadImage(servicesServer.getSerImageUrlForDetail(this), options, emptyImageLoadingListener);
									}
								}
							}
						}
						finally {
							// Closed on every path out of the inner try.
							servicesDataSource.close();
						}
					}

					// save last date of update
					String sDateServer = jsonResult.optString("date");
					if (!TextUtils.isEmpty(sDateServer)) {
						// Advances the Services date only.
						CentrePrefs.setLastDateUpdateServices(this, DateUtils.getDateFromString(sDateServer));
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// send Broadcast information if there is new data (reload)
		if (hasNewData) {
			// Broadcast only when something was written.
			Intent broadcastIntent = new Intent(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_SERVICES);
			LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Same single-record sync without an image step, so ImageLoader is neither set up nor used.
	 */
	private void handleActionOnUpdateConfig() {
		ConfigDataSource configDataSource = new ConfigDataSource(this);
		boolean hasNewData = false;
		Date lastDateUpdate = CentrePrefs.getLastDateUpdateConfig(this);

		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("l", "api_user"));
		nameValuePairs.add(new BasicNameValuePair("p", "YOUR_API_PASSWORD"));
		nameValuePairs.add(new BasicNameValuePair("center", "" + getResources().getInteger(R.integer.app_center_id)));
		nameValuePairs.add(new BasicNameValuePair("date", DateUtils.getDateToStringServer(lastDateUpdate)));

		try {
			// Blocking POST to the Config endpoint; any failure goes to the catch below.
			InputStream streamInput = HttpInputStreamUtils.getInputStreamPostHttpURL(getString(R.string.query_get_new_config_list), nameValuePairs);
			BufferedReader r = new BufferedReader(new InputStreamReader(streamInput));
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
			r.close();
			String resultData = total.toString();
			if (!TextUtils.isEmpty(resultData)) {
				JSONObject jsonResult = new JSONObject(resultData);
				if (jsonResult.has("result") && "ok".equals(jsonResult.getString("result"))) {
					// The payload key is config.
					JSONObject jsonObject = jsonResult.optJSONObject("config");
					if (jsonObject != null) {
						try {
							configDataSource.open();
							Config configServer = JsonHelper.jsonConfigToConfig(jsonObject);
							if (configServer != null) {
								// Looked up by the server record's id.
								Config configBdd = configDataSource.getConfig(configServer.getConId());
								if (configBdd == null) {
									configDataSource.createConfig(configServer);
									hasNewData = true;
								}
								else if (!configServer.equals(configBdd)) {
									// Only a differing Config is rewritten.
									configDataSource.updateConfig(configServer);
									hasNewData = true;
								}
							}
						}
						finally {
							// Closed before the date is saved.
							configDataSource.close();
						}
					}

					// save last date of update
					String sDateServer = jsonResult.optString("date");
					if (!TextUtils.isEmpty(sDateServer)) {
						// Advances the Config date only.
						CentrePrefs.setLastDateUpdateConfig(this, DateUtils.getDateFromString(sDateServer));
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// send Broadcast information if there is new data (reload)
		if (hasNewData) {
			// Broadcast only when a Config row was created or updated.
			Intent broadcastIntent = new Intent(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_CONFIG);
			LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Syncs a list of Actu records and, on any change, marks Actu images for a later pre-cache
	 * pass rather than downloading them here.
	 */
	private void handleActionOnUpdateActu() {
		ActuDataSource actuDataSource = new ActuDataSource(this);
		boolean hasNewData = false;
		// The Actu kind has its own stored date.
		Date lastDateUpdate = CentrePrefs.getLastDateUpdateActu(this);

		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("l", "api_user"));
		nameValuePairs.add(new BasicNameValuePair("p", "YOUR_API_PASSWORD"));
		nameValuePairs.add(new BasicNameValuePair("center", "" + getResources().getInteger(R.integer.app_center_id)));
		nameValuePairs.add(new BasicNameValuePair("date", DateUtils.getDateToStringServer(lastDateUpdate)));

		try {
			// Blocking POST to the Actu endpoint.
			InputStream streamInput = HttpInputStreamUtils.getInputStreamPostHttpURL(getString(R.string.query_get_new_actu_list), nameValuePairs);
			BufferedReader r = new BufferedReader(new InputStreamReader(streamInput));
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
			r.close();
			String resultData = total.toString();
			if (!TextUtils.isEmpty(resultData)) {
				JSONObject jsonResult = new JSONObject(resultData);
				if (jsonResult.has("result") && "ok".equals(jsonResult.getString("result"))) {
					// Reads actuList as an array; a missing or non-array value skips the loop but
					// not the date save.
					JSONArray jsonArray = jsonResult.optJSONArray("actuList");
					if (jsonArray != null) {
						try {
							// One open and one close cover the whole loop.
							actuDataSource.open();
							int len = jsonArray.length();
							// Example: with three elements where the first id is unknown, the
							// second equals its stored copy and the third differs, the loop does
							// create, skip, update; hasNewData ends true and a single broadcast
							// follows.
							for (int pos = 0 ; pos < len ; pos++) {
								// optJSONObject gives null for a non-object element; an element
								// that JsonHelper turns into null is skipped.
								Actu actuServer = JsonHelper.jsonActuToActu(jsonArray.optJSONObject(pos));
								if (actuServer != null) {
									// Each element is looked up by its own id, so the order of
									// elements does not matter unless two elements share an id, in
									// which case the later one is compared with what the earlier
									// one wrote.
									Actu actuBdd = actuDataSource.getActu(actuServer.getActId());
									if (actuBdd == null) {
										actuDataSource.createActu(actuServer);
										hasNewData = true;
									}
									else if (!actuServer.equals(actuBdd)) {
										// Only a differing Actu is rewritten.
										actuDataSource.updateActu(actuServer);
										hasNewData = true;
									}
								}
							}
						}
						finally {
							// A throw inside the loop keeps the rows already written, skips the
							// date save, and still broadcasts if an earlier row changed.
							actuDataSource.close();
						}
					}

					// save last date of update
					String sDateServer = jsonResult.optString("date");
					if (!TextUtils.isEmpty(sDateServer)) {
						// Advances the Actu date only.
						CentrePrefs.setLastDateUpdateActu(this, DateUtils.getDateFromString(sDateServer));
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// send Broadcast information if there is new data (reload)
		if (hasNewData) {
			// there is new actu to cache pictures
			CentrePrefs.setNeedUpdateImagesActu(this, true);

			// send broadcast to inform listeners
			Intent broadcastIntent = new Intent(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_ACTU);
			// The images flag is set before this broadcast, so a receiver that reacts by queuing
			// the Actu images action will find it set.
			LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Pre-caches the images of every stored Actu for this centre, but only when the flag set by a
	 * changed Actu sync is present.
	 */
	private void handleActionOnUpdateActuImages() {
		ActuDataSource actuDataSource = new ActuDataSource(this);
		// The centre id, widened to long and boxed, selects which stored Actu rows are scanned.
		Long idCentre = (long)getResources().getInteger(R.integer.app_center_id);
		// Without the flag the method does nothing, not even open the database.
		if (CentrePrefs.getNeedUpdateImagesActu(this)) {
			// Cleared before downloading, so a failure below is not retried until a later Actu
			// sync sets the flag again.
			CentrePrefs.setNeedUpdateImagesActu(this, false);
			try {
				// Uses Picasso here instead of ImageLoader; fetch downloads into Picasso's cache
				// without a target view.
				Picasso picasso = Picasso.with(this);
				actuDataSource.open();
				// Scans all stored Actu rows for the centre, not only those changed in the last
				// sync.
				List<Actu> lstActu = actuDataSource.getAllActus(idCentre);
				for (Actu actu : lstActu) {
					// Rows with an empty image name are skipped.
					if (!TextUtils.isEmpty(actu.getActImage())) {
						// download images to pre-cache in disk
						picasso.load(actu.getActImageUrlForDetail(this)).fetch();
					}
				}
			}
			catch (Exception e) {
				// A database failure stops the scan partway; fetches already queued still proceed.
				e.printStackTrace();
			}
			finally {
				// Closed whether or not the scan completed.
				actuDataSource.close();
			}
		}
	}

	/**
	 * Syncs a list of Boutique records and, on any change, marks Boutique images for a later
	 * pre-cache pass.
	 */
	private void handleActionOnUpdateBoutique() {
		BoutiqueDataSource boutiqueDataSource = new BoutiqueDataSource(this);
		boolean hasNewData = false;
		// The Boutique kind has its own stored date.
		Date lastDateUpdate = CentrePrefs.getLastDateUpdateBoutique(this);

		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("l", "api_user"));
		nameValuePairs.add(new BasicNameValuePair("p", "YOUR_API_PASSWORD"));
		nameValuePairs.add(new BasicNameValuePair("center", "" + getResources().getInteger(R.integer.app_center_id)));
		nameValuePairs.add(new BasicNameValuePair("date", DateUtils.getDateToStringServer(lastDateUpdate)));

		try {
			// Blocking POST to the Boutique endpoint.
			InputStream streamInput = HttpInputStreamUtils.getInputStreamPostHttpURL(getString(R.string.query_get_new_boutique_list), nameValuePairs);
			BufferedReader r = new BufferedReader(new InputStreamReader(streamInput));
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
			r.close();
			String resultData = total.toString();
			if (!TextUtils.isEmpty(resultData)) {
				JSONObject jsonResult = new JSONObject(resultData);
				if (jsonResult.has("result") && "ok".equals(jsonResult.getString("result"))) {
					// Reads boutiqueList; a missing or non-array value skips the loop but not the
					// date save.
					JSONArray jsonArray = jsonResult.optJSONArray("boutiqueList");
					if (jsonArray != null) {
						try {
							boutiqueDataSource.open();
							int len = jsonArray.length();
							// Each element is handled on its own: create when its id is unknown,
							// update when it differs, skip when equal.
							for (int pos = 0 ; pos < len ; pos++) {
								Boutique boutiqueServer = JsonHelper.jsonBoutiqueToBoutique(jsonArray.optJSONObject(pos));
								if (boutiqueServer != null) {
									// Looked up by each element's own id.
									Boutique boutiqueBdd = boutiqueDataSource.getBoutique(boutiqueServer.getBouId());
									if (boutiqueBdd == null) {
										boutiqueDataSource.createBoutique(boutiqueServer);
										hasNewData = true;
									}
									else if (!boutiqueServer.equals(boutiqueBdd)) {
										// Only a differing Boutique is rewritten.
										boutiqueDataSource.updateBoutique(boutiqueServer, true);
										hasNewData = true;
									}
								}
							}
						}
						finally {
							// Rows written before a throw stay written.
							boutiqueDataSource.close();
						}
					}

					// save last date of update
					String sDateServer = jsonResult.optString("date");
					if (!TextUtils.isEmpty(sDateServer)) {
						// Advances the Boutique date only.
						CentrePrefs.setLastDateUpdateBoutique(this, DateUtils.getDateFromString(sDateServer));
					}
				}
			}
		}
		catch (Exception e) {
			// Logged only; the flag and broadcast below still follow if a row changed before the
			// failure.
			e.printStackTrace();
		}

		// send Broadcast information if there is new data (reload)
		if (hasNewData) {
			// there is new boutique to cache pictures
			CentrePrefs.setNeedUpdateImagesBoutique(this, true);

			// send broadcast to inform listeners
			Intent broadcastIntent = new Intent(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_BOUTIQUE);
			// The Boutique images flag is set before this broadcast goes out.
			LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Pre-caches up to two images per stored Boutique when the Boutique images flag is set, then
	 * broadcasts that the pass ran.
	 */
	private void handleActionOnUpdateBoutiqueImages() {
		BoutiqueDataSource boutiqueDataSource = new BoutiqueDataSource(this);
		// The centre id, widened to long and boxed, selects the stored Boutique rows.
		Long idCentre = (long)getResources().getInteger(R.integer.app_center_id);
		// Without the flag, no scan and no broadcast happen.
		if (CentrePrefs.getNeedUpdateImagesBoutique(this)) {
			// Cleared first, so a failed pass is not repeated until another Boutique sync sets it.
			CentrePrefs.setNeedUpdateImagesBoutique(this, false);
			try {
				// Picasso's fetch warms its cache without binding to a view.
				Picasso picasso = Picasso.with(this);
				boutiqueDataSource.open();
				// All stored Boutique rows for the centre are scanned, not only changed ones.
				List<Boutique> lstBoutique = boutiqueDataSource.getAllBoutiques(idCentre, false);
				for (Boutique boutique : lstBoutique) {
					// Each of the two image names is tested on its own, so a row may yield zero,
					// one or two fetches.
					if (!TextUtils.isEmpty(boutique.getBouImage())) {
						// download images to pre-cache in disk
						picasso.load(boutique.getBouImageUrlForDetail(this)).fetch();
					}
					// The shop image is tested independently of the main image.
					if (!TextUtils.isEmpty(boutique.getBouShopImage())) {
						// download images to pre-cache in disk
						picasso.load(boutique.getBouShopImageUrlForDetail(this)).fetch();
					}
				}
			}
			catch (Exception e) {
				// A failure stops the scan partway; the broadcast below is still sent.
				e.printStackTrace();
			}
			finally {
				// Closed whether or not the scan completed.
				boutiqueDataSource.close();
			}

			// send broadcast to inform listeners
			Intent broadcastIntent = new Intent(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_BOUTIQUE_IMAGES);
			// Reached by any path once the flag was set, since it follows the try/catch/finally;
			// listeners get it after both full and partial passes.
			LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Syncs a list of Ouverture records in the same way as the Actu and Boutique handlers, but
	 * sets no images flag.
	 */
	private void handleActionOnUpdateOuverture() {
		OuvertureDataSource ouvertureDataSource = new OuvertureDataSource(this);
		boolean hasNewData = false;
		// The Ouverture kind has its own stored date.
		Date lastDateUpdate = CentrePrefs.getLastDateUpdateOuverture(this);

		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("l", "api_user"));
		nameValuePairs.add(new BasicNameValuePair("p", "YOUR_API_PASSWORD"));
		nameValuePairs.add(new BasicNameValuePair("center", "" + getResources().getInteger(R.integer.app_center_id)));
		nameValuePairs.add(new BasicNameValuePair("date", DateUtils.getDateToStringServer(lastDateUpdate)));

		try {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				imageLoader.init(AppImageLoaderConfiguration.createDefault(getApplicationContext()));
			}

			// Blocking POST to the Ouverture endpoint.
			InputStream streamInput = HttpInputStreamUtils.getInputStreamPostHttpURL(getString(R.string.query_get_new_ouverture_list), nameValuePairs);
			BufferedReader r = new BufferedReader(new InputStreamReader(streamInput));
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
			r.close();
			String resultData = total.toString();
			if (!TextUtils.isEmpty(resultData)) {
				JSONObject jsonResult = new JSONObject(resultData);
				if (jsonResult.has("result") && "ok".equals(jsonResult.getString("result"))) {
					// Reads ouvertureList; a missing or non-array value skips the loop but not the
					// date save.
					JSONArray jsonArray = jsonResult.optJSONArray("ouvertureList");
					if (jsonArray != null) {
						try {
							ouvertureDataSource.open();
							int len = jsonArray.length();
							// Same per-element create, update or skip as the other list handlers.
							for (int pos = 0 ; pos < len ; pos++) {
								Ouverture ouvertureServer = JsonHelper.jsonOuvertureToOuverture(jsonArray.optJSONObject(pos));
								if (ouvertureServer != null) {
									// Looked up by each element's own id.
									Ouverture ouvertureBdd = ouvertureDataSource.getOuverture(ouvertureServer.getOuvId());
									if (ouvertureBdd == null) {
										ouvertureDataSource.createOuverture(ouvertureServer);
										hasNewData = true;
									}
									else if (!ouvertureServer.equals(ouvertureBdd)) {
										// Only a differing Ouverture is rewritten.
										ouvertureDataSource.updateOuverture(ouvertureServer);
										hasNewData = true;
									}
								}
							}
						}
						finally {
							// One close covers the whole loop.
							ouvertureDataSource.close();
						}
					}

					// save last date of update
					String sDateServer = jsonResult.optString("date");
					if (!TextUtils.isEmpty(sDateServer)) {
						// Advances the Ouverture date only.
						CentrePrefs.setLastDateUpdateOuverture(this, DateUtils.getDateFromString(sDateServer));
					}
				}
			}
		}
		catch (Exception e) {
			// Logged only; no retry.
			e.printStackTrace();
		}

		// send Broadcast information if there is new data (reload)
		if (hasNewData) {
			Intent broadcastIntent = new Intent(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_OUVERTURE);
			// Broadcast only when at least one Ouverture row was created or updated.
			LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
		}
	}
}
