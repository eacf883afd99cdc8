/*
 * Single no-argument callback asking the implementer to update its tab.
 */
package com.dalrotec.icdcodes;

public interface UpdateTabViewListener {

    void updateTab();
}
