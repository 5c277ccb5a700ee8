/*
 * Callback pair that reports either a result object or a failure object.
 */
package com.zenbeno.core.interfaces;

public interface ICallBackResult {
    void callBackResult(Object object);

    void callFailReulst(Object object);
}
