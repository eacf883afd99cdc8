/*
 * Binds a list of Item objects to list rows, showing each item's code and, when a title view is
 * configured, its title. getView reuses a recycled row or inflates the layout given to the
 * constructor. It then uses the field IDs stored at construction to find the text views. A code
 * field ID of zero means the row itself is the TextView.
 */
package com.dalrotec.icdcodes.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalrotec.icdcodes.model.Item;

import java.util.List;

/**
 * Item Adapter class.
 */
public class ItemAdapter extends ArrayAdapter<Item> {
    private int mResource;
    private int mFieldCode = 0;
    private int mFieldTitle = 0;
    private final LayoutInflater mInflater;

    /**
     * With both field IDs zero, the layout must be a bare TextView, and only the code is shown.
     */
    public ItemAdapter(Context context, int resource, List<Item> objects) {
        this(context, resource, 0, 0, objects);
    }

    public ItemAdapter(Context context, int resource, int textViewResourceId, int txtViewTitle,
            List<Item> objects) {
        super(context, resource, textViewResourceId, objects);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mFieldCode = textViewResourceId;
        mFieldTitle = txtViewTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        TextView txtViewCode;
        TextView txtViewTitle;

        // A non-null convertView is a row the list built earlier, so inflating is skipped.
        if (convertView == null) {
            view = mInflater.inflate(mResource, parent, false);
        } else {
            view = convertView;
        }

        try {
            if (mFieldCode == 0) {
                // If no custom field is assigned, assume the whole resource is a TextView
                txtViewCode = (TextView) view;
                txtViewTitle = null;
            } else {
                // Otherwise, find the TextView field within the layout
                txtViewCode = view.findViewById(mFieldCode);
                txtViewTitle = view.findViewById(mFieldTitle);
            }
        } catch (ClassCastException e) {
            // Reached when the code field ID is zero but the layout's root view is not a TextView.
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        final Item item = getItem(position);
        txtViewCode.setText(item.getCode());
        if (txtViewTitle != null) {
            txtViewTitle.setText(item.getTitle());
        }

        return view;
    }
}
