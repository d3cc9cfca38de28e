/*
 * Shows the app's loyalty card: it loads the latest card for the configured centre from the local
 * data source through a loader, then fills a header image, two action buttons and an HTML body.
 * Loading starts in onViewCreated (or reuses an already loaded mItem) and is restarted when an
 * update broadcast arrives. The first button's PDF is checked on disk and, if absent, downloaded
 * by DownloadIntentService, whose completion broadcast hides the progress indicator. The header
 * image stretches when the scroll view is pulled past its top and animates back to half the image
 * width when scrolling ends.
 */
package com.elsalia.rivetoile.centre.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsalia.rivetoile.centre.CentreApplication;
import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.model.CarteFidelite;
import com.elsalia.rivetoile.centre.model.CarteFideliteDataSource;
import com.elsalia.rivetoile.centre.service.BaseDownloadBroadcastReceiver;
import com.elsalia.rivetoile.centre.service.BaseUpdateCentreBroadcastReceiver;
import com.elsalia.rivetoile.centre.service.DownloadIntentService;
import com.elsalia.rivetoile.centre.utils.AppImageLoaderConfiguration;
import com.elsalia.rivetoile.centre.utils.DropDownAnim;
import com.elsalia.rivetoile.centre.view.PullableScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Fragment displaying the loyalty card (carte de fidélité) screen.
 */
public class CarteFideliteFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<CarteFidelite>, View.OnClickListener {

    // Loader ID pour les tâches en arrière-plan
    private static final int LOADER_TASK_A = 0;

    // Loyalty card displayed by this fragment.
    private CarteFidelite mItem = null;

    /**
     * Argument key under which createFragment stores the section number that onCreate reads back.
     */
    private static final String ARG_PARAM_SECTION_NUMBER = "sectionNumber";

    /**
     * Set in onAttach from the host activity and cleared in onDetach, so it is null whenever the
     * fragment is detached.
     */
    private IMenuFragmentCallbacks iMenuFragmentCallbacks = null;
    /**
     * Receivers are created and registered in onAttach and unregistered and nulled in onDetach;
     * the null checks there stop a second registration.
     */
    private MyDownloadBroadcastReceiver mMyDownloadBroadcastReceiver = null;
    private MyUpdateCentreBroadcastReceiver mMyUpdateCentreBroadcastReceiver = null;

    private WebView wv_content;
    private ImageView img_detail;
    private View ll_btn1, ll_btn2;
    private View pb_file;
    private TextView txt_btn1_titre;
    private TextView txt_btn1_soustitre;
    private TextView txt_btn2_titre;
    private TextView txt_btn2_soustitre;

    private PullableScrollView scrollView;
    /**
     * Resting height of the header image; it holds WRAP_CONTENT as a "not measured yet" marker
     * until the first layout with a positive width sets it to half that width.
     */
    private int heightImgDetail;
    /**
     * Animation that brings the image back to heightImgDetail; cancelled before a new one starts
     * and nulled by rl_img_detail_animationListener when it ends.
     */
    private DropDownAnim dropDownAnimImg_detail;

    /**
     * Factory to use instead of the constructor: the section number goes into the arguments
     * Bundle, so the framework keeps it when it recreates the fragment through the empty
     * constructor.
     */
    public static Fragment createFragment(int iSectionNumber) {
        Bundle bundleFragment = new Bundle();
        bundleFragment.putInt(ARG_PARAM_SECTION_NUMBER, iSectionNumber);
        Fragment tmpFragment = new CarteFideliteFragment();
        tmpFragment.setArguments(bundleFragment);
        return tmpFragment;
    }

