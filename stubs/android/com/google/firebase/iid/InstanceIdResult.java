package com.google.firebase.iid;

/**
 * Stand-in for the messaging service's instance id result: the device's messaging token.
 */
public interface InstanceIdResult {
    String getToken();
}
