/*
 * Shows a web page inside the app in a WebView, with back, forward and share buttons and a toolbar
 * titled by the caller or by the URL's host. Callers use the static startActivity helpers, which
 * put the URL, title and sliding flag into the intent. onCreate normalises the URL, sets up the
 * WebView, and then either loads the page or hands it off. Empty URLs and PDF links go to another
 * app through _shouldOverrideUrlLoading, which then finishes this screen, both at start and for
 * links clicked later. The two inner clients send link clicks through that check and refresh the
 * navigation arrows when progress reaches 100.
 */
package com.elsalia.rivetoile.centre.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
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

import java.lang.reflect.InvocationTargetException;

public class WebBrowserActivity extends BaseActionBarActivity implements View.OnClickListener {

    private static final String ARG_URL = "url";
    private static final String ARG_IS_ACTIVITY_SLIDING = "is_activity_sliding";
    private static final String ARG_TITRE = "titre";
    private String mUrl;
    /**
     * When true, the screen slides in from the right and shows a back arrow instead of a close
     * icon, and the finish paths in this class play the reverse slide.
     */
    private boolean mIsActivitySliding;
    /**
     * Parent of the previous button, used as the command bar's container so displayCmd can hide or
     * show all the commands at once.
     */
    private View mParentCmd;
    private ImageView mCmd_go_prev;
    private ImageView mCmd_go_next;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private View mCmd_share;
    private String mTitre;
    /**
     * Host part of mUrl, or mUrl itself when no host can be parsed; it feeds the default title.
     */
    private String mBaseSiteUrl;

    /**
     * Shortcut with no slide and no title, so the title falls back to the URL's host.
     */
    public static void startActivity(Fragment fragment, String url) {
        startActivity(fragment, url, false, null);
    }

    public static void startActivity(Fragment fragment, String url, boolean isActivitySliding) {
        startActivity(fragment, url, isActivitySliding, null);
    }

