// Stand-in for AdMob's AdRequest: no ad network is reached; a request only marks an ad as asked for.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
