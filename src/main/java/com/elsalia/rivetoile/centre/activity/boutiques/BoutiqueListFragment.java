package com.elsalia.rivetoile.centre.activity.boutiques;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsalia.rivetoile.centre.R;
import com.elsalia.rivetoile.centre.model.Boutique;
import com.elsalia.rivetoile.centre.model.BoutiqueDataSource;
import com.elsalia.rivetoile.centre.model.CentrePrefs;
import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Pour utiliser cette classe, passer par la création de fragment.
 * @see BoutiqueListFragment#createFragment(int, boolean)
 */
public class BoutiqueListFragment extends AmazingListFragment
	implements LoaderManager.LoaderCallbacks<List<Pair<String, List<Boutique>>>>,
	IBoutiqueListFragmentInteractionListener
{
	/**
	 * Loader id; onCreateLoader and onLoadFinished act only for this id, so another loader would
	 * need its own branch in both.
	 */
	private static final int LOADER_TASK_A = 0;
	private static final String PARAM_SECTION_NUMBER = "sectionNumber";
	private static final String PARAM_IS_FILTRED = "isFiltred";

	private int mSectionNumber = 0;
	private boolean mIsFiltred = false;
	private BoutiquesArrayAdapter mAdapter;
	private List<Pair<String, List<Boutique>>> mLstBoutiques;
	private View ll_empty;
	private IBoutiqueParentFragmentInteractionListener onBoutiqueSelectFragmentInteractionListener;

	/**
	 * Méthode à utiliser pour créer le fragment car il y a des paramètres auquel
	 * il faut passer et la création du Fragment par appel à son contructeur ne
	 * sera pas bonne.
	 * @param sectionNumber Le N° de l'onglet (car boutiques est multi-onglet)
	 * @param isFiltred true si l'on souhaite ne récupérer que les favoris
	 * @return Fragment construit
	 */
	public static Fragment createFragment(int sectionNumber, boolean isFiltred)
	{
		Bundle arguments = new Bundle();
		arguments.putInt(PARAM_SECTION_NUMBER, sectionNumber);
		arguments.putBoolean(PARAM_IS_FILTRED, isFiltred);

		Fragment fragment = new BoutiqueListFragment();
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public void setOnBoutiqueSelectFragmentInteractionListener(IBoutiqueParentFragmentInteractionListener listener)
	{
		this.onBoutiqueSelectFragmentInteractionListener = listener;
	}

	public BoutiqueListFragment()
	{
		// Constructeur obligatoire
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getArguments() != null)
		{
			mSectionNumber = getArguments().getInt(PARAM_SECTION_NUMBER);
			mIsFiltred = getArguments().getBoolean(PARAM_IS_FILTRED);
		}
		// The saved flag wins over the argument because notifyDataSetChanged can change the filter
		// after creation, and the argument still holds the value from creation time.
		if (savedInstanceState != null)
			mIsFiltred = savedInstanceState.getBoolean(PARAM_IS_FILTRED);

		// The adapter keeps this very list instance, and onLoadFinished refills it in place.
		// Reassigning mLstBoutiques would leave the adapter showing the old list.
		mLstBoutiques = new ArrayList<>();
		mAdapter = new BoutiquesArrayAdapter(getActivity(), R.layout.listview_boutiques_list_item, mLstBoutiques);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_boutique_list, container, false);

		ll_empty = rootView.findViewById(R.id.ll_empty);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// Shows the progress wheel until onLoadFinished decides the list can be shown.
		this.setListShown(false);

		// Header pour l'effet de scroll appelé 'pinned header'
		View headerSection = LayoutInflater.from(view.getContext())
				.inflate(R.layout.listview_item_header, this.getListView(), false);
		this.getListView().setPinnedHeaderView(headerSection);

		getListView().setDivider(getResources().getDrawable(R.drawable.separateur_liste_boutique));
		// One divider of 1 dp in pixels, e.g. 2 px at density 2.0, truncated by the int cast.
		int divHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		getListView().setDividerHeight(divHeight);

		getListView().setFastScrollEnabled(true);
		setListAdapter(mAdapter);
		getListView().setEmptyView(ll_empty);

		// Lance le chargement des boutiques en tâche de fond
		getLoaderManager().initLoader(LOADER_TASK_A, null, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean(PARAM_IS_FILTRED, mIsFiltred);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// Goes through the list view's own item lookup; null when no group holds the position,
		// which the test below skips.
		Boutique item = (Boutique)getListView().getItemAtPosition(position);

		if (item != null && onBoutiqueSelectFragmentInteractionListener != null)
			onBoutiqueSelectFragmentInteractionListener.onListItemClick(item);
	}

	@Override
	public Loader<List<Pair<String, List<Boutique>>>> onCreateLoader(int id, Bundle args)
	{
		// Returns null for any id other than LOADER_TASK_A.
		GetBoutiquesTask task = null;

		if (id == LOADER_TASK_A)
		{
			Context context = getActivity();
			// Boxed to Long for the data source query.
			Long idCen = (long) getResources().getInteger(R.integer.app_center_id);
			task = new GetBoutiquesTask(context, idCen, mIsFiltred);
		}

		return task;
	}

	@Override
	public void onLoadFinished(Loader<List<Pair<String, List<Boutique>>>> loader,
							   List<Pair<String, List<Boutique>>> data)
	{
		int id = loader.getId();
		Context context = getActivity();

		// !!! ATTENTION !!!
		// Toujours tester quel Loader a terminé son travail car il peut y en avoir plusieurs
		if (id == LOADER_TASK_A)
		{
			// Vérifier s'il y a des données dans la liste OU que la date de dernière
			// mise à jour est connue car sinon, ça signifie qu'il n'y a pas encore
			// eu de téléchargement. Dan ce cas s'il n'y a pas encore de donnée, l'écran
			// doit être une roue qui bosse!
			if ((data != null && !data.isEmpty()) || CentrePrefs.getLastDateUpdateBoutique(context) != null)
			{
				// Si la liste est rendue donc la roue est passée, afficher
				// la liste en bon mode d'animation
				if (isResumed())
					setListShown(true);
				else
					setListShownNoAnimation(true);
			}

			// A null result keeps the rows already shown; a non-null one, even empty, replaces
			// them all.
			if (data != null)
			{
				mLstBoutiques.clear();
				mLstBoutiques.addAll(data);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Pair<String, List<Boutique>>>> loader)
	{
	}

	@Override
	public void notifyDataSetChanged(boolean isFiltred, boolean forceReload) {
		// S'il la liste doit être basculée entre mode filtré et non filtré.
		if (mIsFiltred != isFiltred || forceReload) {
			mIsFiltred = isFiltred;
			// restartLoader drops the current loader and calls onCreateLoader again, which reads
			// mIsFiltred. So the field must be set before this call.
			getLoaderManager().restartLoader(LOADER_TASK_A, null, this);
		}
	}

	// =========================================================================
	// CLASSES COMPLEMENTAIRES
	// =========================================================================

	/**
	 * Classe charger d'extraire les données dans une tache de fond
	 *
	 */
	private static class GetBoutiquesTask extends AsyncTaskLoader<List<Pair<String, List<Boutique>>>>
	{

		private BoutiqueDataSource boutiqueDataSource;
		private Long idCen;
		private boolean isFiltreFavoris;

		public GetBoutiquesTask(Context context,
								Long idCen, boolean isFiltreFavoris)
		{
			super(context);

			boutiqueDataSource = new BoutiqueDataSource(context);

			// Paramètres de la requête
			this.idCen = idCen;
			this.isFiltreFavoris = isFiltreFavoris;
		}

		@Override
		public List<Pair<String, List<Boutique>>> loadInBackground() {

			// Grouping works on consecutive runs in the order the data source returns, one section
			// per run of equal first character. With "Avis", "Azur", "Bata" the result is
			// ("A",[Avis,Azur]) and ("B",[Bata]). The letter compare is case-sensitive and
			// non-adjacent names with the same letter give separate sections.
			List<Pair<String, List<Boutique>>> result = new ArrayList<>();
			boutiqueDataSource.open();
			// On récupère les données brutes.
			List<Boutique> bddResult = boutiqueDataSource.getAllBoutiques(idCen, isFiltreFavoris);
			boutiqueDataSource.close();

			// Puis après on les traites en les regroupant par première lettre
			// Stocke la lettre de regroupement.
			String tmpLettreTri = "";
			// Liste des élément regroupés sur la première lettre
			List<Boutique> tmpLstTri = new ArrayList<>();
			for (Boutique boutique : bddResult)
			{
				if (TextUtils.isEmpty(tmpLettreTri) && !TextUtils.isEmpty(boutique.getBouName()))
					tmpLettreTri = boutique.getBouName().substring(0, 1);

				if (TextUtils.isEmpty(tmpLettreTri) && TextUtils.isEmpty(boutique.getBouName()))
					tmpLstTri.add(boutique);
				else
					if (!TextUtils.isEmpty(tmpLettreTri) && !TextUtils.isEmpty(boutique.getBouName()) &&
						tmpLettreTri.equals(boutique.getBouName().substring(0, 1)))
						tmpLstTri.add(boutique);
					else
					{
						// Closes the current run before starting a new one for this boutique. It
						// is never empty here, since the first boutique always joins the first
						// run.
						result.add(new Pair<>(tmpLettreTri, tmpLstTri));
						if (!TextUtils.isEmpty(boutique.getBouName()))
							tmpLettreTri = boutique.getBouName().substring(0, 1);
						else
							tmpLettreTri = "";
						tmpLstTri = new ArrayList<>();
						tmpLstTri.add(boutique);
					}
			}
			// With no boutiques nothing is added, so the result is an empty list, not a list
			// holding one empty group.
			if (!tmpLstTri.isEmpty())
				result.add(new Pair<>(tmpLettreTri, tmpLstTri));

			return result;
		}

		@Override
		protected void onStartLoading()
		{
			super.onStartLoading();

			// Loads again on every start, without reusing a previous result.
			forceLoad();
		}

	}

	// =========================================================================
	// ARRAY ADAPTER
	// =========================================================================

	/**
	 * Adaptateur chargé d'afficher produit sous forme de liste
	 *
	 */
	private static class BoutiquesArrayAdapter extends AmazingAdapter
	{
		/** La liste de pairs qui contient en 1er élément la lettre de regroupement
		 * et en 2ème élément la liste de boutiques */
		private List<Pair<String, List<Boutique>>> all = null;
		private Context mContext;
		private LayoutInflater mInflater;
		private int mResource;
		private Picasso mPicasso;

		public BoutiquesArrayAdapter(Context _context, int _resource,
										List<Pair<String, List<Boutique>>> _items)
		{
			// Same list instance as the fragment's mLstBoutiques. Changes reach the screen only
			// after notifyDataSetChanged.
			all = _items;
			mContext = _context;
			mInflater = LayoutInflater.from(mContext);
			mResource = _resource;
			mPicasso = Picasso.with(_context);
		}

		/**
		 * Rows are boutiques only, since section headers are drawn inside item views. Group sizes
		 * 3 and 2 give 5.
		 */
		public int getCount() {
			int res = 0;
			for (int i=0;i<all.size();i++) {
				res += all.get(i).second.size();
			}
			return res;
		}

		/**
		 * Maps a flat position to its group. With sizes 3 and 2, position 4 is group 1, index 1.
		 * Returns null past the last group.
		 */
		public Object getItem(int position) {
			int c = 0;
			for (int i=0;i<all.size();i++) {
				if (position >= c && position < c+all.get(i).second.size()) {
					return all.get(i).second.get(position-c);
				}
				c += all.get(i).second.size();
			}
			return null;
		}

		public long getItemId(int position) {
			// The id is the position, so it does not follow a boutique across reloads.
			return position;
		}

		protected void onNextPageRequested(int page) {
			// Appelée quand, avec un service où l'on charge par morceau la liste
			// on arrive à la fin des données (via getView)
		}

		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {

			// -1 means the position lies outside every group.
			int posSection = getSectionForPosition(position);
			String titreSection;
			if (!displaySectionHeader || posSection < 0)
				titreSection = "";
			else
				titreSection =  getSections()[posSection];

			// The header shows only when the caller asks for it and the section title is
			// non-empty; otherwise it is hidden so a recycled view doesn't keep an old title.
			if (displaySectionHeader && posSection >= 0 && !TextUtils.isEmpty(titreSection)) {
				view.findViewById(R.id.header).setVisibility(View.VISIBLE);
				TextView lSectionTitle = (TextView)view.findViewById(R.id.header);
				lSectionTitle.setText(getSections()[posSection]);
			} else {
				view.findViewById(R.id.header).setVisibility(View.GONE);
			}
		}

		public View getAmazingView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			// A ListView can contain different type of views, to improve
			// performance, we can reuse the old views, and save time for inflate
			if (convertView == null)
			{
				convertView = mInflater.inflate(mResource, parent, false);
				holder = new ViewHolder();
				holder.img_liste = (ImageView) convertView.findViewById(R.id.img_liste);
				holder.txt_titre = (TextView) convertView.findViewById(R.id.txt_titre);
				holder.txt_adresse = (TextView) convertView.findViewById(R.id.txt_adresse);
				// cache the holder for next use
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind data to view
			Object o = getItem(position);
			// The cast assumes position < getCount(), since getItem returns null beyond that.
			Boutique item = (Boutique)o;
			holder.txt_titre.setText(item.getBouName());
			holder.txt_adresse.setText(item.getBouAddress());

			// Loading into a recycled ImageView replaces its pending request; no_photo is shown
			// when loading fails.
			mPicasso
					.load(item.getBouShopImageUrlForList(mContext))
					.error(R.drawable.no_photo)
					.into(holder.img_liste);
			return convertView;
		}

		@Override
		public void configurePinnedHeader(View header, int position,
												int alpha)
		{
			int posSection = getSectionForPosition(position);
			TextView lSectionHeader = (TextView)header;
			// Empty title when the position has no section.
			lSectionHeader.setText(posSection >= 0 ? getSections()[getSectionForPosition(position)] : "");
		}

		@Override
		public int getPinnedHeaderState(int position)
		{
			return super.getPinnedHeaderState(position);
		}


		@Override
		public int getPositionForSection(int section) {
			// Clamps out-of-range sections. With sizes 3 and 2, section 1 starts at 3 and section
			// 5 is treated as 1. With no groups the loop does not run and 0 is returned.
			if (section < 0) section = 0;
			if (section >= all.size()) section = all.size()-1;
			int c = 0;
			for (int i=0;i<all.size();i++) {
				if (section == i) { return c; }
				c += all.get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			int c = 0;
			for (int i=0;i<all.size();i++) {
				if (position >= c && position < c+all.get(i).second.size()) { return i; }
				c += all.get(i).second.size();
			}
			return -1;
		}

		/**
		 * Représente les groupes de la liste
		 * C'est la 1ère lettre du titre
		 */
		@Override
		public String[] getSections()
		{
			// TODO: Peut mieux faire, c'est au chargement qu'il faudrait
			// alimenter "all" calcule rapidement! Et non ici à chaque affichage de case!
			String [] res = new String[all.size()];
			for (int i=0;i<all.size();i++) {
				res[i] = all.get(i).first;
			}
			return res;
		}


		private class ViewHolder {
			ImageView img_liste;
			TextView txt_titre;
			TextView txt_adresse;
		}

	}

}
