/*
 * Shows a list of Bonjour service events in a vertical RecyclerView. newInstance stores the list
 * directly in a field, onCreate wraps it in a SubServicesAdapter, and onCreateView attaches that
 * adapter. The list must therefore be supplied through newInstance before the fragment is created.
 */
package com.peltenor.freewificonnect.fragment.bonjour;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.adapter.bonjour.SubServicesAdapter;

import java.util.ArrayList;

import javax.jmdns.ServiceEvent;

public class BonjourSubServicesFragment extends Fragment {

    private SubServicesAdapter subServicesAdapter;
    private ArrayList<ServiceEvent> subServices;

    public static BonjourSubServicesFragment newInstance(ArrayList<ServiceEvent> subServices) {
        BonjourSubServicesFragment fragment = new BonjourSubServicesFragment();
        fragment.subServices = subServices;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built once per fragment instance and reused by every view created
        // afterwards.
        subServicesAdapter = new SubServicesAdapter(getActivity(), subServices);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_bonjour_sub_services, container, false);

        RecyclerView subServiceList = (RecyclerView) rootView.findViewById(R.id.sub_service_list);
        subServiceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        subServiceList.setAdapter(subServicesAdapter);

        return rootView;
    }
}
