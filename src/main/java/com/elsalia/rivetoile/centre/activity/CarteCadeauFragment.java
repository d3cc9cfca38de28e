/*
 * Shows a gift card screen whose data comes from a loader that reads the latest stored card for
 * the app's centre id on a background thread. When the view is created, a card already held in
 * mItem is shown again; otherwise the loader starts, and onLoadFinished stores its result and
 * calls displayDatas. displayDatas fills a header image, two optional link buttons and an HTML
 * body that is built off the main thread. A local broadcast receiver, registered in onAttach and
 * removed in onDetach, restarts the loader when the card data changes. The header image rests at
 * half its width, grows or shrinks with vertical over-scroll, and animates back to its resting
 * height when scrolling ends.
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
import android.util.Log;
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
import com.elsalia.rivetoile.centre.model.CarteCadeau;
import com.elsalia.rivetoile.centre.model.CarteCadeauDataSource;
import com.elsalia.rivetoile.centre.service.BaseUpdateCentreBroadcastReceiver;
import com.elsalia.rivetoile.centre.utils.AppImageLoaderConfiguration;
import com.elsalia.rivetoile.centre.utils.DropDownAnim;
import com.elsalia.rivetoile.centre.view.PullableScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class CarteCadeauFragment extends Fragment implements LoaderManager.LoaderCallbacks<CarteCadeau>, View.OnClickListener {

    private static final String ARG_PARAM_SECTION_NUMBER = "sectionNumber";
    private static final int LOADER_ID = 0;

    /**
     * Puts the section number in the arguments bundle so the system can restore it when it
     * recreates the fragment; onCreate reads it back and keeps 0 when there are no arguments.
     */
    public static Fragment createFragment(int sectionNumber) {
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_SECTION_NUMBER, sectionNumber);
        Fragment fr = new CarteCadeauFragment();
        fr.setArguments(args);
        return fr;
    }

    private PullableScrollView scrollView;

    private ImageView img_detail;
    private WebView wv_content;

    //IMG_DETAIL - DEPLIAGE/DEPILAGE IMG_DETAIL
    private DropDownAnim dropDownAnimImg_detail;
    /**
     * Resting height of the header image. WRAP_CONTENT marks that the width has not been measured
     * yet; after the first layout it becomes half the width, and over-scroll and the end-of-scroll
     * animation work relative to it.
     */
    private int heightImgDetail;
    //IMAGE
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    private View ll_btn1;
    private TextView txt_btn1_titre;
    private TextView txt_btn1_soustitre;

    private View ll_btn2;
    private TextView txt_btn2_titre;
    private TextView txt_btn2_soustitre;

    /**
     * Last card delivered by the loader. It outlives the view, so onViewCreated can redisplay it
     * without querying again. It stays null until a load returns a non-null card.
     */
    private CarteCadeau mItem = null;
    private int mSectionNumber = 0;

    private IMenuFragmentCallbacks iMenuFragmentCallbacks = null;
    private MyUpdateCentreBroadcastReceiver mMyUpdateCentreBroadcastReceiver = null;

    //Pour empecher le double clic
    private boolean mIsOpeningChildActivity = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSectionNumber = getArguments().getInt(ARG_PARAM_SECTION_NUMBER);
        }

        //Une config par défaut pour l'image
        options = new DisplayImageOptions.Builder()
                //Image affichée si vide ou échec chargement
                .showImageOnLoading(R.drawable.img_empty_transparent)
                .showImageForEmptyUri(R.drawable.no_photo)
                .showImageOnFail(R.drawable.no_photo)

                .considerExifParams(true)

                .cacheOnDisk(true)
                .build();
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is initialised only once. It uses the
        // application context so the configuration holds no reference to this activity.
        if (!imageLoader.isInited()) {
            ImageLoaderConfiguration config = AppImageLoaderConfiguration.createDefault(getActivity().getApplicationContext());
            //initialise l’utilitaire ImageLoader avec la configuration
            imageLoader.init(config);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_carte_cadeau, container, false);

        img_detail = (ImageView) rootView.findViewById(R.id.img_detail);
        wv_content = (WebView) rootView.findViewById(R.id.wv_content);

        txt_btn1_titre = (TextView) rootView.findViewById(R.id.txt_btn1_titre);
        txt_btn1_soustitre = (TextView) rootView.findViewById(R.id.txt_btn1_soustitre);
        ll_btn1 = rootView.findViewById(R.id.ll_btn1);
        ll_btn1.setOnClickListener(this);

        txt_btn2_titre = (TextView) rootView.findViewById(R.id.txt_btn2_titre);
        txt_btn2_soustitre = (TextView) rootView.findViewById(R.id.txt_btn2_soustitre);
        ll_btn2 = rootView.findViewById(R.id.ll_btn2);
        ll_btn2.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();

        if (iMenuFragmentCallbacks != null) {
            iMenuFragmentCallbacks.setActionBar_Title(getString(R.string.title_section_carc));
        }

        scrollView = (PullableScrollView) view.findViewById(R.id.scrollView);

        // Reset on every new view so that the layout listener below measures the new view's width
        // again.
        heightImgDetail = ViewGroup.LayoutParams.WRAP_CONTENT;

        //Hauteur de l'image fixée à la moitié de sa largeur, une fois la largeur connue
        img_detail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int widthImgDetail = img_detail.getWidth();
                // The width is 0 before the first layout pass. The WRAP_CONTENT check stops the
                // height from being recomputed once it is set, which matters on older devices
                // where the listener stays registered. Example: a width of 720 gives a resting
                // height of 360.
                if (widthImgDetail > 0 && heightImgDetail == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    // removeOnGlobalLayoutListener exists only from API 16.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        img_detail.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    heightImgDetail = (int) (widthImgDetail / 2.0);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_detail.getLayoutParams();
                    layoutParams.height = heightImgDetail;
                    img_detail.setLayoutParams(layoutParams);
                }
            }
        });

        scrollView.setOnOverScrolledListener(new PullableScrollView.OnOverScrolledListener() {
            @Override
            public void onOverScrolled(ScrollView scrollView, int deltaX, int deltaY, boolean clampedX, boolean clampedY) {
                if (clampedY) {
                    RelativeLayout.LayoutParams layoutParams;

                    layoutParams = (RelativeLayout.LayoutParams) img_detail.getLayoutParams();

                    // clampedY means the scroll is already at an edge. A negative deltaY is a pull
                    // past the top and grows the image by half the pull: height 360 with deltaY
                    // -40 gives 380. A positive deltaY shrinks it only while it is at or above the
                    // resting height: 380 with deltaY 40 gives 360.
                    if (deltaY < 0 || layoutParams.height >= heightImgDetail) {
                        layoutParams.height = (int) (layoutParams.height - (deltaY * 0.50));
                        img_detail.setLayoutParams(layoutParams);
                    }
                }
            }

            @Override
            public void onEndScroll(ScrollView scrollView) {
                // Cancels any running animation so two animations never change the same layout
                // params at once.
                if (dropDownAnimImg_detail != null) {
                    dropDownAnimImg_detail.cancel();
                }

                RelativeLayout.LayoutParams layoutParamsTmp = (RelativeLayout.LayoutParams) img_detail.getLayoutParams();
                // Animates from the current, possibly stretched, height back to the resting height
                // over 200 ms. The listener clears the field when the animation ends.
                dropDownAnimImg_detail = new DropDownAnim(img_detail, layoutParamsTmp.height, heightImgDetail, false);

                dropDownAnimImg_detail.setAnimationListener(rl_img_detail_animationListener);
                dropDownAnimImg_detail.setDuration(200);

                img_detail.startAnimation(dropDownAnimImg_detail);
            }
        });

        //************************************************************************************
        Log.d("CarteCadeauFragment", "onViewCreated");
        //L'item a deja été chargé
        if (mItem != null) {
            // Reached when the view is recreated and the fragment instance was kept, so the cached
            // card is shown without a new load.
            displayDatas(context);
        }
        //Sinon on lance le chargement
        else {
            // initLoader reuses an existing loader with this id if there is one and delivers its
            // last result; otherwise it creates one through onCreateLoader.
            getLoaderManager().initLoader(LOADER_ID, null, this);
        }

        //** Suivi de l'écran
        CentreApplication.sendScreenViewToTrackerIfPossible(CentreApplication.APP_TRACKER_CARTE_CADEAU);
    }

    /**
     * The host activity must implement IMenuFragmentCallbacks, or the cast below throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //Lien pour le drawer menu : setActionBar_Title
        iMenuFragmentCallbacks = (IMenuFragmentCallbacks) activity;

        // The null check keeps the receiver from being registered twice. onDetach unregisters it
        // and sets it back to null, so a later attach registers a new one.
        if (mMyUpdateCentreBroadcastReceiver == null) {
            mMyUpdateCentreBroadcastReceiver = new MyUpdateCentreBroadcastReceiver();
            // Broadcast receiver for receiving carte cadeau updates
            IntentFilter statusIntentFilter = new IntentFilter();
            statusIntentFilter.addAction(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_CARTE_CADEAU);
            // Registers the MyUpdateCentreBroadcastReceiver and its intent filters
            LocalBroadcastManager.getInstance(activity).registerReceiver(
                    mMyUpdateCentreBroadcastReceiver, statusIntentFilter);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (mMyUpdateCentreBroadcastReceiver != null) {
            // Unregisters the MyUpdateCentreBroadcastReceiver
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMyUpdateCentreBroadcastReceiver);
            mMyUpdateCentreBroadcastReceiver = null;
        }

        iMenuFragmentCallbacks = null;

        if (wv_content != null) {
            // Halts any page load still running in the web view once the fragment leaves its
            // activity.
            wv_content.stopLoading();
        }
    }

    //Pour empecher le double clic
    @Override
    public void onResume() {
        super.onResume();
        // Clears the double-click guard when the user comes back from the browser screen, so the
        // buttons work again.
        mIsOpeningChildActivity = false;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();

        switch (i) {
            case R.id.ll_btn1:
                ll_btn1_onClick(v);
                break;
            case R.id.ll_btn2:
                ll_btn2_onClick(v);
                break;
        }
    }

    /**
     * Opens the second button's URL in the in-app browser with its title. After one launch,
     * further taps are ignored until onResume. An empty URL shows a toast instead.
     */
    private void ll_btn2_onClick(View view) {
        if (!mIsOpeningChildActivity) {
            Context context = view.getContext();

            if (!TextUtils.isEmpty(mItem.getCarBtn2Url())) {
                WebBrowserActivity.startActivity(this, mItem.getCarBtn2Url(), true, mItem.getCarBtn2Titre());
                mIsOpeningChildActivity = true;
            } else {
                Toast.makeText(context, context.getString(R.string.activity_detail_msg_err_url_empty), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same flow as the second button, using the first button's URL and title.
     */
    private void ll_btn1_onClick(View view) {
        if (!mIsOpeningChildActivity) {
            Context context = view.getContext();

            if (!TextUtils.isEmpty(mItem.getCarBtn1Url())) {
                WebBrowserActivity.startActivity(this, mItem.getCarBtn1Url(), true, mItem.getCarBtn1Titre());
                mIsOpeningChildActivity = true;
            } else {
                Toast.makeText(context, context.getString(R.string.activity_detail_msg_err_url_empty), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public Loader<CarteCadeau> onCreateLoader(int id, Bundle args) {
        Context context = getActivity();
        // The centre id comes from an integer resource and is boxed to Long for the data source
        // query.
        Long idCen = Long.valueOf(getResources().getInteger(R.integer.app_center_id));

        return new GetCarteCadeauTasks(context, idCen);
    }

    @Override
    public void onLoadFinished(Loader<CarteCadeau> loader, CarteCadeau data) {
        Context context = loader.getContext();

        // A null result, meaning no stored card, leaves mItem and the screen as they were.
        if (data != null) {
            mItem = data;
            Log.d("CarteCadeauFragment", "onLoadFinished");
            displayDatas(context);
        }
    }

    /**
     * The fragment copies the loaded card into mItem and holds nothing else from the loader, so
     * there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<CarteCadeau> loader) {
    }

    /**
     * Expects mItem to be non-null and the views to be inflated. When the card has no image, the
     * image's whole parent container is hidden, not only the ImageView.
     */
    private void displayDatas(Context context) {
        //dont le détail est :
        //Image - si l'url possible, sinon caché
        if (!TextUtils.isEmpty(mItem.getCarImage())) {
            ((View) img_detail.getParent()).setVisibility(View.VISIBLE);
            imageLoader.displayImage(mItem.getCarImageUrlForDetail(context), img_detail, options);
        } else {
            ((View) img_detail.getParent()).setVisibility(View.GONE);
        }

        //Bouton 1 - si le titre et l'url existe
        if (TextUtils.isEmpty(mItem.getCarBtn1Titre()) || TextUtils.isEmpty(mItem.getCarBtn1Url())) {
            // A button appears only when both its title and its URL are non-empty, so a visible
            // button always has a URL to open.
            ll_btn1.setVisibility(View.GONE);
        } else {
            txt_btn1_titre.setText(mItem.getCarBtn1Titre());
            txt_btn1_soustitre.setText(mItem.getCarBtn1Soustitre());
            // Setting the listener again here keeps the button clickable whatever happened to it
            // earlier; setting it twice has no effect.
            ll_btn1.setOnClickListener(this);
            ll_btn1.setVisibility(View.VISIBLE);
        }

        //Bouton 2 - si le titre et l'url existe
        if (TextUtils.isEmpty(mItem.getCarBtn2Titre()) || TextUtils.isEmpty(mItem.getCarBtn2Url())) {
            ll_btn2.setVisibility(View.GONE);
        } else {
            txt_btn2_titre.setText(mItem.getCarBtn2Titre());
            txt_btn2_soustitre.setText(mItem.getCarBtn2Soustitre());
            ll_btn2.setOnClickListener(this);
            ll_btn2.setVisibility(View.VISIBLE);
        }

        //Contenu html
        AsyncTask<String, Void, String> webViewAsyncTask = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... contents) {
                // Wraps the card's HTML in fixed string-resource pieces: head start, style block,
                // head end and body start, the content, then body end. A null or missing argument
                // becomes an empty body.
                String pageHtml =
                        context.getString(R.string.webview_html_base_head_deb) +
                                context.getString(R.string.webview_html_base_style_infos) +
                                context.getString(R.string.webview_html_base_head_fin_body_deb) +
                                (contents.length > 0 && contents[0] != null ? contents[0] : "") +
                                context.getString(R.string.webview_html_base_body_fin);
                return pageHtml;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (!TextUtils.isEmpty(result)) {
                    // The base URL from resources is used to resolve relative links and resources
                    // in the card's HTML; no history URL is given.
                    wv_content.loadDataWithBaseURL(context.getString(R.string.webview_base_url),
                            result, "text/html", "UTF-8", null);
                }
            }
        };

        // Runs the page assembly on the AsyncTask executor; onPostExecute then loads the result on
        // the main thread.
        webViewAsyncTask.execute(mItem.getCarHtml());
    }

    /**
     * Reacts only to the gift card update action from the filter built in onAttach.
     */
    private class MyUpdateCentreBroadcastReceiver extends BaseUpdateCentreBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Loader / rechargement et affichage des données
            if (isAdded()) {
                // isAdded avoids calling getLoaderManager while the fragment is not attached.
                // restartLoader drops the current loader and runs a fresh query, whose result
                // arrives through onLoadFinished.
                getLoaderManager().restartLoader(LOADER_ID, null, CarteCadeauFragment.this);
            }
        }
    }

    private Animation.AnimationListener rl_img_detail_animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // A null field means no animation is running, so onEndScroll has nothing to cancel
            // next time.
            dropDownAnimImg_detail = null;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Static, so the loader holds no reference to the fragment and can outlive it across
     * configuration changes. It runs a single query for the given centre id.
     */
    private static class GetCarteCadeauTasks extends AsyncTaskLoader<CarteCadeau> {

        private Long idCen;
        private CarteCadeauDataSource carteCadeauDataSource;

        public GetCarteCadeauTasks(Context context, Long idCen) {
            super(context);
            this.carteCadeauDataSource = new CarteCadeauDataSource(context);
            this.idCen = idCen;
        }

        @Override
        public CarteCadeau loadInBackground() {
            // Opens the data source, reads the latest card for the centre and closes it, all on
            // the loader's background thread.
            carteCadeauDataSource.open();
            CarteCadeau carteCadeau = carteCadeauDataSource.getLastCarteCadeau(idCen);
            carteCadeauDataSource.close();
            return carteCadeau;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // Forces a new query each time the loader starts, because this class keeps no earlier
            // result to deliver.
            forceLoad();
        }
    }
}
