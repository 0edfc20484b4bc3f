// Stand-in for play-services-ads' AdListener (the test ads never fail to load).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
