/*
 * Stand-in for com.foound.widget.AmazingListView, which no registry serves: a ListView that
 * draws the header that its AmazingAdapter configures pinned at its top while the list scrolls.
 */
package com.foound.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AmazingListView extends ListView implements AbsListView.OnScrollListener {

    private View mHeaderView;
    private boolean mHeaderVisible;
    private int mHeaderOffset;

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /** Fills the header for this first visible position and pushes it up at the end of a section. */
    private void configureHeaderView(int position) {
        ListAdapter adapter = getAdapter();
        if (mHeaderView == null || !(adapter instanceof AmazingAdapter)) {
            return;
        }
        AmazingAdapter amazingAdapter = (AmazingAdapter) adapter;
        int state = amazingAdapter.getPinnedHeaderState(position);
        mHeaderVisible = state != AmazingAdapter.PINNED_HEADER_GONE;
        mHeaderOffset = 0;
        if (state == AmazingAdapter.PINNED_HEADER_PUSHED_UP && getChildCount() > 0) {
            int bottom = getChildAt(0).getBottom();
            if (bottom < mHeaderView.getHeight()) {
                mHeaderOffset = bottom - mHeaderView.getHeight();
            }
        }
        if (mHeaderVisible) {
            amazingAdapter.configurePinnedHeader(mHeaderView, position, 255);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderView != null && mHeaderVisible) {
            canvas.save();
            canvas.translate(0, mHeaderOffset);
            drawChild(canvas, mHeaderView, getDrawingTime());
            canvas.restore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        configureHeaderView(firstVisibleItem);
        invalidate();
    }
}
