/*
 * Checks that favorites stored by ItemDataImpl persist across instances. One instance adds two
 * favorites under different code sets; a second instance sees one of them and removes it. The
 * first instance then finds only the remaining one, still carrying its code set.
 */
package com.dalrotec.icdcodes.data;

import com.dalrotec.icdcodes.model.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ItemDataImplTest {

    private static Item item(String code) {
        Item item = new Item();
        item.setCode(code);
        item.setTitle("title of " + code);
        return item;
    }

    @Test
    public void favoritesAreKeptForEveryInstanceUntilRemoved() {
        ItemDataImpl data = new ItemDataImpl(RuntimeEnvironment.getApplication());
        data.addFavorite("icd10cm", item("A00.0"));
        data.addFavorite("icd9cm", item("460"));

        ItemDataImpl other = new ItemDataImpl(RuntimeEnvironment.getApplication());
        assertTrue(other.isFavorite("460"));
        assertFalse(other.isFavorite("A00.1"));
        other.removeFavorite("460");

        assertFalse(data.isFavorite("460"));
        final List<Item> favorites = new ArrayList<>();
        // The assertions that follow rely on the callback having run before asyncGetAllFavorites
        // returns.
        data.asyncGetAllFavorites(favorites::addAll);
        assertEquals(1, favorites.size());
        assertEquals("A00.0", favorites.get(0).getCode());
        assertEquals("icd10cm", favorites.get(0).getCodeSet());
    }
}
