/*
 * onCreateView inflates fragment_list, binds mList with ButterKnife and gives it a vertical
 * LinearLayoutManager before returning the view. A subclass therefore gets a list that is ready
 * for an adapter.
 */
package com.zalsarix.musicalbead.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalsarix.musicalbead.R;

/**
 * A fragment that shows one vertical list. Subclasses set its adapter in onViewCreated.
 */
public class BaseListFragment extends BaseFragment {

    @BindView(R.id.list)
    protected RecyclerView mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.bind(this, view);
        // Must come after bind, because mList is null before it. A RecyclerView without a layout
        // manager lays out no items.
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }
}
