/*
 * Builds the side menu from a layout and routes each tap. Taps on section rows go to selectItem,
 * and taps on footer links go to the host's footer callback. The menu is tied to the action bar's
 * home button through an ActionBarDrawerToggle. The host activity must implement
 * NavigationDrawerCallbacks, because onAttach casts it. The host must also call setUp once its
 * views exist. Until then isDrawerOpen returns false, and selectItem only marks the row and calls
 * back. updateFooter hides each footer link whose configured URL is null or empty.
 */
package com.elsalia.rivetoile.centre.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.model.Config;

/**
 * Menu latéral : une ligne par section (l'id de la ligne est celui de la section) et, en pied, les
 * liens du centre et les mentions légales.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * Implémentée par l'activité qui contient le menu
     */
    public interface NavigationDrawerCallbacks {

        /**
         * Une section du menu a été choisie (id de sa ligne)
         */
        void onNavigationDrawerItemSelected(int idItemSelected);

        /**
         * Un lien du pied de menu a été choisi (id du lien)
         */
        void onNavigationDrawerFooterItemSelected(int idItemSelected);
    }

    /**
     * Each of these ids is also the section id passed to the callback. Only these rows and the
     * footer links get this fragment as their click listener, so onClick treats any id not in
     * FOOTER_IDS as a section row.
     */
    private static final int[] ROW_IDS = {R.id.ll_menu_home, R.id.ll_menu_actu, R.id.ll_menu_bout, R.id.ll_menu_cine,
            R.id.ll_menu_info, R.id.ll_menu_carc, R.id.ll_menu_carf, R.id.ll_menu_serv};

    /**
     * Checked in onClick to send a click to the footer callback instead of selectItem.
     * updateFooter shows or hides each of these links.
     */
    private static final int[] FOOTER_IDS = {R.id.cmd_menu_fb, R.id.cmd_menu_tw, R.id.cmd_menu_in, R.id.cmd_menu_yo,
            R.id.cmd_menu_mentions};

    /**
     * Set in onAttach and cleared in onDetach, so the null checks below skip the callbacks while
     * the fragment is detached.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private View mRootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Le bouton d'accueil de la barre ouvre et ferme le menu
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot false, the container only supplies layout params, and the fragment
        // manager adds the returned view itself.
        mRootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Every listed id must exist in the layout, because a null from findViewById would throw
        // on setOnClickListener.
        for (int id : ROW_IDS) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
        for (int id : FOOTER_IDS) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
        return mRootView;
    }

    /**
     * Branche le menu sur le DrawerLayout et sur le bouton d'accueil de la barre d'action
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // fragmentId is the id of the view holding this fragment in the activity layout. That view
        // is the drawer that gets opened, closed and tested.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Invalidating makes the activity build its action bar items again, now with the
                // drawer's new open or closed state.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState is posted so that it runs after the current layout pass, when the toggle's
        // indicator can match the drawer's actual state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Marque la ligne de la section, ferme le menu et prévient l'activité
     */
    public void selectItem(int rowId) {
        // Only the row whose id matches is marked selected. An id outside ROW_IDS clears every row
        // but is still passed on.
        for (int id : ROW_IDS) {
            mRootView.findViewById(id).setSelected(id == rowId);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        // While detached mCallbacks is null, so a selection then only updates the rows and the
        // drawer.
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(rowId);
        }
    }

    /**
     * Affiche les liens du pied de menu que la configuration donne (aucun sans configuration)
     */
    public void updateFooter(Config config) {
        // With a null config every link receives null and is hidden.
        showFooterLink(R.id.cmd_menu_fb, config != null ? config.getConFacebook() : null);
        showFooterLink(R.id.cmd_menu_tw, config != null ? config.getConTwitter() : null);
        showFooterLink(R.id.cmd_menu_in, config != null ? config.getConInsta() : null);
        showFooterLink(R.id.cmd_menu_yo, config != null ? config.getConYoutube() : null);
        showFooterLink(R.id.cmd_menu_mentions, config != null ? config.getConUrlMention() : null);
    }

    private void showFooterLink(int id, String url) {
        // TextUtils.isEmpty is true for both null and "". Either one hides the link with GONE,
        // which also frees its space in the layout.
        mRootView.findViewById(id).setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Scans all five footer ids without stopping early. The result is true if any of them
        // matches.
        boolean isFooter = false;
        for (int footerId : FOOTER_IDS) {
            isFooter |= footerId == id;
        }
        if (isFooter) {
            if (mCallbacks != null) {
                mCallbacks.onNavigationDrawerFooterItemSelected(id);
            }
        } else {
            // Tapping the row that is already selected still closes the drawer and calls back
            // again.
            selectItem(id);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            // The toggle needs the new configuration to reload its indicator.
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer. Other items fall back
        // to the default handling.
        return (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }
}
