// Stand-in for Google Mobile Ads' ad request and its builder (d_2.a_2().a() builds one).
package com.google.android.gms.ads;

public class d_2 {
    public static class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
