/*
 * Checks how ItemParser maps JSON arrays to Items. A has_children of '1' or 'true' counts as
 * having children, while '0' or an absent field does not. Missing notes become an empty string,
 * and one item without a title makes the whole parse throw JSONException.
 */
package com.dalrotec.icdcodes.data;

import com.dalrotec.icdcodes.model.Item;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ItemParserTest {

    @Test
    public void anyHasChildrenButZeroMeansChildren() throws JSONException {
        // Unquoted keys and single-quoted values are accepted by org.json's lenient parser.
        List<Item> items = new ItemParser().parse(new JSONArray("[{code:'A', title:'a', has_children:'1'},"
                + "{code:'B', title:'b', has_children:'0'}, {code:'C', title:'c', has_children:'true'},"
                + "{code:'D', title:'d'}]"));
        assertTrue(items.get(0).isHasChildren());
        assertFalse(items.get(1).isHasChildren());
        assertTrue(items.get(2).isHasChildren());
        assertFalse(items.get(3).isHasChildren());
        assertEquals("", items.get(3).getNotes());
    }

    @Test(expected = JSONException.class)
    public void anItemWithoutTitleRejectsTheAnswer() throws JSONException {
        new ItemParser().parse(new JSONArray("[{code:'A', title:'a'}, {code:'B'}]"));
    }
}
