/*
 * Callbacks for a server call: a list of Wi-Fi models, another result, or failure.
 */
package com.peltenor.freewificonnect.interfaces;

import com.peltenor.freewificonnect.dao.WifiModel;

import java.util.List;

public interface ServerResponseListener {
    void onSuccess(List<WifiModel> models);

    void onSuccess(Object obj);

    void onError();
}
