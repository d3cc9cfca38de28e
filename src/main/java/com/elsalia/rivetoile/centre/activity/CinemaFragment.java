/*
 * Shows the centre's cinema address in an embedded WebView with back, forward and share buttons,
 * or hands the address to an outside viewer when it ends in ".pdf". The address comes from the
 * Config in the fragment arguments. When that Config is missing or its cinema URL is empty, a
 * loader reads the last stored Config for the centre id, and onLoadFinished then takes the same
 * display path. A local config-update broadcast restarts that loader so a changed address is shown
 * again. The host activity must implement IMenuFragmentCallbacks, and the progress bar stays up
 * until a page reaches full progress or no page will be loaded.
 */
package com.elsalia.rivetoile.centre.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class CinemaFragment extends Fragment implements LoaderManager.LoaderCallbacks<Config>,View.OnClickListener
{
    /**
     * Id of the single loader; initLoader, restartLoader and destroyLoader all use it, so they act
     * on the same GetConfigTasks.
     */
    private static final int LOADER_TASK_A = 0;
    private static final String ARG_PARAM_SECTION_NUMBER = "sectionNumber";
    private static final String ARG_PARAM_CONFIG = "config";

    /**
     * Current config. Each non-null loader result replaces it, and its cinema URL decides whether
     * the navigation buttons show and what share sends.
     */
    private Config mItem = null;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private int mSectionNumber = 0;
    private ImageView mCmd_go_prev;
    private ImageView mCmd_go_next;

    /**
     * Bound to the view with id cmd_share; a click on it sends the share intent rather than
     * reloading.
     */
    private View mCmd_refresh;

    /**
     * Parent of the prev button, used as the container of all the navigation buttons and shown or
     * hidden as a whole by displayCmd.
     */
    private View mParentCmd;

    /**
     * Set by the cast in onAttach and cleared in onDetach; the null checks guard uses outside that
     * window.
     */
    private IMenuFragmentCallbacks iMenuFragmentCallbacks = null;


    /**
     * Puts the section number and config in the argument bundle so onCreate can read them back,
     * also when the system recreates the fragment.
     */
    public static Fragment createFragment(int sectionNumber, Config config) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_PARAM_SECTION_NUMBER, sectionNumber);
        arguments.putSerializable(ARG_PARAM_CONFIG, config);

        Fragment fragment = new CinemaFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public CinemaFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mItem stays null, and onViewCreated falls back to the loader.
        if (getArguments() != null) {
            mSectionNumber = getArguments().getInt(ARG_PARAM_SECTION_NUMBER);
            mItem = (Config) getArguments().getSerializable(ARG_PARAM_CONFIG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container,false);

        if (iMenuFragmentCallbacks != null)
            iMenuFragmentCallbacks.setActionBar_Title(getString(R.string.title_section_cine));

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mProgressBar.setIndeterminate(true);
        mProgressBar.bringToFront();
        mProgressBar.setVisibility(View.VISIBLE);

        mWebView = (WebView) rootView.findViewById(R.id.webView);

        mCmd_go_prev = (ImageView) rootView.findViewById(R.id.cmd_go_prev);
        mCmd_go_next = (ImageView) rootView.findViewById(R.id.cmd_go_next);
        mCmd_refresh = rootView.findViewById(R.id.cmd_share);
        // Assumes the prev button's parent also holds the next and share buttons, since displayCmd
        // toggles only this parent.
        mParentCmd = (View) mCmd_go_prev.getParent();
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());

        CustomButtonWrapper.createCustomButton(mCmd_go_prev, this, true, R.drawable.custom_button_ripple_grey_bg);
        CustomButtonWrapper.createCustomButton(mCmd_go_next, this, true, R.drawable.custom_button_ripple_grey_bg);
        CustomButtonWrapper.createCustomButton(mCmd_refresh, this, true, R.drawable.custom_button_ripple_grey_bg);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();

        if (iMenuFragmentCallbacks != null)
            iMenuFragmentCallbacks.setActionBar_Title(getString(R.string.title_section_cine));

        // Example: a config with an empty cinema URL goes to the loader. A URL ending in ".pdf"
        // opens an outside viewer and only hides the progress bar. Any other URL loads in the
        // WebView.
        if (mItem == null || TextUtils.isEmpty(mItem.getConUrlCinema())) {
            getLoaderManager().initLoader(LOADER_TASK_A, null, this);
        }else{
            // check for pdf
            if (!_shouldOverrideUrlLoading(mWebView, mItem.getConUrlCinema())) {
                displayUrl(mItem.getConUrlCinema());
            } else {
                // No page loads in this case, so onProgressChanged never fires, and the progress
                // bar must be hidden here instead.
                displayOnEndProgress();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // IMenuFragmentCallbacks.
        iMenuFragmentCallbacks = (IMenuFragmentCallbacks)activity;

        // The null check keeps the receiver from being registered twice; onDetach unregisters it
        // and sets it back to null.
        if (mMyUpdateCentreBroadcastReceiver == null) {
            mMyUpdateCentreBroadcastReceiver = new MyUpdateCentreBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_CONFIG);
            LocalBroadcastManager.getInstance(activity).registerReceiver(mMyUpdateCentreBroadcastReceiver, intentFilter);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (mMyUpdateCentreBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMyUpdateCentreBroadcastReceiver);
            mMyUpdateCentreBroadcastReceiver = null;
        }

        iMenuFragmentCallbacks = null;

        Log.d("CinemaFragment", "onDetach");
        // Drops the loader and its delivered state, so the next attach reads the config afresh.
        getLoaderManager().destroyLoader(LOADER_TASK_A);

        if (mWebView != null)
            mWebView.stopLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("CinemaFragment", "onResume");
        if (mWebView != null) {
            WebView wv  = mWebView;
            try {
                // Calls WebView.onResume through reflection. Any lookup or invocation failure is
                // only printed, and the fragment resumes without it.
                Class.forName("android.webkit.WebView")
                        .getMethod("onResume", (Class[]) null)
                        .invoke(wv, (Object[]) null);
            } catch(ClassNotFoundException cnfe) {
                cnfe.printStackTrace();
            } catch(NoSuchMethodException nsme) {
                nsme.printStackTrace();
            } catch(InvocationTargetException ite) {
                ite.printStackTrace();
            } catch (IllegalAccessException iae) {
                iae.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("CinemaFragment", "onPause");
        if (mWebView != null) {
            WebView wv  = mWebView;
            try {
                // Same reflective call as in onResume, for WebView.onPause, with failures likewise
                // only printed.
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(wv, (Object[]) null);
            } catch(ClassNotFoundException cnfe) {
                cnfe.printStackTrace();
            } catch(NoSuchMethodException nsme) {
                nsme.printStackTrace();
            } catch(InvocationTargetException ite) {
                ite.printStackTrace();
            } catch (IllegalAccessException iae) {
                iae.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        int idView = v.getId();

        switch (idView){
            case R.id.cmd_go_prev:
                // Acts only when the history allows it, then refreshes the arrow icons to match
                // the new history position.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    displayCmd();
                }
                break;
            case R.id.cmd_go_next:
                // forward
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                    displayCmd();
                }
                break;
            case R.id.cmd_share:
                // Shares the configured cinema URL, not the page reached by navigation. Without a
                // URL, an error toast is shown instead.
                if (mItem != null
                        && !TextUtils.isEmpty(mItem.getConUrlCinema())) {
                    // share
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, mItem.getConUrlCinema());
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                } else {
                    Toast.makeText(context, R.string.activity_menu_footer_item_msg_err, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps PDF links out of the WebView; any other link loads inside it.
            return _shouldOverrideUrlLoading(view,url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    private void displayUrl(String url){
        mWebView.loadUrl(url);
        displayCmd();

        // Reports a screen view whose name is the tracker format string filled with the loaded
        // URL.
        CentreApplication.sendScreenViewToTrackerIfPossible(String.format(CentreApplication.APP_TRACKER_WEBVIEW, url));
    }

    /**
     * Example: right after the first page loads, both canGoBack and canGoForward are false, so the
     * prev_no and next_no icons show. After one link is followed, prev switches to the active
     * icon.
     */
    private void displayCmd() {
        if (mItem != null
                && !TextUtils.isEmpty(mItem.getConUrlCinema())) {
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

    private class MyWebChromeClient extends WebChromeClient {

        // JavaScript alerts are swallowed, and confirmed so that the page's script goes on
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // May fire more than once per page; each call just hides the bar again and refreshes
            // the icons.
            if (newProgress >= 100) { // on end- load page
                displayOnEndProgress();
            }
        }
    }

    private void displayOnEndProgress() {
        mProgressBar.setVisibility(View.GONE);

        displayCmd();
    }

    /**
     * Matches only the literal endings ".pdf" and ".PDF", so "x.Pdf" or a URL with a query after
     * ".pdf" stays in the WebView. If no app can view the file, a toast is shown, but true is
     * still returned, so the WebView does not load it.
     */
    private boolean _shouldOverrideUrlLoading(WebView view, String url) {
        // Check for PDF
        if (!TextUtils.isEmpty(url)
                && (url.endsWith(".pdf") || url.endsWith(".PDF"))) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(getActivity(), R.string.activity_menu_footer_item_msg_err, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the config off the main thread, opening and closing the data source around each read.
     */
    private static class GetConfigTasks extends AsyncTaskLoader<Config>{
        private ConfigDataSource configDataSource;
        private Long idCen;

        public GetConfigTasks(Context context, Long idCen) {
            super(context);
            configDataSource = new ConfigDataSource(context);
            this.idCen = idCen;
        }

        @Override
        public Config loadInBackground() {
            configDataSource.open();
            // May be null; onLoadFinished then only hides the progress bar, as it does for an
            // empty URL.
            final Config config = configDataSource.getLastConfig(idCen);
            configDataSource.close();
            return config;
        }

        // Set once a config was handed to the started screen.
        private boolean mDelivered = false;

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // A config already shown is not read again when the screen comes back (a PDF would be
            // sent to its viewer once more, a page would lose its navigation); a restarted loader
            // reads it anew.
            if (!mDelivered) {
                forceLoad();
            }
        }

        @Override
        public void deliverResult(Config data) {
            // Counts only a delivery made while started, so a result delivered while stopped is
            // read again on the next start.
            mDelivered = isStarted();
            super.deliverResult(data);
        }
    }

    @Override
    public Loader<Config> onCreateLoader(int id, Bundle args) {
        Context context = getActivity();
        // The centre id comes from an integer resource, widened to long and boxed.
        Long idCen = (long) this.getResources().getInteger(R.integer.app_center_id);
        return new GetConfigTasks(context, idCen);
    }

    @Override
    public void onLoadFinished(Loader<Config> loader, Config data) {
        if (data != null) {
            mItem = data;
            if (!TextUtils.isEmpty(mItem.getConUrlCinema())){
                // check for pdf
                if (!_shouldOverrideUrlLoading(mWebView, mItem.getConUrlCinema() )) {
                    Log.d("CinemaFragment", "onLoadFinished");
                    displayUrl(mItem.getConUrlCinema());
                } else {
                    displayOnEndProgress();
                }
            } else {
                displayOnEndProgress();
            }
        } else {
            displayOnEndProgress();
        }
    }

    /**
     * mItem is left as it is, so the last loaded config stays in use after a reset.
     */
    @Override
    public void onLoaderReset(Loader<Config> loader) {

    }

    private MyUpdateCentreBroadcastReceiver mMyUpdateCentreBroadcastReceiver = null;

    private class MyUpdateCentreBroadcastReceiver extends BaseUpdateCentreBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Skipped while the fragment is not attached. restartLoader replaces the old loader,
            // so the new one starts with mDelivered false and reads the stored config again.
            if (isAdded()) {
                getLoaderManager().restartLoader(LOADER_TASK_A, null, CinemaFragment.this);
            }
        }
    }
}
