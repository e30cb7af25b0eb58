// Stand-in for the ad service's listener, with the names the app calls: a() loaded, c() closed.
package com.google.android.gms.ads;

public class AdListener {

    public void a() {
    }

    public void c() {
    }
}
