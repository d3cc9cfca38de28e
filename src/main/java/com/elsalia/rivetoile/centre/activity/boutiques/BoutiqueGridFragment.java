/*
 * Shows a grid of shop logos for the centre whose id is stored in the app_center_id resource. The
 * shops are read from the local database on a background loader. They are bound through an
 * ArrayAdapter that loads each logo with Picasso. A filter flag, taken from the creation arguments
 * or from saved state, decides whether only favourites are read. notifyDataSetChanged restarts the
 * loader when the flag changes or when a reload is forced. A click on a logo passes its shop to
 * the parent listener, and clicks are dropped while no listener is set.
 */
package com.elsalia.rivetoile.centre.activity.boutiques;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.model.Boutique;
import com.elsalia.rivetoile.centre.model.BoutiqueDataSource;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Onglet "par logo" : les logos des boutiques publiées (les favorites seules si filtré).
 * Pour utiliser cette classe, passer par la création de fragment.
 * @see BoutiqueGridFragment#createFragment(int, boolean)
 */
public class BoutiqueGridFragment extends Fragment
	implements LoaderManager.LoaderCallbacks<List<Boutique>>,
	IBoutiqueListFragmentInteractionListener
{
	/**
	 * Only one loader is used. Restarting it with this id replaces the load in progress.
	 */
	private static final int LOADER_TASK_A = 0;

	private static final String PARAM_SECTION_NUMBER = "sectionNumber";
	/**
	 * The same key is used for the creation argument and for the saved state.
	 */
	private static final String PARAM_IS_FILTRED = "isFiltred";

	/**
	 * onCreateLoader reads this flag each time a loader is created, so it must be updated before
	 * restartLoader is called.
	 */
	private boolean mIsFiltred = false;
	private BoutiquesGridAdapter mAdapter;
	private View ll_empty;
	/**
	 * Null until the parent sets it, and clicks are ignored until then.
	 */
	private IBoutiqueParentFragmentInteractionListener onBoutiqueSelectFragmentInteractionListener;

	/**
	 * @param sectionNumber Le N° de l'onglet
	 * @param isFiltred true si l'on souhaite ne récupérer que les favoris
	 * @return Fragment construit
	 */
	public static Fragment createFragment(int sectionNumber, boolean isFiltred)
	{
		// Arguments in a Bundle survive re-creation of the fragment by the system, which is why
		// the factory stores both values there.
		Bundle arguments = new Bundle();
		arguments.putInt(PARAM_SECTION_NUMBER, sectionNumber);
		arguments.putBoolean(PARAM_IS_FILTRED, isFiltred);
		Fragment fragment = new BoutiqueGridFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void setOnBoutiqueSelectFragmentInteractionListener(IBoutiqueParentFragmentInteractionListener listener)
	{
		this.onBoutiqueSelectFragmentInteractionListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
			mIsFiltred = getArguments().getBoolean(PARAM_IS_FILTRED);
		// Saved state is read after the arguments, so a value changed later wins. Example: created
		// with false, switched to true, then re-created. The arguments say false and the saved
		// state says true, so true is kept.
		if (savedInstanceState != null)
			mIsFiltred = savedInstanceState.getBoolean(PARAM_IS_FILTRED);
		// Created in onCreate rather than onCreateView, so the adapter and its rows outlive a
		// re-creation of the view.
		mAdapter = new BoutiquesGridAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_boutique_grid, container, false);
		GridView grid = (GridView) rootView.findViewById(R.id.grid);
		ll_empty = rootView.findViewById(R.id.ll_empty);
		grid.setAdapter(mAdapter);
		// The grid shows ll_empty instead of itself while the adapter is empty, including before
		// the first load finishes.
		grid.setEmptyView(ll_empty);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter directly, because the grid has no header.
				if (onBoutiqueSelectFragmentInteractionListener != null)
					onBoutiqueSelectFragmentInteractionListener.onListItemClick(mAdapter.getItem(position));
			}
		});
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// initLoader creates the loader only the first time. After a view re-creation it reuses
		// the existing loader and delivers its last result.
		getLoaderManager().initLoader(LOADER_TASK_A, null, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean(PARAM_IS_FILTRED, mIsFiltred);
	}

	@Override
	public Loader<List<Boutique>> onCreateLoader(int id, Bundle args)
	{
		// The resource is an int and is boxed to the Long that the task expects.
		Long idCen = (long) getResources().getInteger(R.integer.app_center_id);
		// mIsFiltred is copied into the task here, so a later change to it needs a new loader.
		return new GetBoutiquesTask(getActivity(), idCen, mIsFiltred);
	}

	@Override
	public void onLoadFinished(Loader<List<Boutique>> loader, List<Boutique> data)
	{
		// Clearing first makes the grid hold exactly the latest result. A null result leaves it
		// empty, which shows ll_empty.
		mAdapter.clear();
		if (data != null)
			mAdapter.addAll(data);
	}

	@Override
	public void onLoaderReset(Loader<List<Boutique>> loader)
	{
	}

	@Override
	public void notifyDataSetChanged(boolean isFiltred, boolean forceReload)
	{
		// Example: with the flag already true, (true, false) does nothing. Either (true, true) or
		// (false, false) restarts the load, and the second also switches the flag.
		if (mIsFiltred != isFiltred || forceReload) {
			mIsFiltred = isFiltred;
			getLoaderManager().restartLoader(LOADER_TASK_A, null, this);
		}
	}

	/**
	 * Classe charger d'extraire les données dans une tache de fond
	 */
	private static class GetBoutiquesTask extends AsyncTaskLoader<List<Boutique>>
	{
		/**
		 * Each loader has its own data source, opened and closed around every read.
		 */
		private BoutiqueDataSource boutiqueDataSource;
		private Long idCen;
		private boolean isFiltreFavoris;

		public GetBoutiquesTask(Context context, Long idCen, boolean isFiltreFavoris)
		{
			super(context);
			boutiqueDataSource = new BoutiqueDataSource(context);
			this.idCen = idCen;
			this.isFiltreFavoris = isFiltreFavoris;
		}

		@Override
		public List<Boutique> loadInBackground()
		{
			// The database is opened on the background thread only for the duration of the read.
			boutiqueDataSource.open();
			List<Boutique> result = boutiqueDataSource.getAllBoutiques(idCen, isFiltreFavoris);
			boutiqueDataSource.close();
			return result;
		}

		@Override
		protected void onStartLoading()
		{
			super.onStartLoading();
			// AsyncTaskLoader does not load by itself when started. forceLoad starts a fresh read
			// every time loading starts, because no earlier result is kept.
			forceLoad();
		}
	}

	/**
	 * Adaptateur chargé d'afficher le logo de chaque boutique
	 */
	private static class BoutiquesGridAdapter extends ArrayAdapter<Boutique>
	{
		private Picasso mPicasso;

		public BoutiquesGridAdapter(Context context)
		{
			super(context, R.layout.gridview_boutiques_item, new ArrayList<Boutique>());
			mPicasso = Picasso.with(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Views scrolled out of sight come back as convertView and are reused. Only the image
			// and its description are bound again.
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.gridview_boutiques_item, parent, false);
			ImageView img_liste = (ImageView) convertView.findViewById(R.id.img_liste);
			Boutique item = getItem(position);
			// The cell shows only a logo, so the shop name is set as its accessibility
			// description.
			img_liste.setContentDescription(item.getBouName());
			// Picasso cancels an earlier pending load into the same recycled ImageView, so a
			// reused cell never shows an older logo. The placeholder is shown while loading and
			// also on failure.
			mPicasso.load(item.getBouShopImageUrlForList(getContext()))
					.placeholder(R.drawable.no_photo_list)
					.error(R.drawable.no_photo_list)
					.into(img_liste);
			return convertView;
		}
	}
}
