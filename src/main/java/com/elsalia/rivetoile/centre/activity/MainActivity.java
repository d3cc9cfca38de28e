/*
 * Hosts the app's main screen: a navigation drawer whose rows pick which section fragment fills
 * the container, and whose footer opens the centre's social links and legal page. The centre's
 * Config is read from a local database by a loader, kept in mConfig, passed to the drawer footer
 * and to sections that need it, and reloaded on every resume and whenever a local config-update
 * broadcast arrives while the screen is in the foreground. Other screens reach it through the
 * static start and restart helpers, and the restart helpers carry the section to show.
 */
package com.elsalia.rivetoile.centre.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.Toast;

import com.elsalia.libs.utils.StringUtils;
import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.activity.actus.ActuListFragment;
import com.elsalia.rivetoile.centre.activity.boutiques.BoutiqueListMainFragment;
import com.elsalia.rivetoile.centre.activity.home.HomeFragment;
import com.elsalia.rivetoile.centre.activity.infos_pratiques.InfosPratiquesFragment;
import com.elsalia.rivetoile.centre.model.Config;
import com.elsalia.rivetoile.centre.model.ConfigDataSource;
import com.elsalia.rivetoile.centre.service.BaseUpdateCentreBroadcastReceiver;

public class MainActivity extends BaseActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, IMenuFragmentCallbacks, LoaderManager.LoaderCallbacks<Config> {

    /**
     * Loader id shared by initLoader, both restartLoader calls and the broadcast receiver, so they
     * all drive the same config loader.
     */
    private static final int LOADER_CONFIG = 0;

    /**
     * Section ids are the drawer rows' view ids, so a clicked row's id selects its section
     * directly and is also what fragments and intents carry as the section number.
     */
    public static final int SECTION_HOME = R.id.ll_menu_home;
    public static final int SECTION_ACTU = R.id.ll_menu_actu;
    public static final int SECTION_BOUT = R.id.ll_menu_bout;
    public static final int SECTION_CINE = R.id.ll_menu_cine;
    public static final int SECTION_INFO = R.id.ll_menu_info;
    public static final int SECTION_CARC = R.id.ll_menu_carc;
    public static final int SECTION_CARF = R.id.ll_menu_carf;
    public static final int SECTION_SERV = R.id.ll_menu_serv;

    private static final String ARG_PARAM_CURRENT_SECTION = "currentSection";

    private Config mConfig;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private Fragment mCurrentFragment;
    private MyUpdateCentreBroadcastReceiver mMyUpdateCentreBroadcastReceiver;

    public static void startActivity(Context context) {
        Intent intent = createIntentToStartActivity(context);
        context.startActivity(intent);
    }

    /**
     * REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one; no
     * section extra is set, so onNewIntent leaves the current section as it is.
     */
    public static Intent createIntentToStartActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    public static void restartActivity(Context context, int currentSection) {
        Intent intent = createIntentToRestartActivity(context, currentSection);
        context.startActivity(intent);
    }

