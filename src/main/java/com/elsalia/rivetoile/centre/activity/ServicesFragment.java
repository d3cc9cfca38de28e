/*
 * Shows the centre's services page: a header image and an HTML body in a WebView. An
 * AsyncTaskLoader reads the latest Services record for the centre id from ServicesDataSource.
 * onLoadFinished stores it in mItem and calls displayDatas, which sends the image to the shared
 * ImageLoader and builds the HTML on a background task. A local broadcast for the services-update
 * action restarts the loader so new data replaces the page. The header image rests at half its
 * width; over-scrolling stretches it, and the end of a scroll animates it back to that rest
 * height.
 */
package com.elsalia.rivetoile.centre.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.elsalia.rivetoile.centre.CentreApplication;
import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.model.Services;
import com.elsalia.rivetoile.centre.model.ServicesDataSource;
import com.elsalia.rivetoile.centre.service.BaseUpdateCentreBroadcastReceiver;
import com.elsalia.rivetoile.centre.utils.AppImageLoaderConfiguration;
import com.elsalia.rivetoile.centre.utils.DropDownAnim;
import com.elsalia.rivetoile.centre.view.PullableScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.InvocationTargetException;

public class ServicesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Services> {
    private static final String ARG_PARAM_SECTION_NUMBER = "sectionNumber";

    private static final int LOADER_TASK_A = 0;

    /**
     * Last record received from the loader, or null before the first non-null result. It survives
     * view recreation, so onViewCreated can redisplay it without querying again.
     */
    private Services mItem = null;
    private int mSectionNumber = 0;

    private IMenuFragmentCallbacks iMenuFragmentCallbacks = null;

    private MyUpdateCentreBroadcastReceiver mMyUpdateCentreBroadcastReceiver = null;

    private ImageView img_detail;
    private WebView wv_content;
    private PullableScrollView scrollView;
    /**
     * Rest height of the header image. It holds the WRAP_CONTENT sentinel until the first layout
     * with a real width replaces it with width/2, and it is the target height of the bounce-back
     * animation.
     */
    private int heightImgDetail;
    /**
     * Bounce-back animation currently running, or null; rl_img_detail_animationListener clears it
     * when the animation ends.
     */
    private DropDownAnim dropDownAnimImg_detail;

    private DisplayImageOptions options;

    private ImageLoader imageLoader;

    public ServicesFragment() {
        // Required empty public constructor
    }


    /**
     * The section number goes into the arguments Bundle rather than a field so the system can
     * restore it when it recreates the fragment.
     */
    public static Fragment createFragment(int sectionNumber) {
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_SECTION_NUMBER, sectionNumber);

