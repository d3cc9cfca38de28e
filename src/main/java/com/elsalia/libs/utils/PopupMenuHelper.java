package com.elsalia.libs.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Classe qui permet d'afficher un menu déroulant
 */
public class PopupMenuHelper {

    /**
     * Permet d'afficher le menu déroulant selon la version d'Android
     */
    public void showMenu(Activity context, View vButton, int menuId) {

        // On estime qu'à partir d'android 3.0 on peut afficher la version simplifiée
        PopupMenuHelper mPopUpMenu = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new PopupMenuHelperHoneycomb() : new PopupMenuHelperBase();
        // PopupMenuHelperBase overrides showMenu, so this call does not come back into this
        // method.
        mPopUpMenu.showMenu(context, vButton, menuId);
    }
}
