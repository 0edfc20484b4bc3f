/*
 * Shows Wi‑Fi cluster items in a full-size RecyclerView built in code, with dividers and a grey
 * background. setData must be called before the view is created, since onViewCreated hands the
 * list to the adapter only once. Tapping a row opens WifiDetailActivity with the SSID and MAC
 * address of the WifiModel stored as that row view's tag.
 */
package com.peltenor.freewificonnect.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.WifiDetailActivity;
import com.peltenor.freewificonnect.adapter.WiFiListAdapter;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.model.WifiClusterItem;

import java.util.List;

public class WifiListFragment extends Fragment implements AdapterView.OnItemClickListener {

  /**
   * Null until setData is called; the same list reference is given to the adapter.
   */
  private List<WifiClusterItem> mWifiClusterItems = null;

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    RecyclerView rv = new RecyclerView(getActivity());
    RecyclerView.LayoutManager lm = new LinearLayoutManager(getActivity());
    rv.setLayoutManager(lm);
    rv.addItemDecoration(
        new DividerItemDecoration(getActivity(), ((LinearLayoutManager) lm).getOrientation()));
    rv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    return rv;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    RecyclerView rv = (RecyclerView) view;
    rv.setBackgroundColor(getResources().getColor(R.color.light_grey));
    WiFiListAdapter adapter = new WiFiListAdapter(getActivity(), mWifiClusterItems);
    adapter.setOnItemClickListener(this);
    rv.setAdapter(adapter);
  }

  /**
   * Sets the wifi cluster items shown in the list
   *
   * @param list The wifi cluster items
   */
  public void setData(List<WifiClusterItem> list) {
    mWifiClusterItems = list;
  }

  @Override public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

    // Depends on the adapter tagging each row view with its WifiModel.
    WifiModel model = (WifiModel) view.getTag();

    Intent intent = new Intent(getActivity(), WifiDetailActivity.class);
    // WifiDetailActivity receives the network through these two extra keys.
    intent.putExtra("wifi_ssid", model.getSSID());
    intent.putExtra("mac_address", model.getMacAddress());
    startActivity(intent);
  }
}
