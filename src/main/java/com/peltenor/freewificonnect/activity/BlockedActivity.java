package com.peltenor.freewificonnect.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.adapter.NewWifiListAdapter;
import com.peltenor.freewificonnect.dao.WifiModel;

/**
 * The networks the user blocked. A row opens the detail screen, where Unblock lives; the list is
 * read again on every resume, so an unblocked network is gone on return.
 */
public class BlockedActivity extends BaseActivity {

    private NewWifiListAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listView = findViewById(R.id.blocked_list);
        listView.setEmptyView(findViewById(R.id.tv_no_blocked));
        mAdapter = new NewWifiListAdapter(this);
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.setData(WifiModel.loadBlocked());
        mAdapter.notifyDataSetChanged();
    }
}
