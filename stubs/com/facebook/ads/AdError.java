// Stand-in for the Facebook Audience Network ad service, which is not rebuilt here: the error of a failed ad load.
package com.facebook.ads;

public class AdError {
}
