/*
 * Callback pair through which a network request reports its result text.
 */
package com.selrerel.net;

public interface NetRequestCallback {
    void onSuccess(String result);

    void onFailure(String result);
}
