/*
 * Finds a country code for the device and hands it to a listener. The telephony network country is
 * used when it is non-empty. Otherwise a background chain fetches a location and reverse-geocodes
 * it into an Address, falling back to the configuration locale's country wherever a step yields
 * nothing usable. The listener is kept in a field for each request, so a newer request replaces
 * the listener that an older pending one will report to.
 */
package com.peltenor.freewificonnect.helper;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import bolts.Task;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.task.GetAddressFromLocationCallable;
import com.peltenor.freewificonnect.callables.LocationFetchCallable;
import com.peltenor.freewificonnect.common.Utils;
import com.peltenor.shared.task.CallableContinuation;
import com.peltenor.shared.task.CallableTask;
import com.peltenor.shared.task.OnCompleteListener;
import com.peltenor.shared.task.utils.CallableTasks;

import java.util.concurrent.Callable;

public class GetCurrentCountryCodeHelper {
    private Context mContext;
    private OnCountryCodeReceiveListener mListener;

    public interface OnCountryCodeReceiveListener {
        public void onCountryCodeReceive(String countryCode);
    }

    public GetCurrentCountryCodeHelper() {
        mContext = BaseApplication.getAppContext();
    }

    public void getCountryCode(OnCountryCodeReceiveListener listener) {
        mListener = listener;
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = tm.getNetworkCountryIso();
        if (countryCodeValue != null && countryCodeValue.length() > 0) {
            // On this path the listener is called synchronously, before getCountryCode returns.
            mListener.onCountryCodeReceive(countryCodeValue);
        } else {
            new CallableTask(new LocationFetchCallable(mContext)).followWith(new CallableContinuation() {
                @Override
                public Callable getCallable(Object object) {
                    // With no location (null or some other type), geocoding is skipped and the
                    // locale callable makes the chain's result a String, which the String branch
                    // below handles.
                    if(object != null && object instanceof Location) {
                        return new GetAddressFromLocationCallable(mContext, (Location) object);
                    }else {
                        return getCountryCodeFromLocale();
                    }
                }
            }).addOnCompleteListener(new OnCompleteListener<Object>() {
                @Override
                public void onComplete(@NonNull Task<Object> task) {
                    Object taskResult = task.getResult();
                    if (taskResult != null && taskResult instanceof Address) {
                        Address address = (Address) taskResult;
                        // A geocoded address without a country code also falls back to the locale.
                        if (!Utils.isNullOrEmpty(address.getCountryCode())) {
                            String userCountry = address.getCountryCode();
                            mListener.onCountryCodeReceive(userCountry);
                        }else {
                            try {
                                mListener.onCountryCodeReceive(getCountryCodeFromLocale().call());
                            } catch (Exception e) {
                                // If the fallback throws, the exception is only printed and the
                                // listener is never called for this request.
                                e.printStackTrace();
                            }
                        }
                    }else if(taskResult instanceof String){
                        String defaultCountryCode = (String) taskResult;
                        mListener.onCountryCodeReceive(defaultCountryCode);
                    } else {
                        try {
                            String defaultCountryCode = getCountryCodeFromLocale().call();
                            mListener.onCountryCodeReceive(defaultCountryCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }).execute();
        }
    }

    private Callable<String> getCountryCodeFromLocale(){
        // The locale's country is read when this method is called, not when the callable runs, and
        // it can be an empty string if the locale has no country.
        return CallableTasks.callForResult(mContext.getResources().getConfiguration().locale.getCountry());
    }
}
