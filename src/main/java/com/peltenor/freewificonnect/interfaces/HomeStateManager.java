package com.peltenor.freewificonnect.interfaces;

import com.peltenor.freewificonnect.enums.HomeState;

/**
 * The host of the home pages, which follows the setup state.
 */
public interface HomeStateManager {
    void onStateChange(HomeState state);

    HomeState getCurrentState();

    boolean isInSetupMode();
}
