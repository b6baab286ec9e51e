// Stand-in for the Facebook Audience Network ad service, which is not rebuilt here: an ad handed to listeners.
package com.facebook.ads;

public interface Ad {
}
