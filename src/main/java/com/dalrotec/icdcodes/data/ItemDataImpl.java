/*
 * Serves item data from two sources: a web API reached through a shared Volley queue, and a local
 * Realm database. Code lists, children, details and searches come from the API, while favorites
 * live in Realm. Every network call goes through getItemsBySetCodeAndParameters, which builds the
 * query URL, hands the JSON array to ItemParser and reports the parsed list or the failure to the
 * caller's callback. Favorite operations run synchronously on the Realm instance opened in the
 * constructor, and writes are wrapped in transactions.
 */
package com.dalrotec.icdcodes.data;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.dalrotec.icdcodes.OnRetrievedData;
import com.dalrotec.icdcodes.OnSuccessRetrievingData;
import com.dalrotec.icdcodes.model.Item;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ItemDataImpl implements ItemData {

    private RequestQueue mRequestQueue;
    private ItemParser mItemParser;
    private RealmConfiguration mRealmConfig;
    private Realm mRealm;
    public static String URL_BASE = "http://www.medcodes.example/api/";
    public static String CODE_SET_FORMAT = "?code_set=%s";
    public static String ARGUMENTS_FORMAT = "&%s=%s";

    public ItemDataImpl(Context context) {
        mRequestQueue = RestClient.getInstance(context).getRequestQueue();
        mItemParser = new ItemParser();
        // deleteRealmIfMigrationNeeded makes a schema change wipe the stored favorites instead of
        // failing to open the database.
        mRealmConfig = new RealmConfiguration.Builder(context).deleteRealmIfMigrationNeeded().build();
        mRealm = Realm.getInstance(mRealmConfig);
    }


    @Override
    public void asyncGetAllSetCode(final OnRetrievedData<Item> callback) {
        getItemsBySetCodeAndParameters(null, null, null, callback);
    }
    @Override
    public void asyncGetChildrenByParent(final String codeSet, final String parentCode, final OnRetrievedData<Item> callback) {
        // A null parent asks for the top-level items of the code set, with no extra parameter.
        if (parentCode == null) {
            getItemsBySetCodeAndParameters(codeSet, null, null, callback);
        } else {
            getItemsBySetCodeAndParameters(codeSet, "parent", parentCode, callback);
        }
    }

    /**
     * Builds the URL as the base, then the code set, then one optional key-value pair. For
     * example, codeSet "icd10", key "parent" and value "A00 B" add "?code_set=icd10&parent=A00+B".
     * The pair is added only when a non-empty code set is given, so a null code set requests the
     * bare base URL.
     */
    private void getItemsBySetCodeAndParameters(final String codeSet, final String key, final String value, final OnRetrievedData<Item> callback) {
        final StringBuilder arguments = new StringBuilder();
        arguments.append(URL_BASE);
        if (codeSet != null && !codeSet.isEmpty()) {
            arguments.append(String.format(CODE_SET_FORMAT, codeSet));

            if (key != null && value != null) {
                arguments.append(String.format(ARGUMENTS_FORMAT, key, encode(value)));
            }
        }

        JsonArrayRequest childrenRequest = new JsonArrayRequest(arguments.toString(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        List<Item> items = null;
                        try {
                            // A missing code or title makes the parser throw. That failure is
                            // reported through onError, and onSuccess does not fire.
                            items = mItemParser.parse(response);

                        } catch (JSONException e) {
                            callback.onError(e);
                            return;
                        }

                        callback.onSuccess(items);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                });
        mRequestQueue.add(childrenRequest);
    }

    // Query values may contain characters such as '&' or spaces that must not alter the URL.
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Reached only if the runtime does not support UTF-8; the raw value is then sent
            // unencoded.
            return value;
        }
    }

    @Override
    public void asyncGetItemDetails(String codeSet, String itemCode, final OnRetrievedData<Item> callback) {
        getItemsBySetCodeAndParameters(codeSet, "code_details", itemCode, callback);
    }

    @Override
    public void asyncFindItemByKey(String codeSet, String itemKey, final OnRetrievedData<Item> callback) {
        getItemsBySetCodeAndParameters(codeSet, "search", itemKey, callback);
    }

    @Override
    public void asyncGetAllFavorites(final OnSuccessRetrievingData<Item> callback) {
        // Every stored Item is a favorite, so the whole table is returned. The callback runs
        // synchronously on the calling thread.
        RealmResults<Item> allItems = mRealm.where(Item.class).findAll();
        callback.onSuccess(allItems);
    }

    @Override
    public boolean isFavorite(final String code) {
        RealmQuery<Item> query = mRealm.where(Item.class);
        // Matching uses the code field only; the code set is not part of the lookup.
        query.equalTo("code", code);
        Item item = query.findFirst();
        return item != null;
    }

    @Override
    public void removeFavorite(final String code) {
        RealmQuery<Item> query = mRealm.where(Item.class);
        query.equalTo("code", code);
        Item item = query.findFirst();
        if (item != null) {
            // Realm requires deletes to run inside a write transaction.
            mRealm.beginTransaction();
            item.removeFromRealm();
            mRealm.commitTransaction();
        }
    }

    @Override
    public void addFavorite(String codeSet, Item item) {
        mRealm.beginTransaction();
        item.setCodeSet(codeSet);
        // copyToRealm stores a managed copy, so the code set is set first for the stored copy to
        // carry it.
        mRealm.copyToRealm(item);
        mRealm.commitTransaction();
    }
}
