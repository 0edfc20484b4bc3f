/*
 * Binds a list row to a service type name and its sub-service count, finding both text views once
 * in the constructor and filling them on each render.
 */
package com.peltenor.freewificonnect.holders.toolbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;

public class ServiceTypeViewHolder extends RecyclerView.ViewHolder {

    private TextView subServiceCount = null, serviceTypeName = null;

    public ServiceTypeViewHolder(View view){
        super(view);
        subServiceCount     =   (TextView) view.findViewById(R.id.sub_service_count);
        serviceTypeName     =   (TextView) view.findViewById(R.id.service_type_name);
    }

    /**
     * A null name leaves both views untouched, so a recycled row keeps its previous text; a count
     * of 3 shows as "3 services".
     */
    public void render(Context context, String serviceTypeNameData, int subServiceCountValue){
        if(serviceTypeNameData != null){
            serviceTypeName.setText(serviceTypeNameData);
            subServiceCount.setText(subServiceCountValue + " services");
        }
    }
}
