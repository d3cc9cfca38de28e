/*
 * Shows one news item in detail: picture, date range, title, and an HTML body rendered in a
 * WebView. The item either arrives as a serialized extra and is shown at once, or is read by id
 * through a loader that queries ActuDataSource. While the screen is resumed, a local broadcast
 * receiver listens for ACTION_UPDATE_ACTU and restarts that loader, so stored data replaces the
 * shown item. Up navigation either finishes or rebuilds the main screen on the news section,
 * depending on which section launched this screen.
 */
package com.elsalia.rivetoile.centre.activity.actus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsalia.libs.utils.DateUtils;
import com.elsalia.rivetoile.centre.CentreApplication;
import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.activity.BaseActionBarActivity;
import com.elsalia.rivetoile.centre.activity.MainActivity;
import com.elsalia.rivetoile.centre.model.Actu;
import com.elsalia.rivetoile.centre.model.ActuDataSource;
import com.elsalia.rivetoile.centre.service.BaseUpdateCentreBroadcastReceiver;
import com.squareup.picasso.Picasso;

import java.io.Serializable;

public class ActuDetailActivity extends BaseActionBarActivity implements LoaderManager.LoaderCallbacks<Actu> {
    /**
     * The intent extra holding the item ID.
     */
    public static final String ARG_ITEM_ID = "item_id";
    public static final String ARG_PARAM_SECTION_NUMBER = "sectionNumber";
    public static final String ARG_ITEM = "item";
    /**
     * Id of the single loader, shared by initLoader in onCreate and restartLoader in the receiver.
     */
    private static final int LOADER_TASK_A = 0;
    /**
     * View id of the menu section that opened this screen; it is compared with R.id.ll_menu_actu
     * to choose the up navigation.
     */
    private int mSectionNumber;
    private Actu mItem;
    private WebView wv_content;
    private TextView txt_date;
    private TextView txt_titre;
    private ImageView img_detail;
    private Picasso mPicasso;
    /**
     * Non-null only between onResume and onPause, so the receiver is registered once per resume
     * and released on pause.
     */
    private MyUpdateCentreBroadcastReceiver mMyUpdateCentreBroadcastReceiver;

    /**
     * Helper method to start the current activity within the calling fragment.
     */
    public static void startActivity(Fragment fragment, final int sectionNumber, final Long idAct, final Serializable item) {
        // The item may be null, and the detail screen then loads it from the data source by idAct.
        Activity activity = fragment.getActivity();
        final Intent detailIntent = new Intent(activity, ActuDetailActivity.class);
        detailIntent.putExtra(ARG_PARAM_SECTION_NUMBER, sectionNumber);
        detailIntent.putExtra(ARG_ITEM_ID, idAct);
        detailIntent.putExtra(ARG_ITEM, item);
        fragment.startActivity(detailIntent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actu_detail);

        mSectionNumber = 0;
        mItem = null;
        mPicasso = Picasso.with(this);

        // Extras are read only when an id is present. Without one, mItem stays null and the loader
        // looks up id 0.
        if (getIntent().hasExtra(ARG_ITEM_ID)) {
            mSectionNumber = getIntent().getIntExtra(ARG_PARAM_SECTION_NUMBER, 0);
            mItem = (Actu) getIntent().getSerializableExtra(ARG_ITEM);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        initActionBar();
        setActionBar_Home(R.drawable.back);
        setActionBar_Title(getString(R.string.title_section_actu));

        txt_date = (TextView) findViewById(R.id.txt_date);
        txt_titre = (TextView) findViewById(R.id.txt_titre);
        img_detail = (ImageView) findViewById(R.id.img_detail);
        wv_content = (WebView) findViewById(R.id.wv_content);

        // A passed item is shown directly without a database read. Otherwise the loader fetches it
        // by id off the main thread.
        if (mItem != null) {
            displayDatas(this);
        } else {
            Bundle bundle = new Bundle();
            // This bundle is not read: onCreateLoader takes the id from the intent again, which is
            // also why restartLoader can pass null.
            bundle.putLong(ARG_ITEM_ID, getIntent().getLongExtra(ARG_ITEM_ID, 0));
            getSupportLoaderManager().initLoader(LOADER_TASK_A, bundle, this);
        }

        // send google analytics
        CentreApplication.sendScreenViewToTrackerIfPossible(CentreApplication.APP_TRACKER_DETAIL_ACTUALITES);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mMyUpdateCentreBroadcastReceiver == null) {
            mMyUpdateCentreBroadcastReceiver = new MyUpdateCentreBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_ACTU);
            LocalBroadcastManager.getInstance(this).registerReceiver(mMyUpdateCentreBroadcastReceiver, intentFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mMyUpdateCentreBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMyUpdateCentreBroadcastReceiver);
            mMyUpdateCentreBroadcastReceiver = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any loading of the HTML body once the screen is hidden.
        if (wv_content != null) {
            wv_content.stopLoading();
        }
    }

