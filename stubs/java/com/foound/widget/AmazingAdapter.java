/*
 * Stand-in for com.foound.widget.AmazingAdapter (a sectioned list adapter with a pinned header),
 * which no registry serves: a small working replacement with the members that the app overrides.
 */
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    /** Shows or hides the section header inside the row at this position. */
    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    /** The row of this position, before its section header is bound. */
    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    /** Fills the pinned header for the first visible position. */
    public abstract void configurePinnedHeader(View header, int position, int alpha);

    /** Gone with no row, pushed up when the next row starts another section, visible otherwise. */
    public int getPinnedHeaderState(int position) {
        int state = PINNED_HEADER_VISIBLE;
        if (position < 0 || getCount() == 0) {
            state = PINNED_HEADER_GONE;
        } else {
            int nextSectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
            if (nextSectionPosition == position + 1 && getSectionForPosition(position + 1) >= 0) {
                state = PINNED_HEADER_PUSHED_UP;
            }
        }
        return state;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getAmazingView(position, convertView, parent);
        int section = getSectionForPosition(position);
        bindSectionHeader(view, position, section >= 0 && getPositionForSection(section) == position);
        return view;
    }
}
