/*
 * Shows the centre's news items in a list, read from a local data source on a background loader
 * and reloaded when a local update broadcast arrives. createFragment stores a section number in
 * the arguments, and onCreate reads it and builds an empty list that the adapter wraps.
 * onViewCreated attaches that adapter, hides the list, starts the loader and starts the image
 * update service. onLoadFinished copies the results into the shared list and shows it. The
 * receiver is registered in onAttach and removed in onDetach, and a tap opens the detail screen,
 * guarded by a flag that onResume clears.
 */
package com.elsalia.rivetoile.centre.activity.actus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsalia.libs.utils.DateUtils;
import com.elsalia.rivetoile.centre.CentreApplication;
import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.activity.IMenuFragmentCallbacks;
import com.elsalia.rivetoile.centre.model.Actu;
import com.elsalia.rivetoile.centre.model.ActuDataSource;
import com.elsalia.rivetoile.centre.service.BaseUpdateCentreBroadcastReceiver;
import com.elsalia.rivetoile.centre.service.UpdateCentreIntentService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment listant les actualités depuis l'onglet section actualité
 */
//===============================================================================================
//==                                   class ActuListFragment                                  ==
//===============================================================================================
public class ActuListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<Actu>> {

    //===[CONSTANTES]===========================================================================
    private static final int LOADER_TASK_A = 0;

    //===[ATTRIBUTS]============================================================================
    private static final String ARG_PARAM_SECTION_NUMBER = "sectionNumber";
    /**
     * Stays 0 when the fragment was built without arguments; it is passed on to the detail
     * activity.
     */
    private int mSectionNumber = 0;
    private IMenuFragmentCallbacks iMenuFragmentCallbacks = null;
    /**
     * The adapter wraps this exact list instance, so onLoadFinished refills it in place; assigning
     * a new list here would leave the adapter showing the old one.
     */
    private List<Actu> mLstActualites;
    private ActualitesArrayAdapter adapter;
    private MyUpdateCentreBroadcastReceiver mMyUpdateCentreBroadcastReceiver = null;
    /**
     * Blocks a second tap from opening another detail screen: set on the first click, cleared only
     * when the fragment resumes again.
     */
    private boolean mIsOpeningChildActivity = false;

    //===[METHODES STATIC]======================================================================

    /**
     * Utiliser cette méthode pour instancier un fragment
     *
     * @param sectionNumber int
     * @return Fragment
     */
    public static Fragment createFragment(int sectionNumber) {
        // Storing the section in arguments lets the value survive the fragment being recreated by
        // the system, which uses the empty constructor.
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_SECTION_NUMBER, sectionNumber);
        Fragment fragment = new ActuListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //===[CONSTRUCTEUR]=========================================================================
    public ActuListFragment() {
        // Required empty public constructor
    }

    //===[OVERRIDE]=============================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was built with the constructor directly rather than through
        // createFragment.
        if (getArguments() != null) {
            mSectionNumber = getArguments().getInt(ARG_PARAM_SECTION_NUMBER);
        }
        mLstActualites = new ArrayList<Actu>();
        // getActivity is usable here because onAttach runs before onCreate.
        adapter = new ActualitesArrayAdapter(getActivity(), R.layout.listview_actus_item, mLstActualites);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (iMenuFragmentCallbacks != null) {
            iMenuFragmentCallbacks.setActionBar_Title(getString(R.string.title_section_actu));
        }

        // A null divider removes the separator lines between rows.
        getListView().setDivider(null);
        setListAdapter(adapter);
        // The list stays hidden, with the progress indicator shown, until the first load result
        // arrives in onLoadFinished.
        setListShown(false);
        // initLoader reuses an existing loader with this id, for example after a rotation, and
        // only otherwise calls onCreateLoader.
        getLoaderManager().initLoader(LOADER_TASK_A, null, this);
        // Runs every time the view is created, independent of the loader.
        UpdateCentreIntentService.startActionOnUpdateActuImages(view.getContext());

