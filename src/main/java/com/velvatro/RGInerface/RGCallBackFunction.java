/*
 * Callback with three outcomes, each handed any number of untyped arguments.
 */
package com.velvatro.RGInerface;

public interface RGCallBackFunction {
    void onComplete(Object... params);

    void onCancel(Object... params);

    void onError(Object... params);
}
