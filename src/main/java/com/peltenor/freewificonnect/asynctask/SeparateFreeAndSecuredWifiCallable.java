/*
 * Splits a collection of Wi-Fi entries into open networks and all others. It returns a Pair with
 * the open set first and the secured set second, and runs as a Callable on an executor.
 */
package com.peltenor.freewificonnect.asynctask;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.peltenor.freewificonnect.common.enums.NetworkCapabilityEnum;
import com.peltenor.freewificonnect.dao.WifiModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.Callable;

public class SeparateFreeAndSecuredWifiCallable implements Callable<Pair<Collection<WifiModel>, Collection<WifiModel>>> {

    private Collection<WifiModel> wifiModels = null;

    public SeparateFreeAndSecuredWifiCallable(@NonNull Collection<WifiModel> wifiModels) {
        this.wifiModels = wifiModels;
    }

    @Override
    public Pair<Collection<WifiModel>, Collection<WifiModel>> call() {
        // Despite the NonNull annotation, a null input is treated as empty and gives two empty
        // sets.
        if ( null == wifiModels ) {
            wifiModels = new ArrayList<>(0);
        }

        // HashSets keep only one of any entries that are equal under WifiModel's equals.
        Collection<WifiModel> freeNetworks = new HashSet<>();
        Collection<WifiModel> securedNetworks = new HashSet<>();

        if (!wifiModels.isEmpty()) {
            for (WifiModel wifiModel : wifiModels) {
                // Only an exact match with the SECURITY_NONE enum name counts as free. A null or
                // any other capability string goes into the secured set.
                if ( null != wifiModel.getCapability() && wifiModel.getCapability().equals(NetworkCapabilityEnum.SECURITY_NONE.name()) ) {
                    freeNetworks.add(wifiModel);
                } else {
                    securedNetworks.add(wifiModel);
                }
            }
        }
        return new Pair<>(freeNetworks, securedNetworks);
    }
}
