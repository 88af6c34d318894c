/*
 * Callback pair fired when network connectivity is gained or lost.
 */
package com.lanvirix.checkin19.listeners;

public interface OnConnectivityChangeListener {
    void onConnected();
    void onDisconnected();
}
