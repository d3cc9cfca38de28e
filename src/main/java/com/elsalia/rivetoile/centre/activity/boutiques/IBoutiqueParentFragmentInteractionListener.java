package com.elsalia.rivetoile.centre.activity.boutiques;

import com.elsalia.rivetoile.centre.model.Boutique;

/**
 * Implémentée par le Fragment qui gère les onglets et passée en paramètre
 * aux fragments enfants.
 */
public interface IBoutiqueParentFragmentInteractionListener
{
	/**
	 * Notifie le fragment parent d'un clic sur un élément
	 * @param item Elément cliqué
	 */
	public void onListItemClick(Boutique item);
}
