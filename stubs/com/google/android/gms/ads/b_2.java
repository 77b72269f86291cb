// Stand-in for Google Mobile Ads' ad listener: a() loaded, a(int) failed to load with an error
// code, b() opened, c() closed.
package com.google.android.gms.ads;

public class b_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }
}
