/*
 * List screen built on the panel activity: it uses the activity_list_wrap layout, binds the
 * toolbar and RecyclerView, and gives the list a vertical LinearLayoutManager.
 */
package com.zalsarix.musicalbead.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalsarix.musicalbead.R;

public class BaseListActivity extends BasePanelActivity {

  @BindView(R.id.toolbar)
  protected Toolbar mToolbar;
  @BindView(R.id.list)
  protected RecyclerView mList;

  protected LinearLayoutManager mLayoutManager;

  @Override
  protected int getLayout() {
    return R.layout.activity_list_wrap;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Views are bound before initToolbar and setLayoutManager because both use the bound fields.
    ButterKnife.bind(this);

    initToolbar(mToolbar);

    mLayoutManager = new LinearLayoutManager(this);
    mList.setLayoutManager(mLayoutManager);
  }
}
