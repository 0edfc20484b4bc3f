// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient. There is no
// Play services app to connect to, so connect() only marks the client connected.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private final Context mContext;
    private boolean mConnected;

    private GoogleApiClient(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        mConnected = true;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void disconnect() {
        mConnected = false;
    }

    public static final class Builder {

        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext);
        }
    }
}
