// Stand-in for Google Mobile Ads (play-services-ads, not served on the registry): a banner request.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
