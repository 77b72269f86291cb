// Stand-in for libffmpeg's load callback: a() on failure, b() on success, c() when finished.
package com.github.hiteshsondhi88.libffmpeg;

public class g_2 {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}
