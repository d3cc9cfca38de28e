/*
 * Shows the detail screen for one boutique: its header and shop images, phone, address and an HTML
 * description, plus a favourite star in the action bar. The boutique comes from the launching
 * intent so it can be drawn at once; otherwise it is read from the local database through a
 * loader. While the activity is resumed, a local update broadcast restarts that loader so the
 * screen is refilled. The header image is sized to half its width once laid out, grows when the
 * scroll view is pulled past its edge and springs back when scrolling ends. Tapping the shop image
 * hides it for a fixed delay, and toggling the favourite writes the inverted flag in the
 * background before the star icon is refreshed.
 */
package com.elsalia.rivetoile.centre.activity.boutiques;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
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
import android.widget.TextView;
import android.widget.Toast;

import com.elsalia.rivetoile.centre.CentreApplication;
import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.activity.BaseActionBarActivity;
import com.elsalia.rivetoile.centre.activity.MainActivity;
import com.elsalia.rivetoile.centre.activity.WebBrowserActivity;
import com.elsalia.rivetoile.centre.dialog.HorairesBoutiqueDialogFragment;
import com.elsalia.rivetoile.centre.model.Boutique;
import com.elsalia.rivetoile.centre.model.BoutiqueDataSource;
import com.elsalia.rivetoile.centre.service.BaseUpdateCentreBroadcastReceiver;
import com.elsalia.rivetoile.centre.utils.DropDownAnim;
import com.elsalia.rivetoile.centre.view.PullableScrollView;
import com.squareup.picasso.Picasso;

import java.io.Serializable;

/**
 * An activity representing the detail screen of a single boutique.
 */
