/*
 * Stand-in for the mobile ads service (not rebuilt): a request that nothing ever answers.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
