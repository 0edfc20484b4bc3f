package com.peltenor.freewificonnect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.dao.WifiModel;

/**
 * Wifi list view which holds a container to hold
 * the wifi item view and funconality to style it.
 */
public class FreeWifiListview extends LinearLayout {

    private TextView openWifiTitle;
    private LinearLayout openWifiListContainer;
    private TextView viewAllBtn;

    private BaseAdapter adapter;
    /**
     * True until setMaxVisibleCount is called, so the list shows every adapter item by default.
     */
    private boolean showAll = true;
    private int maxVisibleCount = 0;

    private String listType = null;
    private OnViewAllClickListener viewAllOnClickListener = null;

    /**
     * Interface used for click on view all button
     */
    public interface OnViewAllClickListener {

        /**
         * callback for view all button
         */
        void onClick(String listType);
    }

    /**
     * Constructor of this view
     *
     * @param context context
     * @param attrs attribute
     */
    public FreeWifiListview(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * This constructor skips init(), so the container and title stay null and setAdapter, setTitle
     * and notifyDatasetChanged do nothing.
     */
    public FreeWifiListview(Context context) {
        super(context);
    }

    /**
     * Init the view to be ready for usage
     */
    private void init() {
        inflate(getContext(), R.layout.free_wifi_listview_layout, this);
        openWifiTitle = (TextView) findViewById(R.id.wifi_list_title);
        openWifiListContainer = (LinearLayout) findViewById(R.id.wifi_list);
        viewAllBtn = (TextView) findViewById((R.id.view_all_btn));
        // The listener is read at click time, so it may be set after init; listType is null if
        // setListType was never called.
        viewAllBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // notify that view all is clicked
                if (viewAllOnClickListener != null)
                    viewAllOnClickListener.onClick(listType);
            }
        });
    }

    /**
     * Set the adapter data
     *
     * @param adapter source for wifi item view
     */
    public void setAdapter(BaseAdapter adapter) {
        // Storing the adapter rebuilds every row at once, replacing any rows shown before.
        this.adapter = adapter;
        if (openWifiListContainer != null) {
            openWifiListContainer.removeAllViews();
            makeView();
        }
    }

    /**
     * Title of wifi list view
     * @param title given title
     */
    public void setTitle(String title) {
        if (openWifiTitle != null) {
            openWifiTitle.setText(title);
        }
    }

    /**
     * methods to make view for wifi list container
     */
    private void makeView() {
        if (adapter != null) {
            // With maxVisibleCount 3 and 5 items, 3 positions are built and view all is shown;
            // with 2 items, both are built and the button is hidden.
            int visibleCount = showAll ? adapter.getCount() : Math.min(maxVisibleCount, adapter.getCount());
            for (int i = 0; i < visibleCount; i++) {
                // only wifi items get a view
                if (adapter.getItem(i) instanceof WifiModel) {
                    WifiModel wifiData = (WifiModel) adapter.getItem(i);

                    if (wifiData.getPassword() != null) {
                        wifiData.getPassword().isEmpty();
                    }

                    // parsing wifi data and adding to it's holder
                    View wifiItemView = adapter.getView(i, null, openWifiListContainer);
                    openWifiListContainer.addView(wifiItemView);
                }
            }
            // show view all to show more if items are not displayed
            if (visibleCount < adapter.getCount())
                viewAllBtn.setVisibility(View.VISIBLE);
            else
                viewAllBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Notify for the data update
     */
    public void notifyDatasetChanged() {
        if (openWifiListContainer != null) {
            openWifiListContainer.removeAllViews();
            makeView();
        }
    }

    /**
     * Takes effect only on the next setAdapter or notifyDatasetChanged, and showAll stays false
     * afterwards.
     */
    public void setMaxVisibleCount(int visibleCount) {
        maxVisibleCount = visibleCount;
        showAll = false;
    }

    public void setListType(String type) {
        this.listType = type;
    }

    public void setViewAllOnClickListener(OnViewAllClickListener clickListener) {
        this.viewAllOnClickListener = clickListener;
    }
}
