package com.elsalia.libs.utils;

import android.app.Activity;
import android.view.View;

/**
 * Affiche le menu des options de l'activité
 */
public class PopupMenuHelperBase extends PopupMenuHelper {

    /**
     * Affiche le menu des options de l'activité
     */
    @Override
    public void showMenu(final Activity context, final View vButton, final int menuId) {
        // The menu shown is the activity's own options menu, built by the activity rather than
        // from menuId.
        context.openOptionsMenu();
    }
}
