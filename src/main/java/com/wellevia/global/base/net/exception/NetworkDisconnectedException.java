package com.wellevia.global.base.net.exception;

import java.io.IOException;

/**
 * A request made while the device has no network.
 */
public class NetworkDisconnectedException extends IOException {
    public NetworkDisconnectedException() {
        super("network disconnected");
    }
}
