/*
 * Shows a practical-information detail screen, parking or transport, built from intent extras: a
 * title in the toolbar, a header image and HTML content shown in a WebView. startActivity packs
 * the extras and onCreate reads them, falling back to null fields and Parking when the section
 * number extra is absent. The header image is sized to half its width once laid out, stretched as
 * the user over-scrolls the PullableScrollView, and animated back to that height when the scroll
 * ends. The WebView follows the activity's pause, resume and stop, and a screen view goes to the
 * tracker chosen by the display type.
 */
package com.elsalia.rivetoile.centre.activity.infos_pratiques;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.elsalia.rivetoile.centre.CentreApplication;
import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.activity.BaseActionBarActivity;
import com.elsalia.rivetoile.centre.utils.AppImageLoaderConfiguration;
import com.elsalia.rivetoile.centre.utils.DropDownAnim;
import com.elsalia.rivetoile.centre.view.PullableScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.InvocationTargetException;

public class InfosPratiquesSubDetailActivity extends BaseActionBarActivity {

    /**
     * These extra keys are shared by startActivity and onCreate; if ARG_SECTION_NUMBER is missing,
     * onCreate ignores every other extra.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private static final String ARG_TITRE = "titre";
    private static final String ARG_IMAGE_URL = "image_url";
    private static final String ARG_HTML_CONTENT = "html_content";
    private static final String ARG_CHAMP_AFF = "champ_aff";

    /**
     * Decides which tracker screen name onCreate reports.
     */
    public enum ESubInfosPratiquesChampAff{
        Parking,
        Transport
    }

    private int sectionNumber;

    private String mHtmlContent;
    private String mImageUrl;
    private String mTitre;

    private ESubInfosPratiquesChampAff mSubInfosPratiquesChampAff;

    private WebView wv_content;

    private ImageView img_detail;

    private PullableScrollView scrollView;

    /**
     * Target height of the header image. It holds WRAP_CONTENT until the first layout with a
     * non-zero width, then half that width. The layout listener treats WRAP_CONTENT as a
     * not-yet-measured marker, and the scroll listener resizes the image toward this height.
     */
    private int heightImgDetail;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Donnees liees a l'animation de l'image
     */
    private DropDownAnim dropDownAnimImg_detail;

