/*
 * Adds menu-creation, search and menu-selection hooks to the back-press callback, each returning a
 * boolean like Activity's methods of the same names.
 */
package com.dalrotec.icdcodes;

import android.view.Menu;
import android.view.MenuItem;

public interface SetCodesSearchable extends OnBackButtonPressedListener{

    void onBackButtonPressed();

    boolean onCreateOptionsMenu(Menu menu);

    boolean onSearchRequested();

    boolean onOptionsItemSelected(MenuItem item);

}