    @Override
    public void onBackPressed() {
        // Plays the reverse slide after the default back handling finishes the screen.
        super.onBackPressed();
        // slide back to the previous screen
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_actu_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean bResult = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // When opened from the news section, finishing returns to it. From anywhere else, the
            // main screen is rebuilt on the news section and navigated up to.
            if (mSectionNumber == R.id.ll_menu_actu) {
                finish();
            } else {
                Intent upIntent;


                upIntent = MainActivity.createIntentToRestartActivity(this, R.id.ll_menu_actu);

                NavUtils.navigateUpTo(this, upIntent);
            }
            bResult = true;

            // slide back to the previous screen
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else if (id == R.id.action_actu_detail_share) {
            action_actu_detail_share_onClick();
        } else {
            bResult = super.onOptionsItemSelected(item);
        }
        return bResult;
    }

    private void action_actu_detail_share_onClick() {
        // Shares the title, with the item's URL on a second line when it has one. Before an item
        // is loaded, only an error toast shows.
        if (mItem != null) {
            String text = mItem.getActName();
            if (!TextUtils.isEmpty(mItem.getActUrl())) {
                text += "\n" + mItem.getActUrl();
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } else {
            Toast.makeText(this, R.string.activity_menu_footer_item_msg_err, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Loader<Actu> onCreateLoader(int i, Bundle bundle) {
        // The loader id and bundle are ignored; the item id comes from the intent and defaults to
        // 0.
        return new GetActuTasks(this, getIntent().getLongExtra(ARG_ITEM_ID, 0));
    }

    @Override
    public void onLoadFinished(Loader<Actu> loader, Actu actu) {
        // A null result, such as an id that was not found, leaves the current display unchanged.
        if (actu != null) {
            mItem = actu;
            displayDatas(this);
        }
    }

    @Override
    public void onLoaderReset(Loader<Actu> loader) {
    }

    private void displayDatas(Context context) {
        // Picasso shows a transparent placeholder while the image loads and a no-photo image if it
        // fails.
        mPicasso.load(mItem.getActImageUrlForDetail(context)).placeholder(R.drawable.img_empty_transparent).error(R.drawable.no_photo).into(img_detail);
        // Date text, each date as dd MMMM yyyy: both dates give from - till, one date gives just
        // that date, and none gives an empty string.
        String sDate = "";
        if (mItem.getActFromDate() != null) {
            sDate = DateUtils.getDateToString(mItem.getActFromDate(), "dd MMMM yyyy");
        }
        if (mItem.getActTillDate()!= null) {
            if (!TextUtils.isEmpty(sDate)) {
                sDate += " - ";
            }
            sDate += DateUtils.getDateToString(mItem.getActTillDate(), "dd MMMM yyyy");
        }
        txt_date.setText(sDate);
        txt_titre.setText(mItem.getActName());

        // Builds the page off the main thread by wrapping the item's HTML in head, style and body
        // strings from resources; a null HTML gives an empty body.
        new AsyncTask<String, Void, String>() {

            protected String doInBackground(final String... params) {
                String sData = getString(R.string.webview_html_base_head_deb) + getString(R.string.webview_html_base_style_global)
                        + getString(R.string.webview_html_base_head_fin_body_deb) + (params.length > 0 && params[0] != null ? params[0] : "") + getString(R.string.webview_html_base_body_fin);
                return sData;
            }

            @Override
            protected void onPostExecute(String sData) {
                super.onPostExecute(sData);
                // Loaded with the base URL from resources, so relative links and images in the
                // body resolve against it.
                if (!TextUtils.isEmpty(sData)) {
                    // load formated html code
                    wv_content.loadDataWithBaseURL( getString(R.string.webview_base_url), sData, "text/html", "UTF-8", null );
                }
            }
        }.execute(mItem.getActHtml());
    }

    /**
     * Reads one item by id from ActuDataSource, opening and closing the source around that single
     * query.
     */
    private static class GetActuTasks extends AsyncTaskLoader<Actu> {

        private ActuDataSource actuDataSource;
        private Long idAct;

        public GetActuTasks(Context context, Long idAct) {
            super(context);
            actuDataSource = new ActuDataSource(context);
            this.idAct = idAct;
        }

        @Override
        public Actu loadInBackground() {
            actuDataSource.open();
            Actu actu = actuDataSource.getActu(idAct);
            actuDataSource.close();
            return actu;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // Calling forceLoad on every start means each start or restart rereads the database
            // instead of reusing an earlier result.
            forceLoad();
        }
    }

    /**
     * Any update broadcast restarts the loader, so even an item passed as an extra is replaced by
     * the stored copy once it loads.
     */
    private class  MyUpdateCentreBroadcastReceiver extends BaseUpdateCentreBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //reload data from loader
            getSupportLoaderManager().restartLoader(LOADER_TASK_A, null, ActuDetailActivity.this);
        }
    }

}