    /**
     * Defaults to 0 when no arguments were set; it is later passed to PdfReaderActivity.
     */
    private int mSectionNumber = 0;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CarteFideliteFragment() {
    }

    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mSectionNumber = getArguments().getInt(ARG_PARAM_SECTION_NUMBER);
        }

        // Shows a transparent placeholder while loading and the no_photo drawable for an empty URI
        // or a failed load, and caches downloaded images on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_empty_transparent)
                .showImageForEmptyUri(R.drawable.no_photo)
                .showImageOnFail(R.drawable.no_photo)
                .considerExifParams(true)
                .cacheOnDisk(true).build();

        // ImageLoader is a process-wide singleton, so it is initialised only the first time, with
        // the application context rather than the activity.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(AppImageLoaderConfiguration.createDefault(getActivity()
                    .getApplicationContext()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View tmpView = inflater.inflate(R.layout.fragment_carte_fidelite, container, false);

        img_detail = (ImageView)tmpView.findViewById(R.id.img_detail);

        wv_content = (WebView)tmpView.findViewById(R.id.wv_content);

        txt_btn1_titre = (TextView)tmpView.findViewById(R.id.txt_btn1_titre);
        txt_btn1_soustitre = (TextView)tmpView.findViewById(R.id.txt_btn1_soustitre);
        ll_btn1 = tmpView.findViewById(R.id.ll_btn1);
        ll_btn1.setOnClickListener(this);
        pb_file = ll_btn1.findViewById(R.id.pb_file);

        txt_btn2_titre = (TextView)tmpView.findViewById(R.id.txt_btn2_titre);
        txt_btn2_soustitre = (TextView)tmpView.findViewById(R.id.txt_btn2_soustitre);
        ll_btn2 = tmpView.findViewById(R.id.ll_btn2);
        ll_btn2.setOnClickListener(this);

        return tmpView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = view.getContext();

        if (null != iMenuFragmentCallbacks) {
            iMenuFragmentCallbacks.setActionBar_Title(getString(R.string.title_section_carf));
        }

        scrollView = (PullableScrollView)view.findViewById(R.id.scrollView);

        // Sentinel value; the layout listener below replaces it exactly once.
        heightImgDetail = RelativeLayout.LayoutParams.WRAP_CONTENT;
        img_detail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Wait until layout to set heightImgDetail (half the image width)
            @Override
            public void onGlobalLayout() {
                int widthImg = img_detail.getWidth();
                // Both conditions are needed: a width of 0 means the view is not measured yet, and
                // the sentinel check keeps the height from being recomputed on older APIs where
                // the listener cannot be removed. Example: a width of 720 px gives a resting
                // height of 360 px.
                if (widthImg > 0 && heightImgDetail == RelativeLayout.LayoutParams.WRAP_CONTENT) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        img_detail.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    heightImgDetail = (int)(widthImg / 2.0d);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)img_detail.getLayoutParams();
                    layoutParams.height = heightImgDetail;

                    img_detail.setLayoutParams(layoutParams);
                }
            }
        });

        scrollView.setOnOverScrolledListener(new PullableScrollView.OnOverScrolledListener() {
            @Override
            public void onOverScrolled(ScrollView scrollView, int deltaX, int deltaY, boolean clampedX, boolean clampedY) {
                if (clampedY) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)img_detail.getLayoutParams();
                    // At the top edge deltaY is negative while the user pulls down, so the image
                    // grows; a positive delta only shrinks it while it is still at or above its
                    // resting height. Example: height 360 and deltaY -40 give 360 + 20 = 380;
                    // height 380 and deltaY 20 give 370.
                    if (deltaY < 0 || layoutParams.height >= heightImgDetail) {
                        layoutParams.height = (int) (layoutParams.height - (deltaY * .5d));

                        img_detail.setLayoutParams(layoutParams);
                    }
                }
            }

            // Cancels any running return animation, then animates from the current stretched
            // height back to heightImgDetail over 200 ms.
            @Override
            public void onEndScroll(ScrollView scrollView) {
                if (dropDownAnimImg_detail != null) {
                    dropDownAnimImg_detail.cancel();
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)img_detail.getLayoutParams();
                dropDownAnimImg_detail = new DropDownAnim(img_detail, layoutParams.height, heightImgDetail, false);
                dropDownAnimImg_detail.setAnimationListener(rl_img_detail_animationListener);
                dropDownAnimImg_detail.setDuration(200);
                img_detail.startAnimation(dropDownAnimImg_detail);
            }
        });

        // When the fragment instance already holds a card (its view is being recreated), the views
        // are filled at once; otherwise the loader fetches it and onLoadFinished fills them.
        if (mItem != null) {
            displayDatas(context);
        } else {
            // Init du loader
            getLoaderManager().initLoader(LOADER_TASK_A, null, this);
        }

        CentreApplication.sendScreenViewToTrackerIfPossible(CentreApplication.APP_TRACKER_CARTE_FIDELITE);
    }

    /**
     * Its only job is to clear dropDownAnimImg_detail when the animation ends, so onEndScroll
     * knows nothing is running.
     */
    private Animation.AnimationListener rl_img_detail_animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            dropDownAnimImg_detail = null;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private class MyUpdateCentreBroadcastReceiver extends BaseUpdateCentreBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive while the fragment is not added; restartLoader is called only
            // when it is, to reload the card from the data source.
            if (isAdded()) {
                getLoaderManager().restartLoader(LOADER_TASK_A, null, CarteFideliteFragment.this);
            }
        }
    }

    /**
     * Handles the end of a PDF download started from displayDatas; it reacts only to the card
     * currently shown, matched by getCarId.
     */
    private class MyDownloadBroadcastReceiver extends BaseDownloadBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity tmpActivity = getActivity();
            if (tmpActivity != null && intent != null
                    && intent.hasExtra(BaseDownloadBroadcastReceiver.EXTRA_CARTE_FIDELITE)
                    && intent.hasExtra(BaseDownloadBroadcastReceiver.EXTRA_ETAT)) {

                CarteFidelite tmpCarteFidelite = (CarteFidelite) intent.getSerializableExtra(BaseDownloadBroadcastReceiver.EXTRA_CARTE_FIDELITE);
                // The false default is never used, because hasExtra was checked above; false in
                // the extra means the download failed.
                final boolean tmpEtat = intent.getBooleanExtra(BaseDownloadBroadcastReceiver.EXTRA_ETAT, false);

                if (tmpCarteFidelite != null && mItem != null && tmpCarteFidelite.getCarId().equals(mItem.getCarId())) {
                    if (!tmpEtat) {
                        Toast.makeText(tmpActivity, tmpActivity.getString(R.string.activity_detail_dlg_msg_error_download), Toast.LENGTH_LONG).show();
                    }
                    // The progress indicator is hidden after a success and after a failure alike,
                    // so it never stays visible once the service reports back.
                    pb_file.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the host activity does not implement
        // IMenuFragmentCallbacks.
        iMenuFragmentCallbacks = (IMenuFragmentCallbacks)activity;


        if (mMyDownloadBroadcastReceiver == null) {
            mMyDownloadBroadcastReceiver = new MyDownloadBroadcastReceiver();
            final IntentFilter filterDownload = new IntentFilter();
            filterDownload.addAction(BaseDownloadBroadcastReceiver.ACTION_DOWNLOAD_PDF_CARTE_FIDELITE);

            LocalBroadcastManager.getInstance(activity).registerReceiver(mMyDownloadBroadcastReceiver, filterDownload);
        }

        if (mMyUpdateCentreBroadcastReceiver == null) {
            mMyUpdateCentreBroadcastReceiver = new CarteFideliteFragment.MyUpdateCentreBroadcastReceiver();
            IntentFilter intFilt = new IntentFilter();
            intFilt.addAction(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_CARTE_FIDELITE);

            LocalBroadcastManager.getInstance(activity).registerReceiver(mMyUpdateCentreBroadcastReceiver, intFilt);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering here pairs with the registration in onAttach, so a detached fragment stops
        // receiving update and download broadcasts.
        if (mMyUpdateCentreBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMyUpdateCentreBroadcastReceiver);
            mMyUpdateCentreBroadcastReceiver = null;
        }
        if (mMyDownloadBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMyDownloadBroadcastReceiver);
            mMyDownloadBroadcastReceiver = null;
        }

        iMenuFragmentCallbacks = null;

        // Arrêter le chargement du webView
        if (wv_content != null) {
            // Stops any HTML still loading, since the fragment no longer has a host.
            wv_content.stopLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Coming back from WebBrowserActivity or PdfReaderActivity re-enables the buttons; the
        // click handlers set this flag so that repeated taps open only one child activity.
        mIsOpeningChildActivity = false;
    }

    @Override
    public void onClick(View v) {

        // Both buttons share this fragment as their listener, so the view id selects the handler.
        switch (v.getId()) {
            case R.id.ll_btn1:
                ll_btn1_onClick(v);
                break;
            case R.id.ll_btn2:
                ll_btn2_onClick(v);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the second button's URL in WebBrowserActivity, or shows a toast when the URL is empty.
     * It relies on mItem having been loaded.
     */
    private void ll_btn2_onClick(View v) {

        if (!mIsOpeningChildActivity) {

            Context context = v.getContext();

            if (!TextUtils.isEmpty(mItem.getCarBtn2Url())) {

                WebBrowserActivity.startActivity(
                        this, mItem.getCarBtn2Url(),
                        true,
                        mItem.getCarBtn2Titre());

                mIsOpeningChildActivity = true;

            } else {
                Toast.makeText(context, context.getString(R.string.activity_detail_msg_err_url_empty),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Opens the card's PDF from the app's private file storage under its local name. The file's
     * presence is not checked here: it may still be downloading, and the toast only tells the user
     * it is being opened.
     */
    private void ll_btn1_onClick(final View v) {

        if (!mIsOpeningChildActivity) {

            Context context = v.getContext();

            if (!TextUtils.isEmpty(mItem.getCarBtn1Pdf())) {

                String fileName = mItem.getCarBtn1PdfLocalName();
                Uri uri = Uri.fromFile(context.getFileStreamPath(fileName));

                Toast.makeText(context,
                        context.getString(R.string.activity_detail_dlg_msg_open_file),
                        Toast.LENGTH_SHORT).show();

                PdfReaderActivity.startActivity(this, uri, mSectionNumber, mItem);

                mIsOpeningChildActivity = true;
            }
        }
    }

    //region ---------- Gestion des tache en tache de fond ----------

    private static class GetCarteFideliteTasks extends AsyncTaskLoader<CarteFidelite> {

        /**
         * Loader for the most recent card of one centre; the data source is opened and closed
         * around each query, so no connection outlives a load.
         */
        private CarteFideliteDataSource carteFideliteDataSource;
        private Long idCen;

        public GetCarteFideliteTasks(Context context, Long idCen) {
            super(context);
            carteFideliteDataSource = new CarteFideliteDataSource(context);
            this.idCen = idCen;
        }

        @Override
        public CarteFidelite loadInBackground() {
            carteFideliteDataSource.open();
            CarteFidelite carteFidelite = carteFideliteDataSource.getLastCarteFidelite(idCen);
            carteFideliteDataSource.close();
            return carteFidelite;
        }

        /**
         * A forced load is started every time the loader starts, so the card is re-read from
         * storage instead of reusing a previous result.
         */
        @Override
        protected void onStartLoading() {
            super.onStartLoading();

            forceLoad();
        }
    }

    //region ---------- Implements LoaderCallbacks<CarteFidelite> ----------
    @Override
    public Loader<CarteFidelite> onCreateLoader(int id, Bundle args) {

        final Context context = getActivity();
        // The centre id comes from an integer resource and is boxed to the Long the data source
        // expects.
        Long idCen = Long.valueOf(getResources().getInteger(R.integer.app_center_id));
        return new GetCarteFideliteTasks(context, idCen);
    }

    @Override
    public void onLoadFinished(Loader<CarteFidelite> loader, CarteFidelite data) {
        Context context = loader.getContext();

        // A null result, such as no card stored yet, leaves mItem and the views as they were.
        if (data != null) {
            mItem = data;
            displayDatas(context);
        }
    }

    @Override
    public void onLoaderReset(Loader<CarteFidelite> loader) {
    }

    /**
     * Fills every view from mItem, which must be non-null. Each section is shown or hidden
     * according to whether its source field is empty.
     */
    private void displayDatas(Context context) {

        //region Gestion de l'image du détail
        if (!TextUtils.isEmpty(mItem.getCarImage())) {

            ((View)img_detail.getParent()).setVisibility(View.VISIBLE);

            // The image's parent is shown or hidden rather than the image itself, so the whole
            // header area collapses when the card has no image.
            imageLoader.displayImage(mItem.getCarImageUrlForDetail(context), img_detail, options);

        } else {
            ((View)img_detail.getParent()).setVisibility(View.GONE);
        }
        //endregion


        if (!TextUtils.isEmpty(mItem.getCarBtn1Pdf())) {

            txt_btn1_titre.setText(mItem.getCarBtn1Titre());
            txt_btn1_soustitre.setText(mItem.getCarBtn1Soustitre());

            ll_btn1.setVisibility(View.VISIBLE);
            ll_btn1.setOnClickListener(this);

            // The progress bar stays visible until the existence check below finds the file or the
            // download broadcast arrives.
            pb_file.setVisibility(View.VISIBLE);
            // The existence check runs on a background thread; if the file is missing, the
            // download service starts, and MyDownloadBroadcastReceiver later hides the progress
            // bar.
            String fileName = mItem.getCarBtn1PdfLocalName();

            // Check whether the PDF is already stored locally, otherwise download it
            new AsyncTask<File, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(File... params) {
                    File file = null;
                    if (params.length > 0)
                        file = params[0];

                    // The File is turned into a file Uri and back into a File, and the test is on
                    // whether that path exists.
                    Uri uri = Uri.fromFile(file);

                    File tmpFile = new File(uri.getPath());

                    return tmpFile.exists();
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    if (aBoolean) {
                        pb_file.setVisibility(View.GONE);

                    } else {
                        DownloadIntentService.startActionOnDownloadPDFCarteFidelite(context, mItem);
                    }
                }
            }.execute(context.getFileStreamPath(fileName));
        } else {
            ll_btn1.setVisibility(View.GONE);
            ll_btn1.setOnClickListener(null);
        }

        // Button two is shown based on its title alone; an empty URL is caught only when it is
        // clicked.
        if (!TextUtils.isEmpty(mItem.getCarBtn2Titre())) {

            txt_btn2_titre.setText(mItem.getCarBtn2Titre());
            txt_btn2_soustitre.setText(mItem.getCarBtn2Soustitre());

            ll_btn2.setOnClickListener(this);
            ll_btn2.setVisibility(View.VISIBLE);
        } else {
            ll_btn2.setVisibility(View.GONE);
        }

        // Content Html

        //region Application des paramètres
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                // The card's HTML goes between fixed head, style and body strings from resources;
                // a null body becomes an empty one, so the page shell is still built.
                String html = context.getString(R.string.webview_html_base_head_deb) +
                        context.getString(R.string.webview_html_base_style_infos) +
                        context.getString(R.string.webview_html_base_head_fin_body_deb) +
                        ((params.length > 0 && params[0] != null) ? params[0] : "") +
                        context.getString(R.string.webview_html_base_body_fin);

                return html;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (!TextUtils.isEmpty(s)) {

                    // The resource base URL lets relative links and resources in the card HTML
                    // resolve against it.
                    wv_content.loadDataWithBaseURL(context.getString(R.string.webview_base_url), s,
                            "text/html", "UTF-8", null);
                }
            }

        }.execute(mItem.getCarHtml());
        //endregion
    }
    //endregion

    private boolean mIsOpeningChildActivity = false;

    //endregion
}
