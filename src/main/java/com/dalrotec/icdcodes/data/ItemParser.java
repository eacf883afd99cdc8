/*
 * Turns a JSON array of item objects into a list of Item models, in array order.
 */
package com.dalrotec.icdcodes.data;

import com.dalrotec.icdcodes.model.Item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemParser {

    public List<Item> parse(JSONArray response) throws JSONException {
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            final Item item = new Item();
            final JSONObject obj = response.getJSONObject(i);

            // code and title are required: getString throws JSONException when either is absent,
            // which fails the whole parse.
            item.setCode(obj.getString("code"));
            item.setTitle(obj.getString("title"));
            item.setPost(obj.optString("post"));
            item.setNotes(obj.optString("notes", ""));
            item.setLink(obj.optString("link", ""));
            // Any value other than "0" counts as having children; a missing field defaults to "0",
            // so it reads as false.
            item.setHasChildren(!obj.optString("has_children", "0").equalsIgnoreCase("0"));

            items.add(item);
        }
        return items;
    }
}
