/*
 * Contract a tab child implements so the host can set its click listener and ask it to refresh.
 */
package com.elsalia.rivetoile.centre.activity.boutiques;

public interface IBoutiqueListFragmentInteractionListener
{
	public void setOnBoutiqueSelectFragmentInteractionListener(
						IBoutiqueParentFragmentInteractionListener listener);

	public void notifyDataSetChanged(boolean isFiltred, boolean forceReload);
}
