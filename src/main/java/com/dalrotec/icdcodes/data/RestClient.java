/*
 * Keeps a single, lazily created Volley request queue shared by every caller of getInstance.
 */
package com.dalrotec.icdcodes.data;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RestClient {

    private RequestQueue mRequestQueue;

    private static RestClient mInstance;

    private RestClient(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static RestClient getInstance(Context context) {
        // Only the first call's context builds the queue; contexts passed later are ignored.
        if (mInstance == null) {
            mInstance = new RestClient(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
