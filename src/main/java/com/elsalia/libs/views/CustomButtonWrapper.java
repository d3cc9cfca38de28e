package com.elsalia.libs.views;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

/**
 * Nous permet de créer un bouton avec une interaction graphique
 */
public class CustomButtonWrapper {

    /**
     * Transforme un View.java en CustomButton
     */
    public static void createCustomButton(View vButton, View.OnClickListener lListener) {
        // With no ripple requested, this form always uses the opacity touch listener.
        createCustomButton(vButton, lListener, false, 0);
    }

    /**
     * Transforme un View.java en CustomButton
     */
    public static void createCustomButton(View vButton, View.OnClickListener lListener, boolean bUseRipple, int resIdRipple) {

        // On affiche le bouton sans modifier celui-ci
        vButton.setOnClickListener(lListener);

        // Si on peut utiliser le ripple,
        boolean bUseNoRipple = true;
        // A ripple needs the flag, a non-zero resource and API 21 or above. Otherwise the touch
        // listener is used, even when a ripple was asked for.
        if (bUseRipple && resIdRipple != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bUseNoRipple = false;
                vButton.setBackgroundResource(resIdRipple);
            }
        }

        // Sinon on essaie de créer un comportement
        if (bUseNoRipple) {
            vButton.setOnTouchListener(new CustomButtonTouchListener());
        }
    }

    /**
     * Change l'opacité du bouton pour montrer que le bouton est utilisé
     */
    private static class CustomButtonTouchListener implements View.OnTouchListener {

        /**
         * Returning false leaves the event unconsumed, so the click listener still fires. Any move
         * restores full opacity, so the dimming ends as soon as the finger moves.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setAlpha(0.6f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
                view.setAlpha(1f);
            }
            return false;
        }
    }
}