public class BoutiqueDetailActivity extends BaseActionBarActivity
        implements LoaderManager.LoaderCallbacks<Boutique>, View.OnClickListener {

    /**
     * Intent extra holding the menu id of the section that opened the screen;
     * onOptionsItemSelected compares it to R.id.ll_menu_bout to choose between finishing and
     * navigating up.
     */
    public static final String ARG_PARAM_SECTION_NUMBER = "sectionNumber";

    // loader numbers
    private static final int LOADER_BOUTIQUE = 0;

    /**
     * onCreate checks for this extra before reading the section and the serialized boutique, and
     * its long value is also the id the loader queries.
     */
    public static final String ARG_ITEM_ID = "item_id";
    public static final String ARG_ITEM = "item";

    /**
     * Delay in milliseconds before a shop image hidden by a tap is faded back in.
     */
    private static final int TIMEOUT_SHOP = 4000; // en MS

    private int mSectionNumber;
    /**
     * The boutique on display. It stays null until it comes from the intent or the loader, and the
     * display and action methods either check it or require it to be set.
     */
    private Boutique mItem;

    private ImageView img_detail;
    private PullableScrollView scrollView;
    private DropDownAnim dropDownAnimImg_detail;

    private ImageView img_shop_detail;

    private TextView txt_tel;
    private View txt_horaires;

    private View lbl_adresse;
    private TextView txt_adresse;

    private Picasso mPicasso;

    private WebView wv_content;
    private Handler mHandlerTimeoutShop; // pour gerer un timer de fermeture des infos de l'image img_shop_detail

    /**
     * Kept from onCreateOptionsMenu so the favourite icon can be updated whenever the data or the
     * toggle result arrives, in either order.
     */
    private Menu mMenuActionBar;
    /**
     * Non-null only while a toggle is running, which makes further favourite taps no-ops until it
     * finishes.
     */
    private ToggleFavorisToBoutiqueTasks mToggleFavorisToBoutiqueTasks;

    /**
     * Non-null exactly while registered, between onResume and onPause.
     */
    private MyUpdateCentreBroadcastReceiver mMyUpdateCentreBroadcastReceiver;
    /**
     * Target height of the header image; WRAP_CONTENT doubles as a marker meaning the width has
     * not been measured yet.
     */
    private int heightImgDetail;



    /**
     * Starts this activity from the given fragment to show the given boutique.
     */
    public static void startActivity(Fragment sender, int sectionNumber, Long idBou, Serializable item) {
        // The boutique is passed both as an id, for the database load, and as a serialized object,
        // so the detail can be drawn at once without waiting for the load.
        Activity senderActivity = sender.getActivity();
        Intent detailIntent = new Intent(senderActivity, BoutiqueDetailActivity.class);
        detailIntent.putExtra(ARG_PARAM_SECTION_NUMBER, sectionNumber);
        detailIntent.putExtra(BoutiqueDetailActivity.ARG_ITEM_ID, idBou);
        detailIntent.putExtra(BoutiqueDetailActivity.ARG_ITEM, item);
        sender.startActivity(detailIntent);
    }

    public BoutiqueDetailActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boutique_detail);

        mSectionNumber = 0;
        mItem = null;
        mPicasso = Picasso.with(this);

        mHandlerTimeoutShop = new Handler();

        // Without the id extra, the section stays 0 and the item stays null, so the title falls
        // back to the section name and the loader runs with id 0.
        if (getIntent().hasExtra(ARG_ITEM_ID)) {
            mSectionNumber = getIntent().getIntExtra(ARG_PARAM_SECTION_NUMBER, 0);
            // on charge la boutique contenue dans l'intent pour afficher immédiatement un visuel
            mItem = (Boutique) getIntent().getSerializableExtra(BoutiqueDetailActivity.ARG_ITEM);
        }


        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        initActionBar();
        setActionBar_Home(R.drawable.back);
        setActionBar_Title(mItem != null ? mItem.getBouName() : getString(R.string.title_section_bout));

        img_detail = (ImageView) findViewById(R.id.img_detail);

        img_shop_detail = (ImageView) findViewById(R.id.img_shop_detail);

        txt_tel = (TextView) findViewById(R.id.txt_tel);

        txt_horaires = findViewById(R.id.txt_horaires);

        lbl_adresse = findViewById(R.id.lbl_adresse);
        txt_adresse = (TextView) findViewById(R.id.txt_adresse);

        wv_content = (WebView)findViewById(R.id.wv_content);
        wv_content.setWebViewClient(new MyWebViewClient());
        wv_content.setWebChromeClient(new WebChromeClient());

        scrollView = (PullableScrollView)findViewById(R.id.scrollView);

        heightImgDetail = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Waits for the first layout with a real width, then fixes the image height to half of it;
        // for a width of 1081 the int cast gives 540. Removing the listener needs API 16, so on
        // older versions the check that heightImgDetail is still WRAP_CONTENT keeps later layouts
        // from resizing it again.
        img_detail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int w = img_detail.getWidth();
                if (w > 0 && heightImgDetail == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        img_detail.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    heightImgDetail = (int)(w/2.0);
                    RelativeLayout.LayoutParams rl_img_detailLayoutParams = (RelativeLayout.LayoutParams)img_detail.getLayoutParams();
                    rl_img_detailLayoutParams.height = heightImgDetail;
                    img_detail.setLayoutParams(rl_img_detailLayoutParams);
                }
            }
        });

        scrollView.setOnOverScrolledListener(new PullableScrollView.OnOverScrolledListener() {
            @Override
            public void onOverScrolled(ScrollView scrollView, int scrollX, int dy, boolean clampedX, boolean clampedY) {
                // clampedY means the scroll view is already at an edge and cannot move, so the
                // drag is turned into a height change instead. A negative dy grows the image by
                // half the drag: a height of 540 with dy -41 gives 560.5, and the compound
                // assignment truncates that to 560. A positive dy shrinks the image only while it
                // is not already below the base height.
                if (clampedY) {
                    RelativeLayout.LayoutParams rl_img_detailLayoutParams = (RelativeLayout.LayoutParams)img_detail.getLayoutParams();
                    if (dy < 0 || rl_img_detailLayoutParams.height >= heightImgDetail) {
                        rl_img_detailLayoutParams.height -= dy * 0.5;
                        img_detail.setLayoutParams(rl_img_detailLayoutParams);
                    }
                }
            }

            @Override
            public void onEndScroll(ScrollView scrollView) {
                // Any spring-back still running is cancelled so two animations never change the
                // height at once. The new one starts from whatever height the pull left and
                // returns to the base height in 200 ms.
                if(dropDownAnimImg_detail != null) {
                    dropDownAnimImg_detail.cancel();
                }
                RelativeLayout.LayoutParams rl_img_detailLayoutParams = (RelativeLayout.LayoutParams)img_detail.getLayoutParams();
                dropDownAnimImg_detail = new DropDownAnim(img_detail, rl_img_detailLayoutParams.height, heightImgDetail, false);
                dropDownAnimImg_detail.setAnimationListener(rl_img_detail_animationListener);
                dropDownAnimImg_detail.setDuration(200);
                img_detail.startAnimation(dropDownAnimImg_detail);
            }
        });
        // affiche la boutique de l'intent, sinon la charge depuis la base
        if (mItem != null) {
            displayDatas(this);
        } else {
            Bundle loaderArgs = new Bundle();
            loaderArgs.putLong(ARG_ITEM_ID, getIntent().getLongExtra(ARG_ITEM_ID, 0));
            getSupportLoaderManager().initLoader(LOADER_BOUTIQUE, loaderArgs, this);
        }

        CentreApplication.sendScreenViewToTrackerIfPossible(CentreApplication.APP_TRACKER_DETAIL_BOUTIQUES);
    }

    /**
     * Clears the animation reference once it ends, so onEndScroll only cancels an animation that
     * is still running.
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

    @Override
    protected void onResume() {
        super.onResume();

        // Mise à jour via l'activité
        if(mMyUpdateCentreBroadcastReceiver == null) {
            mMyUpdateCentreBroadcastReceiver = new MyUpdateCentreBroadcastReceiver();
            IntentFilter mMyUpdateCentreBroadcastReceiverIntentFilter = new IntentFilter();
            mMyUpdateCentreBroadcastReceiverIntentFilter.addAction(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_BOUTIQUE);
            LocalBroadcastManager.getInstance(this).registerReceiver(mMyUpdateCentreBroadcastReceiver, mMyUpdateCentreBroadcastReceiverIntentFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering here and nulling the field lets the next onResume register a new receiver;
        // updates sent while paused are not seen.
        if (mMyUpdateCentreBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMyUpdateCentreBroadcastReceiver);
            mMyUpdateCentreBroadcastReceiver = null;
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Halts any page still loading in the description view once the screen is no longer
        // visible.
        if (wv_content != null) {
            wv_content.stopLoading();
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Plays the same slide-right transition that the Up button uses as the activity closes.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_boutique_detail, menu);
        this.mMenuActionBar = menu;

        // The icon is set after the menu is stored. If the boutique is not known yet,
        // displayCmdFavoris does nothing here and displayDatas sets the icon later.
        boolean retval = super.onCreateOptionsMenu(menu);
        displayCmdFavoris();
        return retval;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up button: finish if opened from the boutiques section,
            // otherwise navigate up to the main activity on that section.
            if (mSectionNumber == R.id.ll_menu_bout) {
                // Opened from the boutiques section, so that screen is already below this one in
                // the back stack.
                finish();
            } else {
                // Otherwise Up restarts the main activity on the boutiques section instead of
                // returning to whatever screen opened this one.
                Intent upIntent = MainActivity.createIntentToRestartActivity(this, R.id.ll_menu_bout);
                NavUtils.navigateUpTo(this, upIntent);
            }
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else if (id == R.id.action_boutique_favoris) {
            doToggleFavorisToBoutiqueTasks();
        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    public void onClick(View v) {
        int idView = v.getId();
        // View ids not listed here are ignored.
        switch (idView) {
            case R.id.img_detail: img_detail_onClick(v); break;
            case R.id.img_shop_detail: img_shop_detail_onClick(v); break;
            case R.id.cmd_tel: cmd_tel_onClick(v); break;
            case R.id.cmd_horaires: cmd_horaires_onClick(v); break;
            default: break;
        }
    }

    /**
     * Any pending timed re-show is dropped because the image is shown right away.
     */
    private void img_detail_onClick(View v){
        if (mHandlerTimeoutShop != null) {
            mHandlerTimeoutShop.removeCallbacks(mRunnableTimeoutShop);
        }
        showImgShopDetail(true);
    }

    private void img_shop_detail_onClick(View v){
        // on masque cette image
        showImgShopDetail(false);

        // Removing the previous callback first means repeated taps leave only one re-show pending,
        // timed from the last tap.
        if (mHandlerTimeoutShop != null) {
            // on lance un timer qui réaffichera l'image img_shop_detail au bout de X ms
            mHandlerTimeoutShop.removeCallbacks(mRunnableTimeoutShop);
            mHandlerTimeoutShop.postDelayed(mRunnableTimeoutShop, TIMEOUT_SHOP);
        }
    }

    private final Runnable mRunnableTimeoutShop = new Runnable() {
        @Override
        public void run() {
            showImgShopDetail(true);
        }
    };

    /**
     * Fades the shop image in or out over the system short animation time and acts only when the
     * state would change. Hiding a visible image fades its alpha to 0 and makes it GONE at the
     * end; showing a GONE image makes it VISIBLE first, then fades the alpha to 1.
     */
    private void showImgShopDetail(final boolean show) {
        final int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Décide s'il faut changer la visibilité ou non
        boolean displayChange = false;
        // INVISIBLE counts as not visible, so a show request also animates an INVISIBLE image back
        // in, as does an image still fading out.
        if (show && (img_shop_detail.getVisibility() != View.VISIBLE || img_shop_detail.getAlpha() < 1)
                || !show && img_shop_detail.getVisibility() == View.VISIBLE) {
            displayChange = true;
        }
        if (displayChange) {
            // An image hidden by this method is GONE with alpha 0, so it must become VISIBLE
            // before the fade back to 1 can be seen.
            if(show && img_shop_detail.getVisibility() == View.GONE) {
                img_shop_detail.setVisibility(View.VISIBLE);
            }
            img_shop_detail.animate().setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Ending a fade-out as GONE frees the image's space, and a later show
                            // request then passes the visibility check.
                            img_shop_detail.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
        }
    }

    private void cmd_horaires_onClick(View v){
        // Does nothing until the boutique is available, since the hours dialog is built from it.
        if(mItem != null) {
            HorairesBoutiqueDialogFragment.createAndShowFragment(getSupportFragmentManager(), mItem);
        }
    }

    private void cmd_tel_onClick(View v){

        // The number is trimmed of surrounding spaces and put in an ACTION_VIEW intent on a tel:
        // URI, which opens a dialer with the number filled in. A missing boutique or an empty
        // number shows a toast instead.
        if (mItem != null && !TextUtils.isEmpty(mItem.getBouTel())) {
            String uri = "tel:" + mItem.getBouTel().trim() ;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.activity_boutique_detail_msg_err_no_tel, Toast.LENGTH_SHORT).show();
        }
    }


    //**************************************************************************************************************

    @Override
    public Loader<Boutique> onCreateLoader(int i, Bundle bundle) {
        // The id comes from the intent, not from the bundle, so a restartLoader call from the
        // update receiver, which passes a null bundle, still loads the same boutique.
        return new GetBoutiqueTasks(this, getIntent().getLongExtra(ARG_ITEM_ID, 0));
    }

    @Override
    public void onLoadFinished(Loader<Boutique> loader, Boutique boutique) {
        // A null result, such as no row for the id, leaves whatever is on screen unchanged.
        if (boutique != null) {
            mItem = boutique;
            displayDatas(this);
        }
    }

    @Override
    public void onLoaderReset(Loader<Boutique> loader) {
    }

    //**************************************************************************************************************

    private boolean _shouldOverrideUrlLoading(WebView view, String url) {
        // Each link tapped in the description opens in the app's browser activity, and returning
        // true keeps the WebView from navigating by itself.
        WebBrowserActivity.startActivity(this, url, true, null);
        return true;
    }

    //**************************************************************************************************************

    private void displayDatas(Context context) {

        // l'image de la boutique
        mPicasso.load(mItem.getBouImageUrlForDetail(context))
                .placeholder(R.drawable.img_empty_transparent)
                .error(R.drawable.no_photo)
                .into(img_detail);

        // l'image du magasin
        mPicasso.load(mItem.getBouShopImageUrlForDetail(context))
                .placeholder(R.drawable.img_empty_transparent)
                .error(R.drawable.no_photo_list)
                .into(img_shop_detail);

        // le tel + cmd tel
        if (!TextUtils.isEmpty(mItem.getBouTel())) {
            // displayDatas runs with mItem set, from onCreate or after each load, and redraws
            // every field. When there is no number, the whole phone row two levels above the text
            // is made INVISIBLE rather than GONE, so the layout keeps its place.
            txt_tel.setText(mItem.getBouTel());
            ((View) txt_tel.getParent().getParent()).setVisibility(View.VISIBLE);
        } else {
            txt_tel.setText("-");
            ((View) txt_tel.getParent().getParent()).setVisibility(View.INVISIBLE);
        }

        // l'adresse
        if (!TextUtils.isEmpty(mItem.getBouAddress())) {
            // When the address is empty, the label and text are both set to GONE so their space
            // collapses.
            txt_adresse.setText(mItem.getBouAddress());
            lbl_adresse.setVisibility(View.VISIBLE);
            txt_adresse.setVisibility(View.VISIBLE);
        } else {
            lbl_adresse.setVisibility(View.GONE);
            txt_adresse.setVisibility(View.GONE);
        }

        // la description
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                // The description is wrapped in HTML head, style and body fragments from the
                // string resources, off the main thread; a null intro gives an empty body instead
                // of the text null.
                String content = getString(R.string.webview_html_base_head_deb)
                                    + getString(R.string.webview_html_base_style_global)
                                    + getString(R.string.webview_html_base_head_fin_body_deb)
                                    + (params.length > 0 && params[0] != null ? params[0] : "")
                                    + getString(R.string.webview_html_base_body_fin);
                return content;
            }

            @Override
            protected void onPostExecute(String content) {
                super.onPostExecute(content);
                if(!TextUtils.isEmpty(content)) {
                    // Relative links and resources in the HTML resolve against the base URL from
                    // resources, and navigation goes through MyWebViewClient.
                    wv_content.loadDataWithBaseURL(getString(R.string.webview_base_url), content, "text/html", "UTF-8", null);
                }
            }
        }.execute(mItem.getBouShopIntro());

        // Refreshes the star in case the menu was created before the boutique arrived.
        displayCmdFavoris();
    }

    private void displayCmdFavoris() {
        if (mMenuActionBar != null && mItem != null) {
            // A null favourite flag counts as not favourite.
            if (mItem.getBouFavoris() != null && mItem.getBouFavoris()) {
                mMenuActionBar.findItem(R.id.action_boutique_favoris).setIcon(R.drawable.etoile_favori_on);
            } else {
                mMenuActionBar.findItem(R.id.action_boutique_favoris).setIcon(R.drawable.etoile_favori_off);
            }
        }
    }

    private void doToggleFavorisToBoutiqueTasks() {
        // Starts a toggle only if none is running. The task receives mItem itself, so the flag it
        // changes is the one displayCmdFavoris reads afterwards.
        if(mToggleFavorisToBoutiqueTasks == null) {
            mToggleFavorisToBoutiqueTasks = new ToggleFavorisToBoutiqueTasks(this);
            mToggleFavorisToBoutiqueTasks.execute(mItem);
        }
    }

    //**************************************************************************************************************

    private static class GetBoutiqueTasks extends AsyncTaskLoader<Boutique> {

        private Long idBou;
        private BoutiqueDataSource boutiqueDataSource;

        public GetBoutiqueTasks(Context context, Long idBou) {
            super(context);
            boutiqueDataSource = new BoutiqueDataSource(context);
            this.idBou = idBou;
        }

        @Override
        public Boutique loadInBackground() {
            // Opens the data source, reads the single boutique by id and closes it again on the
            // loader's background thread.
            boutiqueDataSource.open();
            Boutique boutique = boutiqueDataSource.getBoutique(this.idBou);
            boutiqueDataSource.close();
            return boutique;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // AsyncTaskLoader does not load on its own, so each start of the loader forces a fresh
            // database query.
            forceLoad();
        }
    }

    private class ToggleFavorisToBoutiqueTasks extends AsyncTask<Boutique, Void, Boutique> {

        private Context context;
        private BoutiqueDataSource boutiqueDataSource;

        public ToggleFavorisToBoutiqueTasks(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The data source is created on the main thread before the background work starts.
            boutiqueDataSource = new BoutiqueDataSource(context);
        }

        @Override
        protected Boutique doInBackground(Boutique... boutiques) {
            Boutique boutique = boutiques.length > 0 ? boutiques[0] : null;
            if (boutique != null) {
                // Inverts the flag, reading null as false: null or false becomes true, and true
                // becomes false. The new value is then saved for the boutique id, with the data
                // source opened and closed around the write.
                boolean currentVal = boutique.getBouFavoris() != null && boutique.getBouFavoris();
                // inverse l'état favori et l'enregistre en base
                boutique.setBouFavoris(false);
                if (!currentVal) {
                    boutique.setBouFavoris(true);
                }
                boutiqueDataSource.open();
                boutiqueDataSource.setFavorisToBoutique(boutique.getBouId(), boutique.getBouFavoris());
                boutiqueDataSource.close();
            }
            return boutique;
        }

        @Override
        protected void onPostExecute(Boutique boutique) {
            super.onPostExecute(boutique);
            // Clearing the task allows the next toggle, and the star is redrawn from the flag now
            // stored on mItem.
            mToggleFavorisToBoutiqueTasks = null;
            displayCmdFavoris();
        }
    }

    //**************************************************************************************************************

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each navigation request from the description goes through _shouldOverrideUrlLoading.
            return _shouldOverrideUrlLoading(view, url);
        }
    }

    //**************************************************************************************************************
    // Mise à jour via l'activité

    private class MyUpdateCentreBroadcastReceiver extends BaseUpdateCentreBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each update broadcast restarts the boutique loader, discarding its previous result
            // and querying again; onLoadFinished then redraws the screen if a boutique is found.
            getSupportLoaderManager().restartLoader(LOADER_BOUTIQUE, null, BoutiqueDetailActivity.this);
        }
    }

}