    /**
     * Unlike the plain start intent, this one carries the section to open, which onCreate reads
     * for a fresh instance and onNewIntent reads for an instance that receives it.
     */
    public static Intent createIntentToRestartActivity(Context context, int currentSection) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ARG_PARAM_CURRENT_SECTION, currentSection);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A recreated activity finds the section that its fragment manager brought back.
        mCurrentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Both start empty: the config arrives later from the loader, and the receiver is only
        // created in onResume.
        mConfig = null;
        mMyUpdateCentreBroadcastReceiver = null;

        // Handle Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        initActionBar();
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        getSupportLoaderManager().initLoader(LOADER_CONFIG, null, this);
        // mConfig is still null here, so the footer is first set up with no config and is
        // refreshed in onLoadFinished once data arrives.
        mNavigationDrawerFragment.updateFooter(mConfig);

        if (mCurrentFragment != null) {
            // The restored section stays; only its row is marked again.
            mNavigationDrawerFragment.selectItem(mCurrentFragment.getArguments().getInt(HomeFragment.ARG_PARAM_SECTION_NUMBER));
        } else if (getIntent() != null && getIntent().hasExtra(ARG_PARAM_CURRENT_SECTION)) {
            // Without a restored fragment, an explicit section from a restart intent wins over the
            // default home section.
            mNavigationDrawerFragment.selectItem(getIntent().getIntExtra(ARG_PARAM_CURRENT_SECTION, SECTION_HOME));
        } else {
            mNavigationDrawerFragment.selectItem(SECTION_HOME);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without the section extra, such as those from createIntentToStartActivity, do
        // not change the section.
        if (intent != null && intent.hasExtra(ARG_PARAM_CURRENT_SECTION)) {
            mNavigationDrawerFragment.selectItem(intent.getIntExtra(ARG_PARAM_CURRENT_SECTION, SECTION_HOME));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarting rather than init forces a fresh database read each time the screen returns,
        // so changes made while paused show up.
        getSupportLoaderManager().restartLoader(LOADER_CONFIG, null, this);

        // The null check keeps a second registration from happening; onPause resets the field to
        // null so the next resume registers again.
        if (mMyUpdateCentreBroadcastReceiver == null) {
            mMyUpdateCentreBroadcastReceiver = new MyUpdateCentreBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_CONFIG);
            LocalBroadcastManager.getInstance(this).registerReceiver(mMyUpdateCentreBroadcastReceiver, intentFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering in onPause means updates sent while the screen is in the background are
        // not received, which is covered by the loader restart in onResume.
        if (mMyUpdateCentreBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMyUpdateCentreBroadcastReceiver);
            mMyUpdateCentreBroadcastReceiver = null;
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int idItemSelected) {
        // update the main content by replacing fragments
        Fragment fragment = null;

        // Each case builds a fragment only if mCurrentFragment is not already of that section's
        // class; for example, with a HomeFragment shown and SECTION_HOME selected, fragment stays
        // null and no transaction runs. Unknown ids fall to default and also change nothing.
        switch (idItemSelected) {
            case SECTION_HOME:
                // Reselecting the section already shown creates nothing, so its fragment keeps its
                // state. After recreation mCurrentFragment is the restored section, which stays.
                if (!(mCurrentFragment != null && mCurrentFragment instanceof HomeFragment)) {
                    fragment = HomeFragment.createFragment(idItemSelected);
                }
                break;

            case SECTION_ACTU:
                if (!(mCurrentFragment != null && mCurrentFragment instanceof ActuListFragment)) {
                    fragment = ActuListFragment.createFragment(idItemSelected);
                }
                break;

            case SECTION_BOUT:
                if (!(mCurrentFragment != null && mCurrentFragment instanceof BoutiqueListMainFragment)) {
                    fragment = BoutiqueListMainFragment.createFragment(idItemSelected);
                }
                break;

            case SECTION_CINE:
                if (!(mCurrentFragment != null && mCurrentFragment instanceof CinemaFragment)) {
                    // The cinema section is given the config as it is at this moment, which may
                    // still be null if the loader has not delivered yet.
                    fragment = CinemaFragment.createFragment(idItemSelected, mConfig);
                }
                break;

            case SECTION_INFO:
                if (!(mCurrentFragment != null && mCurrentFragment instanceof InfosPratiquesFragment)) {
                    fragment = InfosPratiquesFragment.createFragment(idItemSelected);
                }
                break;

            case SECTION_CARC:
                if (!(mCurrentFragment != null && mCurrentFragment instanceof CarteCadeauFragment)) {
                    fragment = CarteCadeauFragment.createFragment(idItemSelected);
                }
                break;

            case SECTION_CARF:
                if (!(mCurrentFragment != null && mCurrentFragment instanceof CarteFideliteFragment)) {
                    fragment = CarteFideliteFragment.createFragment(idItemSelected);
                }
                break;

            case SECTION_SERV:
                if (!(mCurrentFragment != null && mCurrentFragment instanceof ServicesFragment)) {
                    fragment = ServicesFragment.createFragment(idItemSelected);
                }
                break;

            default:
                break;
        }

        if (fragment != null) {
            // mCurrentFragment is updated before the commit, so a quick second selection of the
            // same section is already recognised as shown even though commit runs asynchronously.
            mCurrentFragment = fragment;
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onNavigationDrawerFooterItemSelected(int idItemSelected) {
        // Each social case needs a loaded config with a non-empty link for that network; otherwise
        // only the error toast is shown.
        switch (idItemSelected) {

            case R.id.cmd_menu_fb:
                if (mConfig != null && !TextUtils.isEmpty(mConfig.getConFacebook())) {
                    Toast.makeText(MainActivity.this, R.string.activity_menu_footer_item_msg_open_fb, Toast.LENGTH_SHORT).show();

                    Intent intent = null;

                    try {
                        // getPackageInfo throws NameNotFoundException when the Facebook app is
                        // absent, which sends control to the browser branch below.
                        int versionCode = getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
                        // The installed app's version code decides which URI form is built: at or
                        // above this threshold the page link is wrapped in a facewebmodal URI,
                        // below it the numeric Facebook id from the config is used instead.
                        if (versionCode >= 3002850) {
                            // Use a Facebook URI link to open the Facewebmodal Activity in the original
                            // Facebook app.
                            Uri uri = Uri.parse("fb://facewebmodal/f?href=" + mConfig.getConFacebook());
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                        } else {
                            // open the Facebook app using the old method (fb://profile/id)
                            Uri uri = Uri.parse("fb://profile/" + mConfig.getConFbid());
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                        }
                        startActivity(intent);
                    } catch (PackageManager.NameNotFoundException e) {
                        // Facebook is not installed. Open the browser
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mConfig.getConFacebook()));
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(MainActivity.this, R.string.activity_menu_footer_item_msg_err, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.cmd_menu_tw:
                if (mConfig != null && !TextUtils.isEmpty(mConfig.getConTwitter())) {
                    Toast.makeText(MainActivity.this, R.string.activity_menu_footer_item_msg_open_tw, Toast.LENGTH_SHORT).show();

                    Uri uri = StringUtils.toUri(mConfig.getConTwitter());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, R.string.activity_menu_footer_item_msg_err, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.cmd_menu_in:
                if (mConfig != null && !TextUtils.isEmpty(mConfig.getConInsta())) {
                    Toast.makeText(MainActivity.this, R.string.activity_menu_footer_item_msg_open_in, Toast.LENGTH_SHORT).show();

                    Uri uri = StringUtils.toUri(mConfig.getConInsta());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, R.string.activity_menu_footer_item_msg_err, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.cmd_menu_yo:
                if (mConfig != null && !TextUtils.isEmpty(mConfig.getConYoutube())) {
                    Toast.makeText(MainActivity.this, R.string.activity_menu_footer_item_msg_open_yo, Toast.LENGTH_SHORT).show();

                    Uri uri = StringUtils.toUri(mConfig.getConYoutube());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, R.string.activity_menu_footer_item_msg_err, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cmd_menu_mentions:
                // Opened even when no config has loaded yet, in which case mConfig is passed as
                // null.
                AProposActivity.startActivity(MainActivity.this, mConfig);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;

        // isDrawerOpen decides which menu is built: closed inflates the global menu and returns
        // true so it is shown, open defers to the superclass result.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.global, menu);
            result = true;
        } else {
            result = super.onCreateOptionsMenu(menu);
        }

        return result;
    }

    /*
     * Loaders
     */

    /** LOADER_CONFIG **/
    @Override
    public Loader<Config> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored because only one loader exists; the centre id comes from an
        // integer resource and is boxed as a Long for the data source query.
        Long idCen = Long.valueOf(getResources().getInteger(R.integer.app_center_id));
        return new GetConfigTasks(this, idCen);
    }

    @Override
    public void onLoadFinished(Loader<Config> loader, Config data) {
        // A null result is ignored, so a failed or empty read keeps the previously loaded config
        // and footer instead of clearing them.
        if (data != null) {
            mConfig = data;
            mNavigationDrawerFragment.updateFooter(mConfig);
        }
    }

    @Override
    public void onLoaderReset(Loader<Config> loader) {
        // nothing
    }

    /**
     * Static nested class, so the background load holds no reference to the activity itself.
     */
    private static class GetConfigTasks extends AsyncTaskLoader<Config> {
        private ConfigDataSource configDataSource;
        private Long idCen;

        public GetConfigTasks(Context context, Long idCen) {
            super(context);
            configDataSource = new ConfigDataSource(context);
            this.idCen = idCen;
        }

        @Override
        public Config loadInBackground() {
            Config result = null;

            // The data source is opened and closed around a single query on the loader's
            // background thread, so no connection stays open between loads.
            configDataSource.open();
            result = configDataSource.getLastConfig(idCen);
            configDataSource.close();

            return result;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // No result is cached, so every start, including each restartLoader, re-runs
            // loadInBackground.
            forceLoad();
        }
    }

    /*
     * Receivers
     */

    private class MyUpdateCentreBroadcastReceiver extends BaseUpdateCentreBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the reload when the activity is already finishing, since its loader results
            // would no longer be used; the inner class reaches the activity's loader manager and
            // callbacks directly.
            if (!isFinishing()) {
                getSupportLoaderManager().restartLoader(LOADER_CONFIG, null, MainActivity.this);
            }
        }
    }
}
