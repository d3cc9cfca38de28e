/*
 * Shows a configured web page in a WebView with back, forward and share buttons. The address comes
 * from a Config passed in the launching intent; when that is absent or has no address, a
 * background loader reads the latest stored Config for the app's centre id instead. While the
 * screen is resumed, a local config-update broadcast restarts that loader. Addresses that are
 * empty or end in .pdf/.PDF go to another app through ACTION_VIEW instead of the WebView, both on
 * the first display and for links followed inside the page. The progress bar stays until the page
 * reports full progress or the loader finds nothing to show.
 */
package com.elsalia.rivetoile.centre.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elsalia.libs.views.CustomButtonWrapper;
import com.elsalia.rivetoile.centre.CentreApplication;
import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.model.Config;
import com.elsalia.rivetoile.centre.model.ConfigDataSource;
import com.elsalia.rivetoile.centre.service.BaseUpdateCentreBroadcastReceiver;

import java.lang.reflect.InvocationTargetException;

public class AProposActivity extends BaseActionBarActivity
		implements LoaderManager.LoaderCallbacks<Config>, View.OnClickListener {
	// intent extra key
	private static final String ARG_PARAM_CONFIG = "config";

	// Params
	private ProgressBar mProgressBar;
	private WebView mWebView;
	private ImageView mCmd_go_prev;
	private ImageView mCmd_go_next;
	private View mCmd_refresh;
	private View mParentCmd;

	// Datas
	private Config mItem;
	/**
	 * Non-null only between onResume and onPause, so at most one registration exists at a time.
	 */
	private MyUpdateCentreBroadcastReceiver mMyUpdateCentreBroadcastReceiver;
	/**
	 * The same id is used to init, restart and destroy the config loader.
	 */
	private static final int LOADER_TASK_A = 0;

	/**
	 * onCreate reads the item back with getSerializableExtra under the same key; a null item sends
	 * onCreate down the loader path.
	 */
	public static void startActivity(Activity activity, Config item) {
		Intent intent = new Intent(activity, AProposActivity.class);
		intent.putExtra(ARG_PARAM_CONFIG, item);
		activity.startActivity(intent);
	}

	/*
     * Activity
     */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Inflate the layout
		setContentView(R.layout.activity_webview);

		mMyUpdateCentreBroadcastReceiver = null;
		mItem = null;
		if ((getIntent() != null)) {
			mItem = (Config) getIntent().getSerializableExtra(ARG_PARAM_CONFIG);
		}

        /*
         * Toolbar
         */
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);

		initActionBar();
		setActionBar_Home(R.drawable.close);
		setActionBar_Title(getString(R.string.activity_mention_title));

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mProgressBar.setIndeterminate(true);
		mProgressBar.bringToFront();
		mProgressBar.setVisibility(View.VISIBLE);
		mWebView = (WebView) findViewById(R.id.webView);
		mCmd_go_prev = (ImageView) findViewById(R.id.cmd_go_prev);
		mCmd_go_next = (ImageView) findViewById(R.id.cmd_go_next);
		mCmd_refresh = findViewById(R.id.cmd_share);
		// displayCmd shows or hides this parent as a whole, so the commands appear and disappear
		// together.
		mParentCmd = (View) mCmd_go_prev.getParent();

		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.getSettings().setJavaScriptEnabled(true);

		// Overview mode with a wide viewport fits the page to the screen width; built-in zoom
		// allows pinching while the on-screen zoom buttons stay hidden.
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setUseWideViewPort(true);

		// The client sends link clicks through the same PDF and empty-address check used on first
		// display; the chrome client ends the progress display when loading reaches 100.
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());

		CustomButtonWrapper.createCustomButton(mCmd_go_prev, this,
				true, R.drawable.custom_button_ripple_grey_bg);
		CustomButtonWrapper.createCustomButton(mCmd_go_next, this,
				true, R.drawable.custom_button_ripple_grey_bg);
		CustomButtonWrapper.createCustomButton(mCmd_refresh, this,
				true, R.drawable.custom_button_ripple_grey_bg);

		// With a usable address in the intent the loader never starts; a PDF address is handed to
		// an external viewer and nothing loads in the WebView.
		if ((mItem != null) && !TextUtils.isEmpty(mItem.getConUrlMention())) {
			// pas besoin de config
			// ==> lancement direct
			if (!_shouldOverrideUrlLoading(mWebView, mItem.getConUrlMention())) {
				displayUrl(mItem.getConUrlMention());
			}
		} else {
			// The result arrives in onLoadFinished; a config-update broadcast later restarts this
			// loader.
			getSupportLoaderManager().initLoader(LOADER_TASK_A, null, this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onPause unregisters and clears the receiver, so updates sent while the screen is paused
		// are not received.
		if (mMyUpdateCentreBroadcastReceiver == null) {
			mMyUpdateCentreBroadcastReceiver = new MyUpdateCentreBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_CONFIG);
			LocalBroadcastManager.getInstance(this).registerReceiver(mMyUpdateCentreBroadcastReceiver, intentFilter);
		}

		if (mWebView != null) {
			// WebView.onResume() via reflection
			try {
				// Resumes the WebView's processing that onPause suspended; if the method cannot be
				// found or invoked, the stack trace is printed and the screen carries on.
				Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).
						invoke(mWebView, (Object[]) null);
			} catch (ClassNotFoundException cnfe) {
				cnfe.printStackTrace();
			} catch (NoSuchMethodException nsme) {
				nsme.printStackTrace();
			} catch (InvocationTargetException ite) {
				ite.printStackTrace();
			} catch (IllegalAccessException iae) {
				iae.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mMyUpdateCentreBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mMyUpdateCentreBroadcastReceiver);
			mMyUpdateCentreBroadcastReceiver = null;
		}

		if (mWebView != null) {
			// WebView.onPause() via reflection
			try {
				// Counterpart of the reflective call in onResume, made after the receiver is
				// unregistered.
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).
						invoke(mWebView, (Object[]) null);
			} catch (ClassNotFoundException cnfe) {
				cnfe.printStackTrace();
			} catch (NoSuchMethodException nsme) {
				nsme.printStackTrace();
			} catch (InvocationTargetException ite) {
				ite.printStackTrace();
			} catch (IllegalAccessException iae) {
				iae.printStackTrace();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		getLoaderManager().destroyLoader(LOADER_TASK_A);

		if (mWebView != null) {
			mWebView.stopLoading();
		}
	}

	@Override
	public void onClick(View v) {
		int idView = v.getId();

		switch (idView) {
			case R.id.cmd_go_prev:
				// Nothing happens when there is no history in that direction; displayCmd then
				// updates both arrow images.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					displayCmd();
				}
				break;
			case R.id.cmd_go_next:
				if (mWebView.canGoForward()) {
					mWebView.goForward();
					displayCmd();
				}
				break;
			case R.id.cmd_share:
				// Shares the configured address, not the page currently shown after navigation;
				// startActivity goes through the base class, which marks the coming pause as
				// caused by the app.
				if (!TextUtils.isEmpty(mItem.getConUrlMention())) {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, mItem.getConUrlMention());
					sendIntent.setType("text/plain");
					startActivity(sendIntent);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean ret = false;

		// The home button shows the close icon set in onCreate, so it finishes this screen.
		if (item.getItemId() == android.R.id.home) {

			finish();
			ret = true;

		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	/*
     * Methods
     */

	private void displayUrl(String url) {
		// The command bar is refreshed right after starting the load, and the screen view is
		// reported for tracking.
		mWebView.loadUrl(url);
		displayCmd();

		CentreApplication.sendScreenViewToTrackerIfPossible(CentreApplication.APP_TRACKER_MENTIONS);
	}

	private void displayCmd() {
		// The command bar appears only when a config with an address exists; each arrow switches
		// to its "_no" image when that direction has no history.
		if ((mItem != null) && !TextUtils.isEmpty(mItem.getConUrlMention())) {
			mParentCmd.setVisibility(View.VISIBLE);

			if (mWebView.canGoBack()) {
				mCmd_go_prev.setImageResource(R.drawable.prev);
			} else {
				mCmd_go_prev.setImageResource(R.drawable.prev_no);
			}

			if (mWebView.canGoForward()) {
				mCmd_go_next.setImageResource(R.drawable.next);
			} else {
				mCmd_go_next.setImageResource(R.drawable.next_no);
			}
		} else {
			mParentCmd.setVisibility(View.GONE);
		}
	}

	/**
	 * Reached when the page finishes loading, or when the loader yields nothing the WebView can
	 * show.
	 */
	private void displayOnEndProgress() {
		mProgressBar.setVisibility(View.GONE);
		displayCmd();
	}

	/**
	 * shouldOverrideUrlLoading
	 *	 ici, si url vide ou lien vers des fichiers en ".pdf" => remplacement par Intent.ACTION_VIEW, "fichier"
	 */
	private boolean _shouldOverrideUrlLoading(WebView view, String url) {
		// Example: "guide.pdf" goes to a viewer and returns true, so the WebView skips it;
		// "guide.Pdf" matches neither suffix and loads in the WebView. When no app can open the
		// address, a toast is shown and true is still returned.
		boolean ret = false;

		if (TextUtils.isEmpty(url) ||
				url.endsWith(".pdf") || url.endsWith(".PDF")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
				Toast.makeText(this, R.string.activity_menu_footer_item_msg_err, Toast.LENGTH_SHORT).show();
			}
			ret = true;
		}

		return ret;
	}

	/*
	 * LoaderManager
	 */

	@Override
	public Loader<Config> onCreateLoader(int id, Bundle args) {
		// The centre id comes from an integer resource and is boxed to Long for the data source.
		Long idCen = Long.valueOf(getResources().getInteger(R.integer.app_center_id));

		return new GetConfigTasks(this, idCen);
	}

	@Override
	public void onLoadFinished(Loader<Config> loader, Config data) {
		// A null result, or one whose address is empty or handed to an external viewer, ends the
		// progress display without loading a page.
		if (data != null) {
			mItem = data;

			if (!TextUtils.isEmpty(mItem.getConUrlMention()) &&
					!_shouldOverrideUrlLoading(mWebView, mItem.getConUrlMention())) {
				displayUrl(mItem.getConUrlMention());
			} else {
				displayOnEndProgress();
			}
		} else {
			displayOnEndProgress();
		}
	}

	@Override
	public void onLoaderReset(Loader<Config> loader) {
	}

	// --------------------------------------------------------------------------------------------

	private class MyUpdateCentreBroadcastReceiver extends BaseUpdateCentreBroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// la config a été collectee ==> recommencer le chargement des donnees
			if (!isFinishing()) {
				// restartLoader discards the current loader and builds a new GetConfigTasks whose
				// mDelivered starts false, so the config is read again; this is skipped once the
				// screen is finishing.
				getSupportLoaderManager().restartLoader(LOADER_TASK_A, null, AProposActivity.this);
			}
		}
	}

	/**
	 * Task - ConfigTask
	 *
	 */
	private static class GetConfigTasks extends AsyncTaskLoader<Config> {
		// ConfigDataSource
		private ConfigDataSource configDataSource;
		private Long idCen;

		public GetConfigTasks(Context context, Long idCen) {
			super(context);

			configDataSource = new ConfigDataSource(context);
			this.idCen = idCen;
		}

		@Override
		public Config loadInBackground() {
			// Opened and closed on every load; getLastConfig may return null, which onLoadFinished
			// handles.
			configDataSource.open();
			Config config = configDataSource.getLastConfig(idCen);
			configDataSource.close();

			return config;
		}

		// Set once a config was handed to the started screen.
		private boolean mDelivered = false;

		@Override
		protected void onStartLoading() {
			super.onStartLoading();

			// A config already shown is not read again when the screen comes back (a PDF would be
			// sent to its viewer once more); a restarted loader reads it anew.
			if (!mDelivered) {
				forceLoad();
			}
		}

		@Override
		public void deliverResult(Config data) {
			// isStarted() is false when a result arrives after the loader stopped, so that result
			// does not count as shown and the next start loads again.
			mDelivered = isStarted();
			super.deliverResult(data);
		}
	}

	// --------------------------------------------------------------------------------------------

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from loading the address itself.
			return _shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
									String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Confirms every alert at once and returns true, so no dialog appears and the page
			// script continues.
			result.confirm();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// This can fire more than once per page; each repeat only hides the bar again and
			// refreshes the commands.
			if (newProgress >= 100) {
				displayOnEndProgress();
			}
		}
	}

}
