/*
 * Home screen fragment that loads three sets of data for one centre through loaders: news items
 * shown in a looping pager with five paging dots, the latest opening message, and up to nine shop
 * images. Each loader is started on view creation, restarted on every resume and restarted again
 * whenever its matching local broadcast arrives, and each result lands in one branch of
 * onLoadFinished. News images are preloaded through a counting Picasso callback, and once every
 * item has reported, a Handler posts a runnable that advances the pager every TIMEOUT_SLIDER
 * milliseconds until a drag, a reload or detach cancels it. Broadcast receivers and the activity
 * callback are bound in onAttach and released in onDetach, where the Handler is also dropped.
 */
package com.elsalia.rivetoile.centre.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsalia.libs.views.CustomButtonWrapper;
import com.elsalia.rivetoile.centre.CentreApplication;
import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.activity.IMenuFragmentCallbacks;
import com.elsalia.rivetoile.centre.activity.MainActivity;
import com.elsalia.rivetoile.centre.activity.boutiques.BoutiqueDetailActivity;
import com.elsalia.rivetoile.centre.model.Actu;
import com.elsalia.rivetoile.centre.model.ActuDataSource;
import com.elsalia.rivetoile.centre.model.Boutique;
import com.elsalia.rivetoile.centre.model.BoutiqueDataSource;
import com.elsalia.rivetoile.centre.model.Ouverture;
import com.elsalia.rivetoile.centre.model.OuvertureDataSource;
import com.elsalia.rivetoile.centre.service.BaseUpdateCentreBroadcastReceiver;
import com.elsalia.rivetoile.centre.view.viewpager.LoopViewPager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both loader callbacks for all three loaders, told apart by id, and its own click
 * listener for the single go-to-shops button.
 */
public class HomeFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {
    public static final String ARG_PARAM_SECTION_NUMBER = "sectionNumber";

    /**
     * Loader ids: each picks a task in onCreateLoader, a branch in onLoadFinished and the receiver
     * that restarts it.
     */
    private static final int LOADER_TASK_A = 0;
    private static final int LOADER_TASK_B = 1;
    private static final int LOADER_TASK_C = 2;

    /**
     * Stores the section number in the arguments so onCreate can read it back; it is later passed
     * on to shop details and slider pages.
     */
    public static Fragment createFragment(int sectionNumber) {
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_SECTION_NUMBER, sectionNumber);
        Fragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each shop tile id enters the switch at its own case and falls through to ll_bout_1, adding
     * one per case, so ll_bout_3 runs three increments from -1 and gives index 2, and ll_bout_9
     * gives 8; an unknown id stays at -1.
     */
    private final View.OnClickListener mOnClickListBoutiquesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = -1;

            int idView = v.getId();
            switch (idView) {
                case R.id.ll_bout_9:
                    position++;
                case R.id.ll_bout_8:
                    position++;
                case R.id.ll_bout_7:
                    position++;
                case R.id.ll_bout_6:
                    position++;
                case R.id.ll_bout_5:
                    position++;
                case R.id.ll_bout_4:
                    position++;
                case R.id.ll_bout_3:
                    position++;
                case R.id.ll_bout_2:
                    position++;
                case R.id.ll_bout_1:
                    position++;
                    break;
            }

