/*
 * Stand-in for the push service's instance id (not rebuilt): the token handed to the app.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
