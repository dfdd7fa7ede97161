/*
 * Retained fragment that builds the drawer menu's data source once, in onCreate, and hands it out
 * through getDataSource. setRetainInstance keeps the same instance across configuration changes,
 * so the menu is not rebuilt; getDataSource returns null before onCreate runs.
 */
package com.talnovo.pmdb.expandable.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talnovo.pmdb.expandable.drawermenu.DefaultExpandableDataSource;
import com.talnovo.pmdb.expandable.drawermenu.ExpandableDataSource;

public class ExpandableFragment extends Fragment {
    private DefaultExpandableDataSource dataSource;

    public ExpandableFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        dataSource = new DefaultExpandableDataSource(getActivity());
    }

    public ExpandableDataSource getDataSource() {
        return dataSource;
    }

}
