/*
 * Callback that receives the list of items a data request produced.
 */
package com.dalrotec.icdcodes;

import java.util.List;

public interface OnSuccessRetrievingData<E> {
    void onSuccess(List<E> data);
}
