/*
 * Checks two DBHelper rules directly against the database that LibraryTest.db opens, without
 * launching any activity.
 */
package kr.co.teldero.kpopidol.BTS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of DBHelper that the search screen and the playlists rest on. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    @Test
    public void searchHistoryGivesEachSearchOnceNewestFirstAsTyped() {
        DBHelper db = LibraryTest.db();
        db.addSearchHistory("moon");
        db.addSearchHistory("it's \"blue\"");
        db.addSearchHistory("moon");

        // The second "moon" does not add a new entry; it moves the existing one to the front. The
        // quote marks and the apostrophe come back exactly as typed.
        assertEquals(Arrays.asList("moon", "it's \"blue\""), db.getSearchHistory());
    }

    @Test
    public void aDuplicatedPlaylistIsOnlyTheExactName() {
        DBHelper db = LibraryTest.db();
        db.addPlaylistTitle("Road trip");

        assertTrue(db.checkDuplicated("Road trip"));
        // Names match exactly and case counts: a different case or a prefix is not a duplicate.
        assertFalse(db.checkDuplicated("road trip"));
        assertFalse(db.checkDuplicated("Road"));
    }
}
