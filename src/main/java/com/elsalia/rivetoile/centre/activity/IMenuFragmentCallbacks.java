/*
 * Lets a fragment set its host activity's action bar title.
 */
package com.elsalia.rivetoile.centre.activity;

public interface IMenuFragmentCallbacks {
    public void setActionBar_Title(String actionBar_title);
}
