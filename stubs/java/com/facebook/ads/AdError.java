// Stand-in for the Facebook Audience Network SDK (not served on the registry): a load error.
package com.facebook.ads;

public class AdError {
}
