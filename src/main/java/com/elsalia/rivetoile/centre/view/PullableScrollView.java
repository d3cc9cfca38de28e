package com.elsalia.rivetoile.centre.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView qui signale les dépassements aux bords (pour étirer l'image d'en-tête) et la fin du geste
 */
public class PullableScrollView extends ScrollView {

    /**
     * Ecouteur des dépassements et de la fin du geste
     */
    public interface OnOverScrolledListener {

        /**
         * Chaque pas du geste au-delà d'un bord : clampedY vrai quand le défilement vertical est bloqué au bord
         */
        void onOverScrolled(ScrollView scrollView, int deltaX, int deltaY, boolean clampedX, boolean clampedY);

        /**
         * Fin du geste (doigt levé ou geste annulé)
         */
        void onEndScroll(ScrollView scrollView);
    }

    private OnOverScrolledListener mOnOverScrolledListener;

    public PullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOverScrolledListener(OnOverScrolledListener onOverScrolledListener) {
        mOnOverScrolledListener = onOverScrolledListener;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (mOnOverScrolledListener != null && isTouchEvent) {
            boolean clampedX = scrollX + deltaX < 0 || scrollX + deltaX > scrollRangeX;
            boolean clampedY = scrollY + deltaY < 0 || scrollY + deltaY > scrollRangeY;
            if (clampedX || clampedY) {
                mOnOverScrolledListener.onOverScrolled(this, deltaX, deltaY, clampedX, clampedY);
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (mOnOverScrolledListener != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            mOnOverScrolledListener.onEndScroll(this);
        }
        return super.onTouchEvent(ev);
    }
}