            // Only a matched tile opens a shop.
            if (position >= 0) {
                onListBoutiquesItemClick(position);
            }
        }
    };
    /**
     * Advances one page and wraps with a modulo: with 4 items on item 3, (3 + 1) % 4 gives 0. It
     * reposts itself only while there is a non-empty adapter and a Handler, so an empty list or a
     * detach ends the loop.
     */
    private final Runnable mRunnableLoopSlider = new Runnable() {
        @Override
        public void run() {
            if (mActuAdapter != null && mActuAdapter.getCount() > 0) {
                int newPos = (pager.getCurrentItem() + 1) % mActuAdapter.getCount();
                pager.setCurrentItem(newPos, true);
                if (mHandlerLoopSlider != null) {
                    mHandlerLoopSlider.postDelayed(mRunnableLoopSlider, TIMEOUT_SLIDER);
                }
            }
        }
    };
    /**
     * Success and error both count, so one failed image does not keep the slider from starting.
     */
    private final Callback mPreloadedImgActuCallback = new Callback() {
        @Override
        public void onSuccess() {
            mNbPreloadedImgActu++;
            autoloadIfComplete();
        }

        @Override
        public void onError() {
            mNbPreloadedImgActu++;
            autoloadIfComplete();
        }

        // Fires once the count reaches the number of news items; removing before posting leaves a
        // single pending slide instead of stacking loops.
        private void autoloadIfComplete() {
            if (mNbPreloadedImgActu >= mNbTotalImgActu) {
                if (mHandlerLoopSlider != null) {
                    mHandlerLoopSlider.removeCallbacks(mRunnableLoopSlider);
                    mHandlerLoopSlider.postDelayed(mRunnableLoopSlider, TIMEOUT_SLIDER);
                }
            }
        }
    };
    /**
     * Stays 0 when the fragment was created without arguments.
     */
    private int mSectionNumber = 0;

    /* callback */
    private IMenuFragmentCallbacks iMenuFragmentCallbacks = null;

    /* UpdateCentreTask */
    private MyUpdateCentreTaskABroadcastReceiver myUpdateCentreTaskABroadcastReceiver = null;
    /**
     * Each receiver field is non-null only while registered: onAttach creates one only when null
     * and onDetach unregisters and clears it, so a second attach cannot register twice.
     */
    private MyUpdateCentreTaskBBroadcastReceiver myUpdateCentreTaskBBroadcastReceiver = null;
    private MyUpdateCentreTaskCBroadcastReceiver myUpdateCentreTaskCBroadcastReceiver = null;

    /* UI Reference */
    private LoopViewPager pager;
    /**
     * Null when there are no news items; the slider runnable checks this before moving the pager.
     */
    private PagerAdapter mActuAdapter;
    /**
     * Five indicator views, so only pager positions 0 to 4 can ever be shown as active.
     */
    private View[] lst_chk_paging;
    /**
     * Layout view whose measured height is copied onto the pager.
     */
    private View item_pager_helper;

    private View ll_ouverture;
    private TextView txt_titre;
    private TextView txt_sous_titre;
    private TextView txt_nb_boutiques;
    /**
     * Image views of the nine shop tiles, indexed the same way as the tile click positions.
     */
    private ImageView[] lst_img_bout;

    /* data */
    private List<Actu> mLstActus;
    private Ouverture mLastOuverture;
    private List<Boutique> mLstBoutiques;

    /**
     * Blocks a second navigation while one is starting; cleared in onResume when the fragment is
     * visible again.
     */
    private boolean mIsOpeningChildActivity = false;
    private Picasso mPicasso;

    /**
     * Last height given to the pager; setting layout params requests another layout, so comparing
     * against it keeps the listener from reapplying on every pass.
     */
    private int lastHeightPager = 0;
    /**
     * Set to null in onDetach; the runnable, the preload callback and the drag listener check for
     * null before using it.
     */
    private Handler mHandlerLoopSlider;
    /**
     * Number of preload reports expected, one per news item, and the number received so far.
     */
    private int mNbTotalImgActu = 0;
    private int mNbPreloadedImgActu = 0;

    /**
     * A Handler built with no Looper binds to the thread constructing the fragment, normally the
     * main thread, so slides run there.
     */
    public HomeFragment() {
        mHandlerLoopSlider = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSectionNumber = getArguments().getInt(ARG_PARAM_SECTION_NUMBER);
        }

        // Lists are created once and refilled with clear and addAll; ActuAdapter reads mLstActus
        // directly, so it sees every refill.
        mLstActus = new ArrayList<Actu>();
        mLastOuverture = null;
        mLstBoutiques = new ArrayList<Boutique>();

        mActuAdapter = null;
        // Sizes match the five paging dots and nine shop tiles looked up in onCreateView.
        lst_chk_paging = new View[5];
        lst_img_bout = new ImageView[9];

        // One Picasso instance serves both the news preloads and the shop tile images.
        mPicasso = Picasso.with(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        this.item_pager_helper = rootView.findViewById(R.id.item_pager_helper);

        this.pager = (LoopViewPager) rootView.findViewById(R.id.pager);
        this.ll_ouverture = rootView.findViewById(R.id.ll_ouverture);
        this.txt_titre = (TextView) this.ll_ouverture.findViewById(R.id.txt_titre);
        this.txt_sous_titre = (TextView) this.ll_ouverture.findViewById(R.id.txt_sous_titre);
        this.txt_nb_boutiques = (TextView) rootView.findViewById(R.id.txt_nb_boutiques);

        // 5 paging indicators
        this.lst_chk_paging[0] = rootView.findViewById(R.id.chk_paging_item0);
        this.lst_chk_paging[1] = rootView.findViewById(R.id.chk_paging_item1);
        this.lst_chk_paging[2] = rootView.findViewById(R.id.chk_paging_item2);
        this.lst_chk_paging[3] = rootView.findViewById(R.id.chk_paging_item3);
        this.lst_chk_paging[4] = rootView.findViewById(R.id.chk_paging_item4);

        pager.setBoundaryCaching(true);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Resets every dot, then highlights the selected one; a position outside 0 to 4
                // leaves all dots inactive.
                for (View v : lst_chk_paging) {
                    v.setBackgroundResource(R.drawable.paging_inactive);
                }
                if (position >=0 && position < lst_chk_paging.length) {
                    lst_chk_paging[position].setBackgroundResource(R.drawable.paging_active);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A manual drag cancels the pending auto-slide; it only starts again after the
                // next news load finishes its preloading.
                if (ViewPager.SCROLL_STATE_DRAGGING == state) {
                    if (mHandlerLoopSlider != null) {
                        mHandlerLoopSlider.removeCallbacks(mRunnableLoopSlider);
                    }
                }
            }
        });
        // Null on first creation because no news result has arrived yet.
        pager.setAdapter(mActuAdapter);
        this.item_pager_helper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = item_pager_helper.getHeight();
                if (lastHeightPager != height) {
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    pager.setLayoutParams(rlp);

                    lastHeightPager = height;
                }
            }
        });

        // 9 boutiques
        View itemView = rootView.findViewById(R.id.ll_bout_1);
        // Every tile gets the same listener, which turns the tile id into a list position.
        CustomButtonWrapper.createCustomButton(itemView, mOnClickListBoutiquesListener, true, R.drawable.custom_button_ripple_white_bg);
        this.lst_img_bout[0] = (ImageView) itemView.findViewById(R.id.img_liste);

        itemView = rootView.findViewById(R.id.ll_bout_2);
        CustomButtonWrapper.createCustomButton(itemView, mOnClickListBoutiquesListener, true, R.drawable.custom_button_ripple_white_bg);
        this.lst_img_bout[1] = (ImageView) itemView.findViewById(R.id.img_liste);

        itemView = rootView.findViewById(R.id.ll_bout_3);
        CustomButtonWrapper.createCustomButton(itemView, mOnClickListBoutiquesListener, true, R.drawable.custom_button_ripple_white_bg);
        this.lst_img_bout[2] = (ImageView) itemView.findViewById(R.id.img_liste);

        itemView = rootView.findViewById(R.id.ll_bout_4);
        CustomButtonWrapper.createCustomButton(itemView, mOnClickListBoutiquesListener, true, R.drawable.custom_button_ripple_white_bg);
        this.lst_img_bout[3] = (ImageView) itemView.findViewById(R.id.img_liste);

        itemView = rootView.findViewById(R.id.ll_bout_5);
        CustomButtonWrapper.createCustomButton(itemView, mOnClickListBoutiquesListener, true, R.drawable.custom_button_ripple_white_bg);
        this.lst_img_bout[4] = (ImageView) itemView.findViewById(R.id.img_liste);

        itemView = rootView.findViewById(R.id.ll_bout_6);
        CustomButtonWrapper.createCustomButton(itemView, mOnClickListBoutiquesListener, true, R.drawable.custom_button_ripple_white_bg);
        this.lst_img_bout[5] = (ImageView) itemView.findViewById(R.id.img_liste);

        itemView = rootView.findViewById(R.id.ll_bout_7);
        CustomButtonWrapper.createCustomButton(itemView, mOnClickListBoutiquesListener, true, R.drawable.custom_button_ripple_white_bg);
        this.lst_img_bout[6] = (ImageView) itemView.findViewById(R.id.img_liste);

        itemView = rootView.findViewById(R.id.ll_bout_8);
        CustomButtonWrapper.createCustomButton(itemView, mOnClickListBoutiquesListener, true, R.drawable.custom_button_ripple_white_bg);
        this.lst_img_bout[7] = (ImageView) itemView.findViewById(R.id.img_liste);

        itemView = rootView.findViewById(R.id.ll_bout_9);
        CustomButtonWrapper.createCustomButton(itemView, mOnClickListBoutiquesListener, true, R.drawable.custom_button_ripple_white_bg);
        this.lst_img_bout[8] = (ImageView) itemView.findViewById(R.id.img_liste);

        // Routed to this fragment's onClick.
        rootView.findViewById(R.id.cmd_go_bout).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The callback is set in onAttach, which runs before the view exists, so it is normally
        // present here.
        if (this.iMenuFragmentCallbacks != null) {
            this.iMenuFragmentCallbacks.setActionBar_Title(getString(R.string.app_name));
        }

        // The shop count comes from an integer resource, not from the loaded shop list.
        this.txt_nb_boutiques.setText(getString(R.string.activity_home_txt_nb_boutiques, getResources().getInteger(R.integer.app_nb_boutiques)));

        // initLoader reuses a loader already kept for the id; onResume then restarts all three, so
        // data is queried again on each resume.
        getLoaderManager().initLoader(LOADER_TASK_A, null, this);
        getLoaderManager().initLoader(LOADER_TASK_B, null, this);
        getLoaderManager().initLoader(LOADER_TASK_C, null, this);

        CentreApplication.sendScreenViewToTrackerIfPossible(CentreApplication.APP_TRACKER_ECRAN_ACCUEIL);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host activity does not implement
        // IMenuFragmentCallbacks.
        this.iMenuFragmentCallbacks = (IMenuFragmentCallbacks) activity;

        // Each receiver listens for one update action and restarts only its own loader.
        if (this.myUpdateCentreTaskABroadcastReceiver == null) {
            this.myUpdateCentreTaskABroadcastReceiver = new MyUpdateCentreTaskABroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_ACTU);
            LocalBroadcastManager.getInstance(activity).registerReceiver(myUpdateCentreTaskABroadcastReceiver, intentFilter);
        }

        if (this.myUpdateCentreTaskBBroadcastReceiver == null) {
            this.myUpdateCentreTaskBBroadcastReceiver = new MyUpdateCentreTaskBBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_OUVERTURE);
            LocalBroadcastManager.getInstance(activity).registerReceiver(myUpdateCentreTaskBBroadcastReceiver, intentFilter);
        }

        if (this.myUpdateCentreTaskCBroadcastReceiver == null) {
            this.myUpdateCentreTaskCBroadcastReceiver = new MyUpdateCentreTaskCBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_BOUTIQUE);
            LocalBroadcastManager.getInstance(activity).registerReceiver(myUpdateCentreTaskCBroadcastReceiver, intentFilter);
        }

        // Clears any slide still pending from an earlier attachment.
        if (mHandlerLoopSlider != null) {
            mHandlerLoopSlider.removeCallbacks(mRunnableLoopSlider);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (this.myUpdateCentreTaskABroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.myUpdateCentreTaskABroadcastReceiver);
            this.myUpdateCentreTaskABroadcastReceiver = null;
        }

        if (this.myUpdateCentreTaskBBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.myUpdateCentreTaskBBroadcastReceiver);
            this.myUpdateCentreTaskBBroadcastReceiver = null;
        }

        if (this.myUpdateCentreTaskCBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.myUpdateCentreTaskCBroadcastReceiver);
            this.myUpdateCentreTaskCBroadcastReceiver = null;
        }

        this.iMenuFragmentCallbacks = null;

        // The slider stops with the fragment: no runnable or image callback moves a pager that is gone.
        mHandlerLoopSlider.removeCallbacks(mRunnableLoopSlider);
        mHandlerLoopSlider = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from a child activity re-enables tile and button navigation.
        this.mIsOpeningChildActivity = false;

        // restartLoader discards the current loader and runs a fresh query for each data set.
        getLoaderManager().restartLoader(LOADER_TASK_A, null, this);
        getLoaderManager().restartLoader(LOADER_TASK_B, null, this);
        getLoaderManager().restartLoader(LOADER_TASK_C, null, this);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        Loader<Object> loader = null;
        Context context = getActivity();
        // The centre id from resources is the only query parameter given to all three tasks.
        Long idCen = Long.valueOf(getResources().getInteger(R.integer.app_center_id));

        // An unknown id leaves the loader null.
        switch (id) {
            case LOADER_TASK_A:
                loader = new GetLstActuTasks(context, idCen);
                break;
            case LOADER_TASK_B:
                loader = new GetLastOuvertureTasks(context, idCen);
                break;
            case LOADER_TASK_C:
                loader = new GetLstBoutiqueTasks(context, idCen);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        int idLoader = loader.getId();
        Context context = getActivity();

        // A null news result leaves the previous list, pager and dots untouched.
        if (idLoader == LOADER_TASK_A) {
            List<Actu> resultA = (List<Actu>) data;
            if (resultA != null) {
                mLstActus.clear();
                mLstActus.addAll(resultA);

                if (!mLstActus.isEmpty()) {
                    // A new adapter each time makes the pager rebuild its pages; an empty list
                    // sets the adapter to null, which also stops the slider runnable.
                    mActuAdapter = new ActuAdapter(getChildFragmentManager());
                } else {
                    mActuAdapter = null;
                }
                pager.setAdapter(mActuAdapter);
                // Called after the adapter is set, so the slider restarts against the new page
                // count.
                preloadAndAutoslideActus(context);
                for (View v : lst_chk_paging) {
                    v.setBackgroundResource(R.drawable.paging_inactive);
                }
                // A fresh list always shows its first page, so the first dot is lit.
                if (!mLstActus.isEmpty()) {
                    lst_chk_paging[0].setBackgroundResource(R.drawable.paging_active);

                }
            }

        } else if (idLoader == LOADER_TASK_B) {
            // A null result is kept and makes the opening block hidden.
            mLastOuverture = (Ouverture) data;
            displayLastOuvertureDatas();

        } else if (idLoader == LOADER_TASK_C) {
            // The task always returns a Pair; only its list is used here, and a null list keeps
            // the current tiles.
            Pair<List<Boutique>, Integer> resultC = (Pair<List<Boutique>, Integer>) data;
            if (resultC.first != null) {
                mLstBoutiques.clear();
                mLstBoutiques.addAll(resultC.first);
                notifyDataSetBoutiquesChanged();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        // NOP
    }

    /**
     * Cancels the running loop, resets the counters and requests every news image; the loop
     * restarts when the last report arrives. With 3 items, one without an image, that one counts
     * at once and the slider starts after the other two report. An empty list expects 0 reports
     * but produces none, so no loop is posted.
     */
    private void preloadAndAutoslideActus(Context context) {
        // Remove slider loop from Handler
        mHandlerLoopSlider.removeCallbacks(mRunnableLoopSlider);

        // Preload Actus Images
        mNbPreloadedImgActu = 0;
        mNbTotalImgActu = mLstActus.size();
        for (Actu actu : mLstActus) {
            if (!TextUtils.isEmpty(actu.getActImage())) {
                // fetch downloads into Picasso's cache without a target, so slider pages can
                // display the image without waiting.
                mPicasso.load(actu.getActImageUrlForDetail(context)).fetch(mPreloadedImgActuCallback);
            } else {
                // An actu without image has nothing to fetch: it counts as preloaded.
                mPreloadedImgActuCallback.onSuccess();
            }
        }
    }

    /**
     * Positions past the loaded list, as when fewer than nine shops exist, are ignored; the flag
     * keeps a double tap from opening two detail screens.
     */
    public void onListBoutiquesItemClick(int position) {
        if (position < this.mLstBoutiques.size()) {
            if (!mIsOpeningChildActivity) {
                this.mIsOpeningChildActivity = true;

                Boutique item = mLstBoutiques.get(position);
                BoutiqueDetailActivity.startActivity(this, mSectionNumber, item.getBouId(), item);
                // Must follow starting the activity to replace its default transition.
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }

    /**
     * Only the go-to-shops button is handled; other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        int idView = v.getId();

        switch (idView) {
            case R.id.cmd_go_bout:
                cmd_go_bout_onClick(v);
                break;
        }
    }

    /**
     * Shares the navigation flag with the tiles, so only one of them can start navigating until
     * the next resume.
     */
    private void cmd_go_bout_onClick(View v) {
        if (!mIsOpeningChildActivity) {
            this.mIsOpeningChildActivity = true;

            MainActivity.restartActivity(v.getContext(), R.id.ll_menu_bout);
        }
    }

    /**
     * Shows the opening block with both texts when a record exists and hides it otherwise.
     */
    private void displayLastOuvertureDatas() {
        if (this.mLastOuverture != null) {
            this.txt_titre.setText(this.mLastOuverture.getOuvTexte1());
            this.txt_sous_titre.setText(this.mLastOuverture.getOuvTexte2());
            this.ll_ouverture.setVisibility(View.VISIBLE);
        } else {
            this.ll_ouverture.setVisibility(View.GONE);
        }
    }

    /**
     * Loads images into min(9, list size) tiles: with 6 shops, tiles 0 to 5 are filled and tiles 6
     * to 8 keep whatever they showed before. The placeholder shows while loading and also when
     * loading fails.
     */
    private void notifyDataSetBoutiquesChanged() {
        Context context = getActivity();
        int pos, max, max_bdd;
        ImageView img_liste;
        Boutique item;

        max_bdd = this.mLstBoutiques.size();

        pos = 0;
        max = this.lst_img_bout.length;
        while (pos < max && pos < max_bdd) {
            img_liste = this.lst_img_bout[pos];
            item = this.mLstBoutiques.get(pos);

            if (img_liste != null && item != null) {
                mPicasso.load(item.getBouShopImageUrlForList(context))
                        .placeholder(R.drawable.no_photo_list)
                        .error(R.drawable.no_photo_list)
                        .into(img_liste);
            }

            pos++;
        }
    }

    /**
     * Opens the news data source, queries it for the centre with the fixed argument "5", closes it
     * and returns the list, all on the loader's background thread.
     */
    private static class GetLstActuTasks extends AsyncTaskLoader<Object> {
        private ActuDataSource actuDataSource;
        private Long idCen;

        public GetLstActuTasks(Context context, Long idCen) {
            super(context);
            this.actuDataSource = new ActuDataSource(context);
            this.idCen = idCen;
        }

        @Override
        public Object loadInBackground() {
            this.actuDataSource.open();

            List<Actu> result = this.actuDataSource.getAllActus(idCen, "5");

            this.actuDataSource.close();

            return result;
        }

        /**
         * Forces a new load every time the loader starts; no result is cached between starts.
         */
        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            onForceLoad();
        }
    }

    /**
     * Same open, query, close pattern, returning the latest opening record or whatever the data
     * source returns when there is none.
     */
    private static class GetLastOuvertureTasks extends AsyncTaskLoader<Object> {
        private OuvertureDataSource ouvertureDataSource;
        private Long idCen;

        public GetLastOuvertureTasks(Context context, Long idCen) {
            super(context);
            this.ouvertureDataSource = new OuvertureDataSource(context);
            this.idCen = idCen;
        }

        @Override
        public Object loadInBackground() {
            this.ouvertureDataSource.open();

            Ouverture result = this.ouvertureDataSource.getLastOuverture(idCen);

            this.ouvertureDataSource.close();

            return result;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            onForceLoad();
        }
    }

    /**
     * Returns the home shop list paired with a fixed count of 80, which onLoadFinished does not
     * read.
     */
    private static class GetLstBoutiqueTasks extends AsyncTaskLoader<Object> {
        private BoutiqueDataSource boutiqueDataSource;
        private Long idCen;

        public GetLstBoutiqueTasks(Context context, Long idCen) {
            super(context);
            this.boutiqueDataSource = new BoutiqueDataSource(context);
            this.idCen = idCen;
        }

        @Override
        public Object loadInBackground() {
            this.boutiqueDataSource.open();

            List<Boutique> result = this.boutiqueDataSource.getAllBoutiquesForHome(idCen);
            int nbAllResult = 80;

            this.boutiqueDataSource.close();

            Pair<List<Boutique>, Integer> resultFinal = new Pair<List<Boutique>, Integer>(result, nbAllResult);

            return resultFinal;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            onForceLoad();
        }
    }

    /**
     * Each receiver restarts its loader only while the fragment is added, since getLoaderManager
     * needs an attached fragment.
     */
    private class MyUpdateCentreTaskABroadcastReceiver extends BaseUpdateCentreBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                getLoaderManager().restartLoader(LOADER_TASK_A, null, HomeFragment.this);
            }
        }
    }

    private class MyUpdateCentreTaskBBroadcastReceiver extends BaseUpdateCentreBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                getLoaderManager().restartLoader(LOADER_TASK_B, null, HomeFragment.this);
            }
        }
    }

    private class MyUpdateCentreTaskCBroadcastReceiver extends BaseUpdateCentreBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                getLoaderManager().restartLoader(LOADER_TASK_C, null, HomeFragment.this);
            }
        }
    }

    /**
     * Builds one slider page per news item; positions from LoopViewPager are first mapped back
     * into the list through toRealPosition.
     */
    private class ActuAdapter extends FragmentStatePagerAdapter {

        public ActuAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            position = LoopViewPager.toRealPosition(position, getCount());
            return HomeSliderItemFragment.createFragment(mSectionNumber, mLstActus.get(position));
        }

        @Override
        public int getCount() {
            // Read live from mLstActus, so the count changes as soon as the list is refilled.
            return mLstActus.size();
        }
    }

    /**
     * Delay in milliseconds between automatic slides, used by both the preload callback and the
     * runnable.
     */
    private static final int TIMEOUT_SLIDER = 4000;

}
