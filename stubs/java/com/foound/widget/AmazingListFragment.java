/*
 * Stand-in for com.foound.widget.AmazingListFragment, which no registry serves: a support Fragment
 * holding an AmazingListView, with the list members that the app calls. Its view comes from the
 * subclass: an AmazingListView with id @android:id/list, in a container that setListShown shows,
 * and an optional @android:id/progress shown while the list is not.
 */
package com.foound.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AmazingListFragment extends Fragment {

    private AmazingListView mList;
    private View mProgress;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = (AmazingListView) view.findViewById(android.R.id.list);
        mProgress = view.findViewById(android.R.id.progress);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                onListItemClick((ListView) parent, row, position, id);
            }
        });
    }

    @Override
    public void onDestroyView() {
        mList = null;
        mProgress = null;
        super.onDestroyView();
    }

    public AmazingListView getListView() {
        return mList;
    }

    public void setListAdapter(ListAdapter adapter) {
        mList.setAdapter(adapter);
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    public void setListShown(boolean shown) {
        setListShownNoAnimation(shown);
    }

    public void setListShownNoAnimation(boolean shown) {
        ((View) mList.getParent()).setVisibility(shown ? View.VISIBLE : View.GONE);
        if (mProgress != null) {
            mProgress.setVisibility(shown ? View.GONE : View.VISIBLE);
        }
    }
}
