// Stand-in for the Facebook Audience Network SDK (not served on the registry): the app only declares
// a field of this type and never creates one.
package com.facebook.ads;

public class AdView {
}
