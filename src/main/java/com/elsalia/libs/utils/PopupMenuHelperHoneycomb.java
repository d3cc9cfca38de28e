package com.elsalia.libs.utils;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * Affiche un menu déroulant sur le bouton (Android 3.0 et plus)
 */
public class PopupMenuHelperHoneycomb extends PopupMenuHelper {

    /**
     * Affiche le menu menuId sur le bouton, ses éléments passent par onOptionsItemSelected de l'activité
     */
    @Override
    public void showMenu(final Activity context, final View vButton, final int menuId) {
        PopupMenu mPopupMenu = new PopupMenu(context, vButton);
        mPopupMenu.getMenuInflater().inflate(menuId, mPopupMenu.getMenu());
        mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return context.onOptionsItemSelected(item);
            }
        });
        mPopupMenu.show();
    }
}