    /**
     * The transition is overridden on the host activity right after starting, so it applies to
     * this launch; the matching reverse slide plays when this screen finishes.
     */
    public static void startActivity(Fragment fragment, String url, boolean isActivitySliding, String titre) {
        Activity activity = fragment.getActivity();
        final Intent detailIntent = new Intent(activity, WebBrowserActivity.class);
        detailIntent.putExtra(ARG_URL, url);
        detailIntent.putExtra(ARG_IS_ACTIVITY_SLIDING, isActivitySliding);
        detailIntent.putExtra(ARG_TITRE, titre);
        fragment.startActivity(detailIntent);
        if (isActivitySliding) {
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public static void startActivity(Activity activity, String url, boolean isActivitySliding, String titre) {
        final Intent detailIntent = new Intent(activity, WebBrowserActivity.class);
        detailIntent.putExtra(ARG_URL, url);
        detailIntent.putExtra(ARG_IS_ACTIVITY_SLIDING, isActivitySliding);
        detailIntent.putExtra(ARG_TITRE, titre);
        activity.startActivity(detailIntent);
        if (isActivitySliding) {
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // Defaults used when the intent carries nothing: no URL, an empty host, and the close
        // icon.
        mUrl = null;
        mBaseSiteUrl = "";
        mIsActivitySliding = false;
        if (getIntent() != null) {
            mUrl = getIntent().getStringExtra(ARG_URL);
            if (!TextUtils.isEmpty(mUrl)) {
                mBaseSiteUrl = Uri.parse(mUrl).getHost();
                if (TextUtils.isEmpty(mBaseSiteUrl)) {
                    mUrl = "http://" + mUrl;
                    mBaseSiteUrl = Uri.parse(mUrl).getHost();
                }
            }
            // When the URL is empty or null, or a host still cannot be found, the base falls back
            // to the URL itself, which may be null.
            if (TextUtils.isEmpty(mBaseSiteUrl)) {
                mBaseSiteUrl = mUrl;
            }
            mIsActivitySliding = getIntent().getBooleanExtra(ARG_IS_ACTIVITY_SLIDING, false);
            mTitre = getIntent().getStringExtra(ARG_TITRE);
        }

        if (TextUtils.isEmpty(mTitre)) {
            mTitre = "" + (mBaseSiteUrl != null ? mBaseSiteUrl : "");
            mTitre = mTitre.toUpperCase();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        initActionBar();

        if (mIsActivitySliding) {
            setActionBar_Home(R.drawable.back);
        } else {
            setActionBar_Home(R.drawable.close);
        }

        setActionBar_Title(mTitre);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner shows until the page reports full progress or the load is skipped.
        // bringToFront keeps it drawn above the WebView.
        mProgressBar.setIndeterminate(true);
        mProgressBar.bringToFront();
        mProgressBar.setVisibility(View.VISIBLE);

        mWebView = (WebView) findViewById(R.id.webView);
        mCmd_go_prev = (ImageView) findViewById(R.id.cmd_go_prev);
        mCmd_go_next = (ImageView) findViewById(R.id.cmd_go_next);
        mCmd_share = findViewById(R.id.cmd_share);
        mParentCmd = (View) mCmd_go_prev.getParent();

        // JavaScript is on and the page fits the screen width. Pinch zoom is allowed, but the
        // on-screen zoom buttons are hidden.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(true);
        // These clients send every link click through _shouldOverrideUrlLoading and hide the
        // spinner once progress reaches 100.
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());

        CustomButtonWrapper.createCustomButton(mCmd_go_prev, this, true, R.drawable.custom_button_ripple_grey_bg);
        CustomButtonWrapper.createCustomButton(mCmd_go_next, this, true, R.drawable.custom_button_ripple_grey_bg);
        CustomButtonWrapper.createCustomButton(mCmd_share, this, true, R.drawable.custom_button_ripple_grey_bg);

        // An empty URL short-circuits before the check, so nothing loads and displayCmd hides the
        // command bar. A PDF URL is opened elsewhere and this screen finishes. Only a normal URL
        // is loaded and reported to the tracker.
        if (TextUtils.isEmpty(mUrl) || _shouldOverrideUrlLoading(mWebView, mUrl)) {
            displayOnEndProgress();
        } else {
            displayUrl(mUrl);
            // send google analytics
            CentreApplication.sendScreenViewToTrackerIfPossible(String.format(CentreApplication.APP_TRACKER_WEBVIEW, mUrl));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean bResult;
        // The home icon closes the screen whether it shows the back arrow or the close icon.
        if (item.getItemId() == android.R.id.home) {
            // This is called when the Home (Up) button is pressed in the action bar.
            finish();
            bResult = true;

            // slide back to the previous screen
            if(mIsActivitySliding) {
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        } else {
            bResult = super.onOptionsItemSelected(item);
        }
        return bResult;
    }

    @Override
    public void onClick(View v) {
        int idView = v.getId();
        switch (idView) {
            // The arrows act only when the history allows it; displayCmd then updates the icons to
            // match the new history.
            case R.id.cmd_go_prev:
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

            // Shares mUrl, the URL the screen was opened with, not the page shown after any
            // navigation.
            case R.id.cmd_share: {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, mUrl);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            // resume the WebView through reflection
            try {
                // Calls WebView.onResume by name at runtime. Any reflective failure is only
                // printed, so the screen keeps running without the resume.
                Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(mWebView,
                        (Object[]) null);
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

    /**
     * Pauses the WebView the same reflective way, and does so before the activity itself pauses.
     */
    public void onPause() {
        if (mWebView != null) {
            // pause the WebView through reflection
            try {
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mWebView,
                        (Object[]) null);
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
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWebView != null) {
            // Stops any load still in progress once the screen is no longer visible.
            mWebView.stopLoading();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bChoix = false;
        // The back key first walks back through web history; only when none is left does the
        // default key handling take over.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            bChoix = true;
            displayCmd();
        } else {
            bChoix = super.onKeyDown(keyCode, event);
        }
        return bChoix;
    }

    @Override
    public void onBackPressed() {
        // Closes without calling the superclass, and plays the reverse slide if the screen slid
        // in.
        finish();

        // slide back to the previous screen
        if(mIsActivitySliding) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    /**
     * Loads the page and refreshes the arrows at once; displayOnEndProgress refreshes them again
     * when progress reaches 100.
     */
    private void displayUrl(String url) {
        mWebView.loadUrl(url);
        displayCmd();
    }

    /**
     * Hides the whole command bar when there is no URL. Otherwise each arrow shows an enabled or
     * greyed icon, chosen by canGoBack and canGoForward.
     */
    private void displayCmd() {
        if (TextUtils.isEmpty(mUrl)) {
            mParentCmd.setVisibility(View.GONE);
        } else {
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
        }
    }

    /**
     * Returns true when the URL must not load here. Empty URLs and those ending in .pdf or .PDF go
     * to an ACTION_VIEW handler, a toast shows if no handler exists, and the screen finishes
     * either way. Other casings such as .Pdf return false and load in the WebView.
     */
    private boolean _shouldOverrideUrlLoading(WebView view, String url) {

        boolean bRes;
        if (TextUtils.isEmpty(url)
                || (url.endsWith(".pdf") || url.endsWith(".PDF")
        )) {
            // ouvrir une autre activité
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(this, R.string.activity_menu_footer_item_msg_err, Toast.LENGTH_SHORT).show();
            }
            // Finishing here means a PDF link clicked inside a page also closes this browser
            // screen.
            finish();

            // slide back to the previous screen
            if(mIsActivitySliding) {
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
            bRes = true;
        } else {
            bRes = false;
        }

        return bRes;
    }

    /**
     * Called from onCreate when nothing is loaded, and from onProgressChanged at full progress.
     */
    private void displayOnEndProgress() {
        mProgressBar.setVisibility(View.GONE);
        displayCmd();
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning true marks the alert as handled, so no dialog is shown; confirming it lets
            // the page's script go on.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100. At completion this hides the spinner and refreshes the
            // arrows for the history the load produced.
            if (newProgress >= 100) {
                displayOnEndProgress();
            }
        }

    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true cancels the WebView's own navigation to the URL.
            return _shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }
}