        ServicesFragment fragment = new ServicesFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSectionNumber = getArguments().getInt(ARG_PARAM_SECTION_NUMBER);
        }

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_empty_transparent)
                .showImageForEmptyUri(R.drawable.no_photo)
                .showImageOnFail(R.drawable.no_photo)
                .considerExifParams(true)
                .cacheOnDisk(true)
                .build();

        // ImageLoader is a process-wide singleton, so it is configured only if no other code
        // initialised it first.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(AppImageLoaderConfiguration.createDefault(getActivity().getApplicationContext()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_services, container, false);

        img_detail = (ImageView) rootView.findViewById(R.id.img_detail);
        wv_content = (WebView) rootView.findViewById(R.id.wv_content);

        // Always returns true, so the WebView never follows a link on its own. Null, empty and
        // ".html" URLs are dropped, and any other URL is loaded explicitly into this same view.
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // don't do nothing on internal link !
                if (!TextUtils.isEmpty(url) && !url.endsWith(".html")) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        wv_content.setWebChromeClient(new WebChromeClient() {});

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Context context = view.getContext();

        // Set in onAttach from the host activity, so it is non-null while the fragment is
        // attached.
        if (iMenuFragmentCallbacks != null) {
            iMenuFragmentCallbacks.setActionBar_Title(getString(R.string.title_section_serv));
        }
        scrollView = (PullableScrollView) view.findViewById(R.id.scrollView);

        heightImgDetail = ViewGroup.LayoutParams.WRAP_CONTENT;
        img_detail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = img_detail.getWidth();
                // Runs once a width exists and the sentinel is still in place, so the height is
                // computed only once. Example: width 720 gives a rest height of 360. Below API 16
                // the listener stays registered, but the sentinel check keeps later layouts from
                // changing anything.
                if (width > 0 && heightImgDetail == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        img_detail.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    heightImgDetail = (int) (width / 2.0);

                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) img_detail.getLayoutParams();
                    rlp.height = heightImgDetail;
                    img_detail.setLayoutParams(rlp);
                }
            }
        });
        // pour que ca ne bouge pas vers le bas et pas remonte trop haut si scroll intempestif
        scrollView.setOnOverScrolledListener(new PullableScrollView.OnOverScrolledListener() {
            @Override
            public void onOverScrolled(ScrollView scrollView, int deltaX, int deltaY, boolean clampedX, boolean clampedY) {
                // Only reacts when the scroll is clamped at an edge. A negative deltaY (pulling
                // past the top) grows the image by half the delta: with deltaY -40, 360 becomes
                // 380. A positive delta shrinks it only while it is at or above the rest height:
                // 360 with deltaY 20 gives 350, and the next event no longer shrinks it.
                if (clampedY) {
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) img_detail.getLayoutParams();
                    if (deltaY < 0 || rlp.height >= heightImgDetail) {
                        rlp.height = (int) (rlp.height - deltaY * 0.5);
                        img_detail.setLayoutParams(rlp);
                    }
                }
            }

            @Override
            public void onEndScroll(ScrollView scrollView) {
                // Cancels any animation still running so two animations don't fight over the
                // height. A new 200 ms animation then runs from the current height back to
                // heightImgDetail.
                if (dropDownAnimImg_detail != null) {
                    dropDownAnimImg_detail.cancel();
                }
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) img_detail.getLayoutParams();
                dropDownAnimImg_detail = new DropDownAnim(img_detail, rlp.height, heightImgDetail, false);
                dropDownAnimImg_detail.setAnimationListener(rl_img_detail_animationListener);
                dropDownAnimImg_detail.setDuration(200);
                img_detail.startAnimation(dropDownAnimImg_detail);
            }
        });

        // mItem is already set when only the view was recreated, so the page is redrawn at once.
        // Otherwise initLoader either reuses an existing loader with this id, which delivers its
        // last result, or creates one through onCreateLoader.
        if (mItem != null) {
            displayDatas(context);
        } else {
            // on lance la récupèration !
            getLoaderManager().initLoader(LOADER_TASK_A, null, this);
        }

        CentreApplication.sendScreenViewToTrackerIfPossible(CentreApplication.APP_TRACKER_SERVICES);
    }

    private Animation.AnimationListener rl_img_detail_animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Clearing the reference lets onEndScroll tell whether an animation is still in
            // progress before it cancels one.
            dropDownAnimImg_detail = null;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // IMenuFragmentCallbacks.
        iMenuFragmentCallbacks = (IMenuFragmentCallbacks) activity;

        // The null check stops a second registration of the receiver. The receiver is unregistered
        // and set back to null in onDetach, so each attach registers exactly one receiver.
        if (mMyUpdateCentreBroadcastReceiver == null) {
            mMyUpdateCentreBroadcastReceiver = new MyUpdateCentreBroadcastReceiver();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_SERVICES);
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

        // Destroying the loader stops results from reaching a detached fragment.
        getLoaderManager().destroyLoader(LOADER_TASK_A);

        if (wv_content != null) {
            wv_content.stopLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (wv_content != null) {
            // Demander à la webView de reprendre son exécution (appel par réflexion).
            try {
                // Resumes the WebView's processing through reflection. Any failure is only
                // printed, and the fragment keeps working without the call.
                Class.forName("android.webkit.WebView")
                        .getMethod("onResume", (Class[]) null)
                        .invoke(wv_content, (Object[]) null);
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
    public void onPause() {
        super.onPause();

        if (wv_content != null) {
            // Mettre la webView en pause (appel par réflexion).
            try {
                // Pauses the WebView's processing while the fragment is not in the foreground;
                // failures are printed and otherwise ignored, as in onResume.
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(wv_content, (Object[]) null);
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

    // on crée le loader
    @Override
    public Loader<Services> onCreateLoader(int id, Bundle args) {
        Context context = getActivity();

        // The centre id comes from an integer resource and is boxed to Long, the type the data
        // source query receives.
        Long idCen = (long) getResources().getInteger(R.integer.app_center_id);

        return new GetServicesTasks(context, idCen);
    }

    @Override
    public void onLoadFinished(Loader<Services> loader, Services data) {
        // A null result is ignored, so whatever is already shown stays on screen.
        Context context = loader.getContext();
        if (data != null) {
            mItem = data;
            displayDatas(context);
        }
    }

    @Override
    public void onLoaderReset(Loader<Services> loader) {}

    private void displayDatas(Context context) {
        // When the record has no image name, the image's parent container is hidden entirely;
        // otherwise the model builds the detail URL from the context.
        if (!TextUtils.isEmpty(mItem.getSerImage())) {
            ((View)img_detail.getParent()).setVisibility(View.VISIBLE);
            imageLoader.displayImage(mItem.getSerImageUrlForDetail(context), img_detail, options);
        } else {
            ((View)img_detail.getParent()).setVisibility(View.GONE);
        }

        (new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                // The page is the concatenation of head start, services style, head end plus body
                // start, the record's HTML (empty when null), and body end.
                return       context.getString(R.string.webview_html_base_head_deb)
                            + context.getString(R.string.webview_html_base_style_services)
                            + context.getString(R.string.webview_html_base_head_fin_body_deb)
                            + (params.length > 0 && params[0] != null ? params[0] : "")
                            + context.getString(R.string.webview_html_base_body_fin);
            }

            @Override
            protected void onPostExecute(String html) {
                super.onPostExecute(html);

                if (!TextUtils.isEmpty(html)) {
                    // Using the resource base URL makes relative links and resources in the HTML
                    // resolve against it, and any link ending in ".html" is then dropped by the
                    // WebViewClient above.
                    wv_content.loadDataWithBaseURL(context.getString(R.string.webview_base_url), html, "text/html", "UTF-8", null);
                }
            }
        }).execute(mItem.getSerHtml());
    }

    private class MyUpdateCentreBroadcastReceiver extends BaseUpdateCentreBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getLoaderManager needs an attached fragment, so broadcasts that arrive while
            // detached do nothing.
            if (isAdded() /* only if fragment is attached to an activity */) {
                // restartLoader discards the current loader and builds a new one through
                // onCreateLoader, so the database is read again.
                getLoaderManager().restartLoader(LOADER_TASK_A, null, ServicesFragment.this);
            }
        }
    }

    /**
     * A static class, so the background load keeps no reference to the fragment. Each load opens
     * the data source, reads the latest Services record for idCen, and closes it again.
     */
    private static class GetServicesTasks extends AsyncTaskLoader<Services> {
        private ServicesDataSource servicesDataSource;
        private Long idCen;

        public GetServicesTasks(Context context, Long idCen) {
            super (context);
            servicesDataSource = new ServicesDataSource(context);
            this.idCen = idCen;
        }

        @Override
        public Services loadInBackground() {
            servicesDataSource.open();
            Services services = servicesDataSource.getLastServices(idCen);
            servicesDataSource.close();

            return services;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // No result is cached here, so each time the loader starts it queries the database
            // again.
            forceLoad();
        }
    }
}
