/*
 * Shows the details of one Bonjour service event: its name, its domain, its IPv4 and IPv6
 * addresses with port, and each TXT property as a name/value row. The action bar is hidden in
 * onCreate and shown again in onDestroy, so it stays hidden while this fragment is alive.
 * onCreateView looks up the views and then calls renderView, which needs those lookups done first.
 */
package com.peltenor.freewificonnect.fragment.bonjour;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;

import java.util.Collections;
import java.util.List;

import javax.jmdns.ServiceEvent;

public class ServiceDetailFragment extends Fragment {

    private ServiceEvent serviceEvent;

    TextView subServiceName;
    TextView domainName;
    LinearLayout propertiesLayout;

    /**
     * The event is kept in a field rather than in fragment arguments and is read only by
     * renderView.
     */
    public static ServiceDetailFragment newInstance(ServiceEvent serviceEvent) {
        ServiceDetailFragment fragment = new ServiceDetailFragment();
        fragment.serviceEvent = serviceEvent;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(((AppCompatActivity)getActivity()).getSupportActionBar()!=null)
            ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_bonjour_service_detail, container, false);

        subServiceName = (TextView) rootView.findViewById(R.id.sub_service_name);
        domainName = (TextView) rootView.findViewById(R.id.domain_name);
        propertiesLayout = (LinearLayout) rootView.findViewById(R.id.service_properties);

        renderView();

        return rootView;
    }

    private void renderView() {
        // Without an event nothing is filled in; when the event has no resolved info, only the
        // name is shown and no rows are added.
        if (serviceEvent!=null && propertiesLayout!=null) {
            subServiceName.setText(serviceEvent.getName());
            if (serviceEvent.getInfo() != null)
                domainName.setText(serviceEvent.getInfo().getDomain());

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View listItem = null;

            // Rows are added in a fixed order: IPv4, then IPv6, then the properties in the order
            // getPropertyNames yields them. Each address row reads as host address, colon, port.
            if (serviceEvent.getInfo() != null) {
                if(serviceEvent.getInfo().getInet4Address()!=null) {
                    listItem = inflater.inflate(R.layout.service_detail_item_layout, propertiesLayout, false);
                    ItemHolder itemHolder = new ItemHolder(listItem);
                    itemHolder.propertyName.setText(R.string.ip4_address_text);
                    itemHolder.propertyValue.setText(serviceEvent.getInfo().getInet4Address().getHostAddress() + ":" +serviceEvent.getInfo().getPort());
                    propertiesLayout.addView(listItem);
                }
                if (serviceEvent.getInfo().getInet6Address()!=null) {
                    listItem = inflater.inflate(R.layout.service_detail_item_layout, propertiesLayout, false);
                    ItemHolder itemHolder = new ItemHolder(listItem);
                    itemHolder.propertyName.setText(R.string.ip6_address_text);
                    itemHolder.propertyValue.setText(serviceEvent.getInfo().getInet6Address().getHostAddress() + ":" +serviceEvent.getInfo().getPort());
                    propertiesLayout.addView(listItem);
                }

                // Each property name becomes one row whose value is getPropertyString's text for
                // that name.
                List<String> properties = Collections.list(serviceEvent.getInfo().getPropertyNames());
                for(String property : properties) {
                    // Inflated with the parent but not attached, so the row gets layout params
                    // from propertiesLayout before addView inserts it.
                    listItem = inflater.inflate(R.layout.service_detail_item_layout, propertiesLayout, false);
                    ItemHolder itemHolder = new ItemHolder(listItem);
                    itemHolder.propertyName.setText(property);
                    itemHolder.propertyValue.setText(serviceEvent.getInfo().getPropertyString(property));
                    propertiesLayout.addView(listItem);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Shows the action bar again that onCreate hid, if the activity has one.
        if(((AppCompatActivity)getActivity()).getSupportActionBar()!=null)
            ((AppCompatActivity)getActivity()).getSupportActionBar().show();
    }

    /**
     * Holds the two text views of one inflated property row so each branch above can fill them.
     */
    static class ItemHolder {
        TextView propertyName;
        TextView propertyValue;

        public ItemHolder(View itemView) {
            propertyName = (TextView) itemView.findViewById(R.id.property_name);
            propertyValue = (TextView) itemView.findViewById(R.id.property_value);
        }
    }
}
