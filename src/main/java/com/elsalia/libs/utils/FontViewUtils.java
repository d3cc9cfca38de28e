package com.elsalia.libs.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.elsalia.libs.R;

/**
 * Classe utilitaire utilisé par des elements de rendu
 */
public class FontViewUtils {

    /**
     * Retourne la police définie par l'attribut fontToUse, sinon la police fournie
     */
    public static Typeface getTypefaceWithAttr(final Context context, AttributeSet attrs,  Typeface mDefaultTypeface) {

        // Valeur par défaut
        int fontToUse = 0;

        // On verifie qu'on a la base des paramètres de configuration XML présentent
        if(context != null && attrs != null) {
            // Only reached when both context and attrs are set, so a non-zero fontToUse always
            // comes with a non-null context below.
            final TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FontTextView, 0, 0);

            // Puis les paramètres de type
            try {
                // If the attribute is absent the value stays 0, which keeps the given typeface.
                fontToUse = arr.getInteger(R.styleable.FontTextView_fontToUse, fontToUse);
            } finally {
                // Recycled in finally so the TypedArray is released even if reading fails.
                arr.recycle();
            }
        }
        // Any value other than 1 or 2 keeps this default, which may itself be null.
        Typeface mTypeface = mDefaultTypeface;

        // On verifie si l'on peut construire la police qui ne peut l'être de toute manière que si on a le contexte
        if (fontToUse == 1) {
            // Each call loads the font from assets again; nothing is cached here.
            mTypeface = Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Bold.ttf");
        } else if (fontToUse == 2) {
            mTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
        }

        // On retourne la police
        return mTypeface;
    }
}
