// Stand-in for libffmpeg's load callback: onFailure() on failure, onSuccess() on success,
// onFinish() when finished.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onFailure() {
    }

    public void onSuccess() {
    }

    public void onFinish() {
    }
}
