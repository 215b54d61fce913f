// Stand-in for Google Mobile Ads' AdListener: only the ad-closed callback.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
