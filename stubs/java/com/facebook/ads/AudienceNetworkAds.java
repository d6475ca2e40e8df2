// Stand-in for the Facebook Audience Network SDK (not served on the registry): there is no ad
// network to start, so initialising does nothing.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
