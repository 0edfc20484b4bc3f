/*
 * Lists the services of one Bonjour type, showing each service's name and IPv4 address. It reads
 * the events straight from a list it shares with the caller. Tapping a row replaces the shown
 * fragment with a detail fragment for that service and puts the change on the back stack.
 */
package com.peltenor.freewificonnect.adapter.bonjour;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.BaseActivity;
import com.peltenor.freewificonnect.fragment.bonjour.ServiceDetailFragment;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;

import java.util.ArrayList;

import javax.jmdns.ServiceEvent;

public class SubServicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the caller, not copied, so changes made by the caller show up once the adapter
     * is notified.
     */
    private ArrayList<ServiceEvent> subServices;
    private LayoutInflater layoutInflater = null;
    private Context context;

    public SubServicesAdapter(Context context, ArrayList<ServiceEvent> items) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.subServices = items;
    }

    /**
     * No bounds check: a position outside the list throws from ArrayList.get.
     */
    public ServiceEvent getItem(int position) {
        return this.subServices.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one row layout exists, so viewType is ignored.
        View view = this.layoutInflater.inflate(R.layout.sub_service_layout, parent, false);
        return new SubServiceHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SubServiceHolder) {
            final SubServiceHolder subHolder = (SubServiceHolder) holder;
            // Rows are recycled, so every text is set on each bind, including the empty IP below.
            subHolder.subServiceName.setText(getItem(position).getName());

            // Only an IPv4 address is shown; without one the IP text is cleared.
            if (getItem(position).getInfo().getInet4Address() != null) {
                // getHostAddress gives the textual form, such as 192.168.1.10.
                subHolder.subServiceIp.setText(getItem(position).getInfo().getInet4Address().getHostAddress());
            } else {
                subHolder.subServiceIp.setText("");
            }

            // The listener is set again on every bind so a recycled row opens the service now at
            // its position.
            subHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) context)
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.bonjour_frame, ServiceDetailFragment.newInstance(subServices.get(position)))
                            .addToBackStack(null)
                            .commit();
                    AnalyticsHelper.getInstance().trackEvent("bonjour_browser", "show_sub_service_details", null);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.subServices != null ? this.subServices.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the two text views once per inflated row so binds skip findViewById.
     */
    public static class SubServiceHolder extends RecyclerView.ViewHolder {

        TextView subServiceName, subServiceIp;

        public SubServiceHolder(View view) {
            super(view);
            this.subServiceName = (TextView) view.findViewById(R.id.sub_service_name);
            this.subServiceIp = (TextView) view.findViewById(R.id.sub_service_ip);
        }
    }

}
