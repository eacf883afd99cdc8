/*
 * Callback for a failed data request, receiving the error as an untyped object.
 */
package com.dalrotec.icdcodes;

public interface OnErrorRetrievingData {
    void onError(Object error);
}
