/*
 * Joins the success and error callbacks so one object handles both outcomes.
 */
package com.dalrotec.icdcodes;

public interface OnRetrievedData<E> extends OnErrorRetrievingData, OnSuccessRetrievingData<E> {
}
