/*
 * Hosts a two-tab pager of shop lists and owns the favourites filter flag that every tab follows.
 * The pager adapter stores each child it instantiates in a two-slot array and makes this fragment
 * the child's click listener. The menu toggle, page selection and the shop-update broadcast all
 * walk that array and call notifyDataSetChanged; only the broadcast forces a reload. A child's
 * item click comes back through onListItemClick, which opens the detail activity once until this
 * fragment resumes again.
 */
package com.elsalia.rivetoile.centre.activity.boutiques;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.elsalia.rivetoile.centre.CentreApplication;
import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.activity.IMenuFragmentCallbacks;
import com.elsalia.rivetoile.centre.model.Boutique;
import com.elsalia.rivetoile.centre.service.BaseUpdateCentreBroadcastReceiver;
import com.elsalia.rivetoile.centre.service.UpdateCentreIntentService;
import com.astuetz.PagerSlidingTabStrip;

public class BoutiqueListMainFragment extends Fragment
				implements ViewPager.OnPageChangeListener,
				IBoutiqueParentFragmentInteractionListener
{
	/**
	 * The argument to fill the section number
	 */
	public static final String ARG_PARAM_SECTION_NUMBER = "sectionNumber";

	/**
	 * The argument to fill the favourites filter state
	 */
	public static final String ARG_PARAM_IS_FILTRED = "isFiltred";

	private static final int LOADER_TASK_A = 0;

	private int mSectionNumber = 0;
	/**
	 * The favourites filter is never read from the arguments (createFragment only puts the section
	 * number), so it starts false and survives only through saved state.
	 */
	private boolean mIsFiltred = false;


	private ViewPager mViewPager;
	private BoutiquesPagerAdapter mBoutiquesPagerAdapter;
	private MenuItem menuItemFiltreFavoris;

	private IMenuFragmentCallbacks iMenuFragmentCallbacks = null;

	private MyUpdateCentreBroadcastReceiver mMyUpdateCentreBroadcastReceiver = null;

	/**
	 * One slot per pager position, sized to match the two titles. A slot stays null until its tab
	 * is instantiated, so every reader skips null entries.
	 */
	private IBoutiqueListFragmentInteractionListener[] iBoutiqueListFragments =
			new IBoutiqueListFragmentInteractionListener[2];

	/**
	 * Set by the first click and cleared in onResume, so extra clicks made before the user comes
	 * back from the detail screen are ignored.
	 */
	private boolean mIsOpeningChildActivity = false;

	/**
	 * Returns a new instance of this fragment for the given section
	 * number.
	 */
	public static Fragment createFragment(int sectionNumber)
	{
		Bundle arguments = new Bundle();
		arguments.putInt(ARG_PARAM_SECTION_NUMBER, sectionNumber);

		Fragment fragment = new BoutiqueListMainFragment();
		fragment.setArguments(arguments);

		return fragment;
	}

	public BoutiqueListMainFragment()
	{
		// Constructeur obligatoire
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Without this, onCreateOptionsMenu is never called and the favourites toggle never
		// appears.
		setHasOptionsMenu(true);

		if (getArguments() != null)
			mSectionNumber = getArguments().getInt(ARG_PARAM_SECTION_NUMBER);
		if (savedInstanceState != null)
			mIsFiltred = savedInstanceState.getBoolean(ARG_PARAM_IS_FILTRED);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_boutique_list_main, container, false);

		// The child fragment manager nests the tab fragments inside this fragment, so they are
		// saved and restored along with it.
		mBoutiquesPagerAdapter = new BoutiquesPagerAdapter(getChildFragmentManager());

		mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
		mViewPager.setAdapter(mBoutiquesPagerAdapter);

		// Give the PagerSlidingTabStrip the ViewPager
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);

		// Attach the view pager to the tab strip
		tabs.setViewPager(mViewPager);// (appel de setOnPageChangeListener() nécessaire!!!)
		// The strip installs itself as the pager's listener and forwards events. Registering here
		// on the strip is what makes onPageSelected run.
		tabs.setOnPageChangeListener(this);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// The callbacks are set in onAttach, which runs before this method; the null check only
		// protects against a detached state.
		if (iMenuFragmentCallbacks != null)
			iMenuFragmentCallbacks.setActionBar_Title(getString(R.string.title_section_bout));

		// Starts an update of the shop images each time the view is built.
		UpdateCentreIntentService.startActionOnUpdateBoutiqueImages(view.getContext());

		// Suivi de l'affichage de l'écran
        CentreApplication.sendScreenViewToTrackerIfPossible(CentreApplication.APP_TRACKER_LISTE_BOUTIQUES);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean(ARG_PARAM_IS_FILTRED, mIsFiltred);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The null check prevents a second registration if onAttach runs again before onDetach.
		if (mMyUpdateCentreBroadcastReceiver == null) {
			mMyUpdateCentreBroadcastReceiver = new BoutiqueListMainFragment.MyUpdateCentreBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BaseUpdateCentreBroadcastReceiver.ACTION_UPDATE_BOUTIQUE);
			// Only ACTION_UPDATE_BOUTIQUE broadcasts sent through the local manager reach the
			// receiver.
			LocalBroadcastManager.getInstance(activity).registerReceiver(mMyUpdateCentreBroadcastReceiver, intentFilter);
		}

		// The cast throws ClassCastException if the host activity does not implement
		// IMenuFragmentCallbacks.
		iMenuFragmentCallbacks = (IMenuFragmentCallbacks)activity;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		if (mMyUpdateCentreBroadcastReceiver != null)
		{
			// The field is cleared so that the next onAttach registers a new receiver.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMyUpdateCentreBroadcastReceiver);
			mMyUpdateCentreBroadcastReceiver = null;
		}
		iMenuFragmentCallbacks = null;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mIsOpeningChildActivity = false;
	}

	@Override
	public void onListItemClick(Boutique item)
	{
		// Empêche d'ouvrir plusieurs fois le détail sur des clics répétés
		if (!mIsOpeningChildActivity)
		{
			mIsOpeningChildActivity = true;

			// The section number, the shop id and the shop itself are all handed to the detail
			// screen.
			BoutiqueDetailActivity.startActivity(this, mSectionNumber, item.getBouId(), item);

			// Transition personnalisée vers l'activité de détail
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_boutique_list, menu);
		super.onCreateOptionsMenu(menu, inflater);

		menuItemFiltreFavoris = menu.findItem(R.id.action_boutique_filtre_favoris);

		displayCmdFavoris();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		int id = item.getItemId();

		if (id == R.id.action_boutique_filtre_favoris) {
			// Flips the filter, refreshes the icon, then notifies each tab that exists. With
			// forceReload false, a tab reloads only when its own filter differs from the new
			// value.
			mIsFiltred = !mIsFiltred;
			displayCmdFavoris();
			for (IBoutiqueListFragmentInteractionListener fragment : iBoutiqueListFragments) {
				if (fragment!=null)
					fragment.notifyDataSetChanged(mIsFiltred, false);
			}
		}
		else
			result = super.onOptionsItemSelected(item);

		return result;
	}

	private void displayCmdFavoris()
	{
		if (menuItemFiltreFavoris != null)
		{
			{
				// The checked state is set only if the menu declares the item checkable. The icon
				// is tinted with the theme colour when filtering and left untinted otherwise.
				if (menuItemFiltreFavoris.isCheckable())
					menuItemFiltreFavoris.setChecked(mIsFiltred);
				if (mIsFiltred)
				{
					Drawable iconEn = getResources().getDrawable(R.drawable.filtre);
					iconEn.setColorFilter(getResources().getColor(R.color.custom_theme_color), PorterDuff.Mode.MULTIPLY);
					menuItemFiltreFavoris.setIcon(iconEn);
				}
				else
				{
					Drawable iconEn = getResources().getDrawable(R.drawable.filtre);
					iconEn.clearColorFilter();
					menuItemFiltreFavoris.setIcon(iconEn);
				}
			}
		}

	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Nothing to do

	}

	@Override
	public void onPageSelected(int position) {
		// Sends the current filter to the tab that just came into view. A child that restored its
		// flag from saved state may disagree, and it reloads only if it does. Positions are only 0
		// or 1, matching the array size.
		IBoutiqueListFragmentInteractionListener fragment = iBoutiqueListFragments[position];
		if (fragment!=null)
			fragment.notifyDataSetChanged(mIsFiltred, false);
	}

	// Reçoit la notification de mise à jour des boutiques
	private class MyUpdateCentreBroadcastReceiver extends BaseUpdateCentreBroadcastReceiver
	{
		public MyUpdateCentreBroadcastReceiver()
		{
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A broadcast can arrive while the fragment is not added. In that case the update is
			// ignored.
			if (isAdded())
			{

				// Re-exécuter les traitements pour mettre à jour l'affichage des fragments
				// des onglets
				for (IBoutiqueListFragmentInteractionListener fragment : iBoutiqueListFragments)
				{
					if (fragment != null)
						fragment.notifyDataSetChanged(mIsFiltred, true);
				}
			}
		}

	}
	// =========================================================================
	// CLASSES COMPLEMENTAIRES
	// =========================================================================

	public class BoutiquesPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * The tab order here must match the position checks in getItem, and the count must match
		 * the size of iBoutiqueListFragments.
		 */
		private String titles[] = { "par logo", "par nom" };

		public BoutiquesPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment result = null;
			// TODO: Trouver une autre façon pour éviter un tel code si un jour, on change l'ordre des tabs!
			if (position == 0)
				result = BoutiqueGridFragment.createFragment(mSectionNumber, mIsFiltred);
			else if (position == 1)
				result = BoutiqueListFragment.createFragment(mSectionNumber, mIsFiltred);

			// getItem runs only when the adapter builds a new fragment; instantiateItem fills the
			// slot for restored fragments too.
			iBoutiqueListFragments[position] = (IBoutiqueListFragmentInteractionListener)result;
			return result;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// For fragments restored from saved state, super returns the existing fragment without
			// calling getItem. The click listener is a plain field that is not restored, so it is
			// set again here on every instantiation.
			Fragment result = (Fragment) super.instantiateItem(container, position);

			if (result instanceof IBoutiqueListFragmentInteractionListener) {
				((IBoutiqueListFragmentInteractionListener)result).setOnBoutiqueSelectFragmentInteractionListener(BoutiqueListMainFragment.this);
				iBoutiqueListFragments[position] = (IBoutiqueListFragmentInteractionListener)result;
			}

			return result;
		}

		@Override
		public int getCount()
		{
			// Always 2. If this changes, the listener array and getItem must change with it.
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return titles[position];
		}

	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		// Nothing to do
	}
}
