// Stand-in for the Facebook Audience Network SDK (not served on the registry): an ad handed to listeners.
package com.facebook.ads;

public interface Ad {
}
