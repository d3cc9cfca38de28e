package com.elsalia.rivetoile.centre.view.viewpager;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager qui boucle sur ses pages : l'adaptateur donné est entouré d'une copie de sa dernière
 * page avant la première et de sa première après la dernière, et le pager saute de la copie à la
 * vraie page. Les positions vues de l'extérieur (setCurrentItem, getCurrentItem, écouteur) sont les
 * positions réelles 0..n-1 ; l'adaptateur donné reçoit les positions internes 0..n+1, qu'il
 * ramène aux réelles par toRealPosition.
 */
public class LoopViewPager extends ViewPager {

    private LoopAdapter mLoopAdapter;
    private OnPageChangeListener mOuterPageChangeListener;
    private boolean mBoundaryCaching;
    private int mLastRealPosition = -1;

    /**
     * Position réelle d'une position interne pour un adaptateur de count pages
     */
    public static int toRealPosition(int position, int count) {
        int realPosition = 0;
        if (count > 0) {
            realPosition = (position - 1 + count) % count;
        }
        return realPosition;
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(mInnerPageChangeListener);
    }

    /**
     * Garde les pages des bords (les copies) au lieu de les détruire, pour que le saut n'affiche pas de page vide
     */
    public void setBoundaryCaching(boolean boundaryCaching) {
        mBoundaryCaching = boundaryCaching;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        LoopAdapter oldLoopAdapter = mLoopAdapter;
        mLoopAdapter = adapter != null ? new LoopAdapter(adapter) : null;
        mLastRealPosition = -1;
        super.setAdapter(mLoopAdapter);
        if (oldLoopAdapter != null) {
            oldLoopAdapter.destroyCachedItems(this);
        }
        if (mLoopAdapter != null) {
            super.setCurrentItem(1, false);
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOuterPageChangeListener = listener;
    }

    @Override
    public int getCurrentItem() {
        return mLoopAdapter != null ? toRealPosition(super.getCurrentItem(), mLoopAdapter.getRealCount()) : 0;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mLoopAdapter != null) {
            int count = mLoopAdapter.getRealCount();
            // From the last page to the first, the pager goes forward to the copy of the first.
            int innerItem = (item == 0 && super.getCurrentItem() == count && count > 1) ? count + 1 : item + 1;
            super.setCurrentItem(innerItem, smoothScroll);
        }
    }

    private final OnPageChangeListener mInnerPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mOuterPageChangeListener != null && mLoopAdapter != null) {
                mOuterPageChangeListener.onPageScrolled(toRealPosition(position, mLoopAdapter.getRealCount()), positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (mLoopAdapter != null) {
                int realPosition = toRealPosition(position, mLoopAdapter.getRealCount());
                if (realPosition != mLastRealPosition) {
                    mLastRealPosition = realPosition;
                    if (mOuterPageChangeListener != null) {
                        mOuterPageChangeListener.onPageSelected(realPosition);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mLoopAdapter != null && state == SCROLL_STATE_IDLE) {
                // On a copy at an edge, jump without animation to the page it copies.
                int position = LoopViewPager.super.getCurrentItem();
                int count = mLoopAdapter.getRealCount();
                if (position == 0 || position == count + 1) {
                    LoopViewPager.super.setCurrentItem(toRealPosition(position, count) + 1, false);
                }
            }
            if (mOuterPageChangeListener != null) {
                mOuterPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    /**
     * Adaptateur interne : n+2 pages, chacune demandée à l'adaptateur donné par sa position interne
     */
    private class LoopAdapter extends PagerAdapter {

        private final PagerAdapter mAdapter;
        private final SparseArray<Object> mCachedItems = new SparseArray<>();

        LoopAdapter(PagerAdapter adapter) {
            mAdapter = adapter;
        }

        int getRealCount() {
            return mAdapter.getCount();
        }

        @Override
        public int getCount() {
            return mAdapter.getCount() + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mAdapter.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mAdapter.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            mCachedItems.remove(position);
            return mAdapter.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (mBoundaryCaching && (position == 0 || position == getCount() - 1)) {
                mCachedItems.put(position, object);
            } else {
                mAdapter.destroyItem(container, position, object);
            }
        }

        /**
         * Détruit les pages des bords gardées, quand l'adaptateur est remplacé
         */
        void destroyCachedItems(ViewGroup container) {
            mAdapter.startUpdate(container);
            for (int i = 0; i < mCachedItems.size(); i++) {
                mAdapter.destroyItem(container, mCachedItems.keyAt(i), mCachedItems.valueAt(i));
            }
            mCachedItems.clear();
            mAdapter.finishUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mAdapter.setPrimaryItem(container, position, object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mAdapter.finishUpdate(container);
        }

        @Override
        public Parcelable saveState() {
            return mAdapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            mAdapter.restoreState(state, loader);
        }
    }
}