        // send screen name
        CentreApplication.sendScreenViewToTrackerIfPossible(CentreApplication.APP_TRACKER_LISTE_ACTUALITES);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // IMenuFragmentCallbacks.
        iMenuFragmentCallbacks = (IMenuFragmentCallbacks) activity;
        // The null check avoids a second registration; onDetach resets the field so the next
        // attach registers again.
        if (mMyUpdateCentreBroadcastReceiver == null) {
            mMyUpdateCentreBroadcastReceiver = new MyUpdateCentreBroadcastReceiver();
            IntentFilter ifilter = new IntentFilter();
            ifilter.addAction(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_ACTU);
            LocalBroadcastManager.getInstance(activity).registerReceiver(mMyUpdateCentreBroadcastReceiver, ifilter);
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
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsOpeningChildActivity = false;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // With the flag already set, for example after a quick double tap, the click is ignored
        // until onResume.
        if (!mIsOpeningChildActivity) {
            mIsOpeningChildActivity = true;
            Actu actu = (Actu) getListView().getItemAtPosition(position);
            if (actu != null) {
                ActuDetailActivity.startActivity(this, mSectionNumber, actu.getActId(), actu);
                // Called right after starting the activity so the new screen slides in from the
                // right.
                getActivity().overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
        }
    }

    @Override
    public Loader<List<Actu>> onCreateLoader(int id, Bundle args) {
        Context context = getActivity();
        // The centre id comes from an integer resource and is boxed to Long for the data source
        // query.
        Long idCen = Long.valueOf(getResources().getInteger(R.integer.app_center_id));
        return new GetActusTask(context, idCen);
    }

    @Override
    public void onLoadFinished(Loader<List<Actu>> loader, List<Actu> data) {
        // Animates the list in only when the fragment is visible and active; otherwise it is shown
        // at once.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }

        // A null result keeps the previous items. Otherwise the list is cleared and refilled, and
        // the adapter is then told to redraw.
        if (data != null) {
            mLstActualites.clear();
            mLstActualites.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Nothing to release: the loader's data was copied into mLstActualites, which the fragment
     * owns.
     */
    @Override
    public void onLoaderReset(Loader<List<Actu>> loader) {
    }

    //===[CLASSES PRIVATES]=====================================================================
    private static class ActualitesArrayAdapter extends ArrayAdapter<Actu> {

        //===[ATTRIBUTS]========================================================================
        private int resource;
        /**
         * Cached once so each getView call does not look up the inflater again.
         */
        private LayoutInflater mInflater;
        private Picasso mPicasso;

        //===[CLASSES PRIVATES]==================================================================
        private class ViewHolder {
            ImageView img_actu_list;
            TextView txt_titre;
            TextView txt_date;
        }

        //===[CONSTRUCTOR]======================================================================
        public ActualitesArrayAdapter(Context context, int resource, List<Actu> objects) {
            super(context, resource, objects);
            mInflater = LayoutInflater.from(context);
            this.resource = resource;
            mPicasso = Picasso.with(context);
        }

        //===[OVERRIDE]=========================================================================
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            // A null convertView means no recycled row is available; a new row is inflated and its
            // child views are cached in a ViewHolder stored as the row's tag.
            if (null == view) {
                view = mInflater.inflate(resource, parent, false);
                holder = new ViewHolder();
                holder.img_actu_list = (ImageView) view.findViewById(R.id.img_liste);
                holder.txt_titre = (TextView) view.findViewById(R.id.txt_titre);
                holder.txt_date = (TextView) view.findViewById(R.id.txt_date);
                view.setTag(holder);
            } else {
                // A recycled row already carries its ViewHolder, so findViewById is skipped.
                holder = (ViewHolder) convertView.getTag();
            }
            Actu item = getItem(position);

            holder.txt_titre.setText(item.getActName());
            // Builds "from - till" when both dates exist, only the one present when one is missing
            // (no separator), and an empty string when neither exists.
            String sDate = "";
            if(item.getActFromDate() != null){
                sDate = DateUtils.getDateToString(item.getActFromDate(), "dd MMMM yyyy");
            }
            if(item.getActTillDate() != null){
                if(!TextUtils.isEmpty(sDate)){
                    sDate += " - ";
                }
                sDate += DateUtils.getDateToString(item.getActTillDate(), "dd MMMM yyyy");
            }
            holder.txt_date.setText(sDate);

            // A transparent placeholder shows while the image loads and no_photo shows if it
            // fails; loading into a recycled ImageView replaces any request still pending for it.
            mPicasso.load(item.getActImageUrlForList(getContext()))
                    .placeholder(R.color.elsalia_transparent)
                    .error(R.drawable.no_photo).
                    into(holder.img_actu_list);
            return view;
        }
    }

    /**
     * Static so it holds no reference to the fragment; it only keeps the context passed to the
     * loader.
     */
    private static class GetActusTask extends AsyncTaskLoader<List<Actu>> {

        private ActuDataSource actuDataSource;
        private Long idCen;

        public GetActusTask(Context context, Long idCen) {
            super(context);
            actuDataSource = new ActuDataSource(context);
            this.idCen = idCen;
        }

        @Override
        public List<Actu> loadInBackground() {

            // The data source is opened and closed around each query, so it holds no open
            // connection between loads.
            actuDataSource.open();
            List<Actu> lst = actuDataSource.getAllActus(idCen);
            actuDataSource.close();

            return lst;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // AsyncTaskLoader does not start a load on its own, so every start, including a return
            // to the started state, runs a fresh query with no cached result.
            forceLoad();
        }
    }

    /**
     * Non-static so it can reach the fragment's LoaderManager.
     */
    private class MyUpdateCentreBroadcastReceiver extends BaseUpdateCentreBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive while the fragment is not added to an activity; only then is
            // the loader skipped. Otherwise restartLoader drops the current loader and queries
            // again, and the new result reaches onLoadFinished.
            if (isAdded()) {
                getLoaderManager().restartLoader(LOADER_TASK_A, null, ActuListFragment.this);
            }
        }
    }
}
