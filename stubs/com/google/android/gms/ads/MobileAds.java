// Stand-in for play-services-ads' MobileAds: nothing to start, the stand-in ads need no service.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