    /**
     * Any exception while building or starting the intent is printed and swallowed, so the caller
     * sees no exception either way.
     */
    public static void startActivity(Fragment fragment, int sectionNumber, String titre, String imageUrl, String htmlContent, ESubInfosPratiquesChampAff champAff) {
        try {
            Activity activity = fragment.getActivity();
            Intent intent = new Intent(activity, InfosPratiquesSubDetailActivity.class);
            intent.putExtra(ARG_SECTION_NUMBER, sectionNumber);
            intent.putExtra(ARG_TITRE, titre);
            intent.putExtra(ARG_IMAGE_URL, imageUrl);
            intent.putExtra(ARG_HTML_CONTENT, htmlContent);
            intent.putExtra(ARG_CHAMP_AFF, champAff);
            fragment.startActivity(intent);
            // Entry slide that the back and home handlers mirror with the reverse slide.
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_infos_pratiques_parking);

        // Image options: a transparent placeholder while loading, no_photo for an empty URL or a
        // failed load, EXIF orientation respected, and results cached on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_empty_transparent)
                .showImageForEmptyUri(R.drawable.no_photo)
                .showImageOnFail(R.drawable.no_photo)
                .considerExifParams(true)
                .cacheOnDisk(true)
                .build();

        imageLoader = ImageLoader.getInstance();
        // The loader is a shared singleton; it is configured here only if nothing has initialised
        // it yet, so displayDatas always finds it ready.
        if (!imageLoader.isInited()) {
            imageLoader.init(AppImageLoaderConfiguration.createDefault(getApplicationContext()));
        }

        Bundle args = getIntent().getExtras();

        sectionNumber = 0;
        mHtmlContent = null;
        mImageUrl = null;
        mTitre = null;
        mSubInfosPratiquesChampAff = ESubInfosPratiquesChampAff.Parking;
        // Extras are read only when the section number key is present; otherwise the defaults set
        // just above stand.
        if (args != null && args.containsKey(ARG_SECTION_NUMBER)) {
            sectionNumber = args.getInt(ARG_SECTION_NUMBER);

            mTitre = args.getString(ARG_TITRE);
            mImageUrl = args.getString(ARG_IMAGE_URL);
            mHtmlContent = args.getString(ARG_HTML_CONTENT);
            // A null extra leaves the field null, and the tracker check below then falls back to
            // the parking tracker, because Transport.equals(null) is false.
            mSubInfosPratiquesChampAff = (ESubInfosPratiquesChampAff)args.get(ARG_CHAMP_AFF);
        }

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        initActionBar();

        setActionBar_Home(R.drawable.back);
        setActionBar_Title(mTitre);

        img_detail = (ImageView) findViewById(R.id.img_detail);
        wv_content = (WebView) findViewById(R.id.wv_content);

        scrollView = (PullableScrollView) findViewById(R.id.scrollView);

        heightImgDetail = WindowManager.LayoutParams.WRAP_CONTENT;
        // The image width is known only after layout, so sizing waits for a global layout pass.
        img_detail.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        int width = img_detail.getWidth();
                        // Sizing happens once: the first pass with a positive width sets the
                        // height to half the width, for example 1080 wide gives 540 high. Later
                        // passes fail the WRAP_CONTENT test and change nothing.
                        if (width > 0 && heightImgDetail == WindowManager.LayoutParams.WRAP_CONTENT) {
                            // removeOnGlobalLayoutListener exists only from Jelly Bean on; on
                            // older versions the listener stays registered but stays idle once the
                            // height is set.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                img_detail.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            //RATIO
                            heightImgDetail = (int)(width * 1 / 2d);

                            // TODO if pb resolution image, rechanger chargement
                            // image
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_detail.getLayoutParams();
                            params.height = heightImgDetail;
                            img_detail.setLayoutParams(params);
                        }
                    }

                });
        scrollView.setOnOverScrolledListener(new PullableScrollView.OnOverScrolledListener() {

            @Override
            public void onOverScrolled(ScrollView scrollView, int scrollX,
                                       int scrollY, boolean clampedX, boolean clampedY) {
                // Only vertical clamping, that is at the top or bottom edge, resizes the image.
                if (clampedY) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_detail.getLayoutParams();
                    // Pulling down at the top gives a negative scrollY and always grows the image.
                    // A positive scrollY shrinks it only while its height is still at or above the
                    // target, so it never goes far below the target.
                    if (scrollY >= 0 && params.height < heightImgDetail) {
                        // deja trop haut
                        return;
                    }

                    // The height moves by half the over-scroll distance: at 540 a scrollY of -40
                    // gives 560, and then a scrollY of 30 gives 545.
                    params.height = (int)(params.height - (scrollY * 0.5));
                    img_detail.setLayoutParams(params);
                }
            }

            @Override
            public void onEndScroll(ScrollView scrollView) {
                // Cancels a spring-back still running, so that two animations never drive the
                // height at once.
                if (dropDownAnimImg_detail != null) {
                    dropDownAnimImg_detail.cancel();
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_detail.getLayoutParams();
                // Built with the current and the target heights, it runs for 200 ms, and its
                // listener clears the field when it ends.
                dropDownAnimImg_detail = new DropDownAnim(img_detail, params.height, heightImgDetail, false);
                dropDownAnimImg_detail.setAnimationListener(rl_img_detail_animationListener);
                dropDownAnimImg_detail.setDuration(200);
                img_detail.startAnimation(dropDownAnimImg_detail);
            }
        });

        displayDatas(this);

        // Transport reports its own screen; any other value, including null, reports parking.
        String tracker = CentreApplication.APP_TRACKER_PARKING;
        if(ESubInfosPratiquesChampAff.Transport.equals(mSubInfosPratiquesChampAff)){
            tracker = CentreApplication.APP_TRACKER_TRANSPORT;
        }
        CentreApplication.sendScreenViewToTrackerIfPossible(tracker);
    }

    @Override
    public void onBackPressed() {
        // Leaves with the reverse slide, mirroring the entry transition.
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause, so the page runs again when the screen comes back.
        if (wv_content != null) {
            wv_content.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // WebView.onPause is reached through reflection. Each reflective failure is printed and
        // ignored, and the page then keeps running in the background.
        if (wv_content != null) {
            try
            {
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(wv_content, (Object[]) null);
            }
            catch(ClassNotFoundException cnfe)
            {
                cnfe.printStackTrace();
            }
            catch(NoSuchMethodException nsme)
            {
                nsme.printStackTrace();
            }
            catch(InvocationTargetException ite)
            {
                ite.printStackTrace();
            }
            catch  (IllegalAccessException iae)
            {
                iae.printStackTrace();
            }
        }
    }

    @Override protected void onStop() {
        super.onStop();
        if (wv_content != null) {
            // Stops any page load still in progress once the screen is no longer visible.
            wv_content.stopLoading();
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean menuFound = true;
        int itemId = item.getItemId();
        // The toolbar's home arrow closes the screen with the same reverse slide as the back
        // button; every other item is left to the base class.
        if (itemId == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            menuFound = super.onOptionsItemSelected(item);
        }

        return menuFound;
    }

    /**
     * Clearing the field when the animation ends means onEndScroll only cancels an animation that
     * is still running.
     */
    private Animation.AnimationListener rl_img_detail_animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            dropDownAnimImg_detail = null;
        }
    };

    private void displayDatas(Context context) {
        // The image loads asynchronously into img_detail, with the options set in onCreate.
        imageLoader.displayImage(mImageUrl, img_detail, options);

        // Wraps the content off the UI thread in a page built from string resources, in this
        // order: head start, the style block, head end and body start, the content, then body end.
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... htmlContent) {
                StringBuilder strBuilder = new StringBuilder();
                strBuilder.append(getString(R.string.webview_html_base_head_deb));
                strBuilder.append(getString(R.string.webview_html_base_style_infos));
                strBuilder.append(getString(R.string.webview_html_base_head_fin_body_deb));
                // Uses empty content when execute is called with no argument.
                strBuilder.append((htmlContent.length > 0)?htmlContent[0]:"");
                strBuilder.append(getString(R.string.webview_html_base_body_fin));
                return strBuilder.toString();
            }

            @Override
            protected void onPostExecute(String htmlContent) {
                super.onPostExecute(htmlContent);

                if (!TextUtils.isEmpty(htmlContent)) {
                    // Loading with the app's base URL makes relative links and resources in the
                    // content resolve against it.
                    wv_content.loadDataWithBaseURL(getString(R.string.webview_base_url), htmlContent, "text/html",
                            "UTF-8", null);
                }
            }

        }.execute(mHtmlContent);


    }
}
