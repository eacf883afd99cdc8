/*
 * Defines string keys, each starting with an underscore, named for code sets, codes, items,
 * general data and notes.
 */
package com.dalrotec.icdcodes.data;

public class Constants {

    public static final String SET_CODE = "_set_code";
    public static final String CODE = "_code";
    public static final String ITEM = "_item";
    public static final String GENERAL = "_general";
    public static final String NOTES = "_notes";
}
