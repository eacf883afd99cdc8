/*
 * Single callback for a back-button press, with no arguments or result.
 */
package com.dalrotec.icdcodes;

public interface OnBackButtonPressedListener {

    void onBackButtonPressed();
}
