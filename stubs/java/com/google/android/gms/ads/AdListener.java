// Stand-in for Google Mobile Ads' AdListener: c() is the ad-closed callback.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void c() {
    }
}
