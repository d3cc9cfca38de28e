/*
 * Shows one news item as a page of the home slider. createFragment packs a section number and the
 * item into the fragment arguments, and onCreate reads them back. onCreateView inflates the title
 * and picture views, and onViewCreated fills them only when an item is present. A tap anywhere on
 * the page opens the item's detail activity. A flag set on the first tap and cleared in onResume
 * makes repeated taps before the detail screen appears launch just one activity.
 */
package com.elsalia.rivetoile.centre.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.activity.actus.ActuDetailActivity;
import com.elsalia.rivetoile.centre.model.Actu;
import com.squareup.picasso.Picasso;

public class HomeSliderItemFragment extends Fragment {

    /**
     * The fragment argument holding the displayed news item.
     */
    private static final String ARG_PARAM_ITEM = "item";

    /**
     * Passed on to the detail activity when the page is tapped; it stays 0 when no arguments were
     * set.
     */
    private int mSectionNumber;

    private Actu mItem;

    private TextView txt_titre;
    private ImageView img_liste;

    private Picasso mPicasso;

    /**
     * Kept as a field so that each rebuilt view in onCreateView gets the same listener on its
     * root.
     */
    private final View.OnClickListener mOnClickListActusListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onListActusItemClick();
        }
    };

    /**
     * Set on the first accepted tap and cleared in onResume; while it is true, further taps do
     * nothing, so a double tap opens the detail screen once.
     */
    private boolean mIsOpeningChildActivity = false;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static Fragment createFragment(int sectionNumber, Actu item) {
        Bundle args = new Bundle();
        // This literal key must match the one read in onCreate, because the two are not shared
        // through a constant.
        args.putInt("sectionNumber", sectionNumber);

        //item
        args.putSerializable(ARG_PARAM_ITEM, item);

        Fragment fragment = new HomeSliderItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public HomeSliderItemFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSectionNumber = getArguments().getInt("sectionNumber");

            mItem = (Actu) getArguments().getSerializable(ARG_PARAM_ITEM);
        }

        // Obtained here so it is ready before onViewCreated calls displayData.
        mPicasso = Picasso.with(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_slider_item, container, false);

        txt_titre = (TextView) rootView.findViewById(R.id.txt_titre);
        img_liste = (ImageView) rootView.findViewById(R.id.img_liste);

        rootView.setOnClickListener(mOnClickListActusListener);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();

        // Without an item, the title and picture keep whatever the layout defines.
        if (mItem != null) {
            displayData(context);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Release the lock when coming back from the child activity
        mIsOpeningChildActivity = false;
    }

    private void displayData(Context context) {
        txt_titre.setText(mItem.getActName());
        // While the picture loads, a transparent placeholder shows, and no_photo replaces it if
        // the load fails.
        mPicasso.load(mItem.getActImageUrlForList(context))
                .placeholder(R.drawable.img_empty_transparent)//TODO remplacer img_empty par image de placeHolder
                .error(R.drawable.no_photo)
                .into(img_liste);
    }

    private void onListActusItemClick() {
        // A page built without a news item opens nothing.
        if (!mIsOpeningChildActivity && mItem != null) {
            mIsOpeningChildActivity = true;

            ActuDetailActivity.startActivity(this, mSectionNumber, mItem.getActId(), mItem);
            // Applies the slide transition to the activity just started.
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
