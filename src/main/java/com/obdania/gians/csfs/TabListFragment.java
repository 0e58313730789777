/*
 * newInstance keeps only the tab number in the arguments, and later steps read it from there:
 * onActivityCreated uses it to pick the application's adapter, and onShown uses it to record the
 * tab. onAttach must run first, since it stores the application and casts the host to the
 * listener. A host that doesn't implement the listener fails with ClassCastException. Two
 * callbacks report visibility, because the pager may set the hint before or after the page
 * resumes.
 */
package com.obdania.gians.csfs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

/**
 * One tab's page: the list of its adapter in {@link CsfsApp#adapters}. The page shown stores its
 * tab in {@link CsfsApp#currentTab} and tells the activity. A tap on a row opens its detail.
 */
public class TabListFragment extends ListFragment {

    public interface OnFragmentLoadedListener {
        void onFragmentLoaded();
    }

    private CsfsApp app;
    private OnFragmentLoadedListener listener;

    public static TabListFragment newInstance(int id, CharSequence title, int indicatorColor,
                                              int dividerColor) {
        TabListFragment f = new TabListFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        app = (CsfsApp) context.getApplicationContext();
        listener = (OnFragmentLoadedListener) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(app.adapters[getArguments().getInt("id")]);
        registerForContextMenu(getListView());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onShown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            onShown();
        }
    }

    private void onShown() {
        app.currentTab = getArguments().getInt("id");
        listener.onFragmentLoaded();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        EventItem item = (EventItem) l.getItemAtPosition(position);
        // The detail replaces the container and goes on the back stack, so back returns to the
        // list.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container2, EventDetailFragment.newInstance(item))
                .addToBackStack(null)
                .commit();
        getActivity().findViewById(R.id.sliding_tabs).setVisibility(View.GONE);
    }
}
