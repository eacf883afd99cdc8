package com.dalrotec.icdcodes.data;

import com.dalrotec.icdcodes.OnRetrievedData;
import com.dalrotec.icdcodes.OnSuccessRetrievingData;
import com.dalrotec.icdcodes.model.Item;

/**
 * All operations to be satisfied by the datasource.
 */
public interface ItemData {

    /**
     * Get all the codes.
     * @param callback
     */
    void asyncGetAllSetCode(OnRetrievedData<Item> callback);
    /**
     * Get the children by code and code set
     * @param codeSet Classification code set.
     * @param code parent code
     * @param callback
     */
    void asyncGetChildrenByParent(String codeSet, String code, OnRetrievedData<Item> callback);

    /**
     * Get the details by the provided item code and code set
     * @param codeSet
     * @param itemCode
     * @param callback
     */
    void asyncGetItemDetails(String codeSet, String itemCode, OnRetrievedData<Item> callback);

    /**
     * Find the items by the provided key.
     * @param codeSet Code set for the item.
     * @param itemKey Item key to be searched.
     * @param callback Receives the items found by the provided key.
     */
    void asyncFindItemByKey(String codeSet, String itemKey, OnRetrievedData<Item> callback);
    /**
     * Get all favorites items.
     * @param callbackGetAllFavorites Receives the favorite <code>Item</code> objects.
     */
    public void asyncGetAllFavorites(final OnSuccessRetrievingData<Item> callbackGetAllFavorites);

    /**
     * Verify if code exist as favorite.
     * @param code
     * @return true if code is marked as favorite, false otherwise.
     */
    public boolean isFavorite(String code);

    /**
     * Remove a code code from the favorite list.
     * @param code
     */
    public void removeFavorite(String code);

    /**
     * Add a code code to the favorite list.
     * @param codeSet
     * @param item
     */
    public void addFavorite(String codeSet, Item item);
}
