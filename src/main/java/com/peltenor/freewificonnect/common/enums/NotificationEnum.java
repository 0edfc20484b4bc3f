package com.peltenor.freewificonnect.common.enums;

/**
 * Requests for notifications, posted on the EventBus.
 */
public enum NotificationEnum {
    SHOW_HOTSPOT_NOTIFICATION
}
