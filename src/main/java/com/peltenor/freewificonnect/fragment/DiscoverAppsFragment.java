/*
 * Loads offers in the background for the device's country code and shows them in a grid, each cell
 * with an icon, a name and a rating. onCreateView wires up the grid, its empty view and the
 * progress bar, then calls fetchOffers. Tapping the empty view calls fetchOffers again, so the
 * empty view also works as a retry button. Results are sorted by OfferData's natural order before
 * a new OfferGridAdapter is installed. Tapping a cell reads the OfferData stored as that cell's
 * tag, opens its track link in a viewing activity and records an analytics event.
 */
package com.peltenor.freewificonnect.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.asynctask.GetOffersAsyncTask;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.model.yamobi.OfferData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DiscoverAppsFragment extends Fragment {

    private GridView appsGrid = null;
    private View emptyView = null;
    private ProgressBar progressBar = null;

    /**
     * The offer comes from the cell's tag, which getView sets on every view it binds, not from the
     * adapter position.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OfferData data = (OfferData) view.getTag();
            Intent detailIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(data.getTracklink()));
            startActivity(detailIntent);

            // The event label joins the app name, app id, offer id and payout into one string.
            AnalyticsHelper.getInstance().trackEvent("offer_wall",
                    "offers", "clicked " + data.getAppname()
                            + " appId:" + data.getAppId()
                            + " offerId:" + data.getOfferId()
                            + " payout:" + data.getPayout());
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View v = inflater.inflate(R.layout.fragment_discover_apps, container, false);

        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        appsGrid = (GridView) v.findViewById(R.id.apps_grid);
        emptyView = v.findViewById(R.id.tv_empty_view);
        // Once an empty view is set, the grid shows that view in place of itself while the adapter
        // has no items.
        appsGrid.setEmptyView(emptyView);
        appsGrid.setOnItemClickListener(mOnItemClickListener);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchOffers();
            }
        });
        fetchOffers();
        return v;
    }

    private void fetchOffers() {
        // Hides the retry view during the load; onPostExecute sets it visible again, and
        // setAdapter then lets the grid hide it if offers arrived.
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The task runs on the thread pool executor so it does not queue behind other AsyncTasks
        // on the default serial executor; the country code is its only parameter.
        new GetOffersAsyncTask() {
            @Override
            protected void onPostExecute(List<OfferData> offerDatas) {
                super.onPostExecute(offerDatas);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // A null result becomes an empty list, so the sort and the adapter's size call
                // still work and the empty view shows.
                if (offerDatas == null) {
                    offerDatas = new ArrayList<>();
                }
                // The order is whatever OfferData's compareTo defines.
                Collections.sort(offerDatas);
                appsGrid.setAdapter(new OfferGridAdapter(offerDatas));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, BaseApplication.getCountryCode());
    }

    private class OfferGridAdapter extends BaseAdapter {

        private List<OfferData> mDataList = null;

        OfferGridAdapter(List<OfferData> dataList) {
            mDataList = dataList;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when the grid passes one in; otherwise inflates a new cell.
            if (null == convertView) {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.offer_view, parent, false);
            }

            ViewHolder holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.offer_icon);
            holder.appName = (TextView) convertView.findViewById(R.id.tv_app_name);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);

            OfferData data = mDataList.get(position);
            // A missing icon or name clears the field, so a recycled cell never keeps the previous
            // offer's picture or text.
            if (null != data.getIcon()) {
                Picasso.with(getActivity()).load(data.getIcon()).into(holder.icon);
            } else {
                holder.icon.setImageDrawable(null);
            }
            if (null != data.getAppname() && !data.getAppname().isEmpty()) {
                holder.appName.setText(data.getAppname());
            } else {
                holder.appName.setText("");
            }
            holder.ratingBar.setRating(data.getRatings());
            // This tag is what mOnItemClickListener reads when the cell is tapped.
            convertView.setTag(data);

            return convertView;
        }

        private class ViewHolder {
            private ImageView icon;
            private TextView appName;
            private RatingBar ratingBar;
        }
    }
}
