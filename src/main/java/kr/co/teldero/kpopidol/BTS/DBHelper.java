/*
 * Keeps the app's local SQLite data in three tables: search history entries, playlist folders, and
 * the videos inside each folder, whose PLAYLIST_ID points at a folder with ON DELETE CASCADE.
 * Every write method follows one pattern: open a writable database, switch to WAL journaling, run
 * one statement inside a transaction, then end the transaction and close the database in finally.
 * Read methods run raw queries on the readable database, close only their cursor, and copy the
 * rows into lists or value objects. Foreign keys are turned on in onOpen, so deleting a folder
 * also removes its items.
 */
package kr.co.teldero.kpopidol.BTS;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBHelper";

    private Context mContext;
    private UtilCls mUtilCls;

    public DBHelper (Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super (context, name, factory, version);
        mContext = context;
        mUtilCls = new UtilCls(context);
    }

    /**
     * Runs each time the database opens, because SQLite leaves foreign key enforcement off per
     * connection; without it the ON DELETE CASCADE on PLAYLIST_TABLE would do nothing and deleting
     * a folder would leave its items behind.
     */
    @Override
    public void onOpen (SQLiteDatabase db) {
        db.setForeignKeyConstraintsEnabled (true);
    }

    @Override
    public void onCreate (SQLiteDatabase db) {
        //검색어 히스토리 테이블 생성
        StringBuffer sb = new StringBuffer ();
        sb.append (" CREATE TABLE SEARCH_HISTORY_TABLE ( ");
        sb.append (" _ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append (" SEARCH_TXT TEXT NOT NULL) ");
        db.execSQL (sb.toString ());

        //재생 목록 테이블 생성
        StringBuffer sb_userPlay = new StringBuffer ();
        sb_userPlay.append (" CREATE TABLE PLAYLIST_TITLE_TABLE ( ");
        // Declared as INTEGER PRIMARY KEY, so SQLite assigns the next rowid when an insert leaves
        // the column out, as addPlaylistTitle does.
        sb_userPlay.append (" PLAYLIST_ID INTEGER PRIMARY KEY NOT NULL, ");
        sb_userPlay.append (" PLAYLIST_NAME TEXT NOT NULL) ");
        db.execSQL (sb_userPlay.toString ());

        //재생 목록 정보
        StringBuffer sb_userPlayItem = new StringBuffer ();
        sb_userPlayItem.append (" CREATE TABLE PLAYLIST_TABLE ( ");
        sb_userPlayItem.append (" _ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // Each item belongs to one folder; removing the folder row deletes its items, but only
        // while foreign keys are enabled (see onOpen).
        sb_userPlayItem.append (" PLAYLIST_ID INTEGER REFERENCES PLAYLIST_TITLE_TABLE (PLAYLIST_ID) ON DELETE CASCADE NOT NULL, ");
        sb_userPlayItem.append (" VIDEOID TEXT NOT NULL, ");
        sb_userPlayItem.append (" TITLE TEXT NOT NULL, ");
        sb_userPlayItem.append (" ARTIST TEXT NOT NULL, ");
        sb_userPlayItem.append (" IMG_DEF TEXT NOT NULL, ");
        sb_userPlayItem.append (" IMG_STD TEXT NOT NULL, ");
        sb_userPlayItem.append (" FAVORITE INTEGER, ");
        // SQLite fills this in with the local time of the insert, since addPlaylist never supplies
        // it; FAVORITE is likewise left NULL there.
        sb_userPlayItem.append (" DATA_DATE DATETIME DEFAULT (datetime('now','localtime'))) ");
        db.execSQL (sb_userPlayItem.toString ());

        Log.d (TAG, "+++ Table 생성완료 +++");
    }

    /**
     * Any version change drops all three tables and rebuilds them through onCreate, so every saved
     * search and playlist is discarded rather than migrated.
     */
    @Override
    public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d (TAG, "+++ onUpgrade:oldVersion, newVersion : " + oldVersion + ", " + newVersion + " +++");

        db.execSQL ("drop table if exists SEARCH_HISTORY_TABLE");
        db.execSQL ("drop table if exists PLAYLIST_TITLE_TABLE");
        db.execSQL ("drop table if exists PLAYLIST_TABLE");
        onCreate (db);
    }

    /**
     * Empties all three tables but keeps their structure. Folders are deleted before items; with
     * foreign keys on, the cascade already removes the items of those folders, and the last delete
     * clears any rows still left.
     */
    public void delDB () {
        SQLiteDatabase db = getWritableDatabase ();

        DatabaseUtils.stringForQuery (db, "PRAGMA journal_mode = WAL;", null);

        db.execSQL ("DELETE FROM SEARCH_HISTORY_TABLE");
        db.execSQL ("DELETE FROM PLAYLIST_TITLE_TABLE");
        db.execSQL ("DELETE FROM PLAYLIST_TABLE");
        db.close ();
    }

    /**
     * Appends one row on every call, even for a text already stored; duplicates are merged only
     * when read back by getSearchHistory.
     */
    public void addSearchHistory (String search) {
        SQLiteDatabase db = getWritableDatabase ();

        DatabaseUtils.stringForQuery (db, "PRAGMA journal_mode = WAL;", null);

        db.beginTransaction ();

        try {
            StringBuffer sb = new StringBuffer ();
            sb.append (" INSERT INTO SEARCH_HISTORY_TABLE ( ");
            sb.append (" SEARCH_TXT ) ");
            // sqlEscapeString wraps the text in single quotes and doubles any quote inside it, so
            // it can sit in the statement as a literal.
            sb.append (" VALUES (" + DatabaseUtils.sqlEscapeString (search) + ") ");

            db.execSQL (sb.toString ());
            // Marks the transaction for commit; if execSQL throws, this line is skipped and
            // endTransaction in finally rolls back before the database is closed.
            db.setTransactionSuccessful ();
        } finally {
            db.endTransaction ();
            db.close ();
        }
    }

    /**
     * Returns each distinct search text once, newest first, ranked by the largest _ID among its
     * rows. Example: inserts of "a" (_ID 1), "b" (2) and "a" (3) give max IDs a=3 and b=2, so the
     * list is [a, b]; an empty table gives an empty list.
     */
    public ArrayList<String> getSearchHistory () {
        ArrayList<String> aryResult = new ArrayList<String> ();

        StringBuffer sb = new StringBuffer ();
        sb.append (" SELECT max(_ID) as ID, SEARCH_TXT FROM SEARCH_HISTORY_TABLE GROUP BY SEARCH_TXT " +
                "ORDER BY ID DESC");

        Cursor cursor = getReadableDatabase ().rawQuery (sb.toString (), null);
        if (cursor.getCount () > 0) {
            cursor.moveToFirst ();
            do {
                aryResult.add (cursor.getString (cursor.getColumnIndex ("SEARCH_TXT")));
            } while (cursor.moveToNext ());
        }

        cursor.close ();

        return aryResult;
    }

    /**
     * Adds one video to folder iPlaylistId; the folder must exist, or the foreign key check fails
     * the insert and the transaction rolls back. Nothing here stops the same video from being
     * added to a folder twice.
     */
    public void addPlaylist (int iPlaylistId, String videoId, String videoTitle, String videoArtist, String imgDef, String imgStd) {
        SQLiteDatabase db = getWritableDatabase ();

        DatabaseUtils.stringForQuery (db, "PRAGMA journal_mode = WAL;", null);

        db.beginTransaction ();

        try {
            StringBuffer sb = new StringBuffer ();
            sb.append (" INSERT INTO PLAYLIST_TABLE ( ");
            sb.append (" PLAYLIST_ID, VIDEOID, TITLE, ARTIST, IMG_DEF, IMG_STD) ");
            // String.valueOf turns a null videoId, imgDef or imgStd into the text "null", so these
            // three columns always receive a value; title and artist are escaped as passed.
            sb.append (" VALUES (" + iPlaylistId + "," + DatabaseUtils.sqlEscapeString (String.valueOf (videoId)) + "," + DatabaseUtils.sqlEscapeString (videoTitle) + ","
                    + DatabaseUtils.sqlEscapeString (videoArtist) + "," + DatabaseUtils.sqlEscapeString (String.valueOf (imgDef)) + "," + DatabaseUtils.sqlEscapeString (String.valueOf (imgStd)) + ") ");

            db.execSQL (sb.toString ());
            db.setTransactionSuccessful ();
        } finally {
            db.endTransaction ();
            db.close ();
        }
    }

    /**
     * Returns the items of one folder in whatever order SQLite yields them, since no ORDER BY is
     * given; an unknown or empty folder gives an empty list. The _ID stored in each MusicInfoCls
     * is the item key that deletePlayListItem expects.
     */
    public ArrayList<MusicInfoCls> getPlayList (int playlistId) {
        ArrayList<MusicInfoCls> aryResult = new ArrayList<> ();

        StringBuffer sb = new StringBuffer ();
        sb.append (" SELECT _ID, VIDEOID, TITLE, ARTIST, IMG_DEF, IMG_STD, FAVORITE, DATA_DATE FROM PLAYLIST_TABLE WHERE PLAYLIST_ID = " + playlistId);

        Cursor cursor = getReadableDatabase ().rawQuery (sb.toString (), null);
        if (cursor.getCount () > 0) {
            cursor.moveToFirst ();
            do {
                int id = cursor.getInt (cursor.getColumnIndex ("_ID"));
                String videoId = cursor.getString (cursor.getColumnIndex ("VIDEOID"));
                String videoTitle = cursor.getString (cursor.getColumnIndex ("TITLE"));
                String videoArtist = cursor.getString (cursor.getColumnIndex ("ARTIST"));
                String imgDef = cursor.getString (cursor.getColumnIndex ("IMG_DEF"));
                String imgStd = cursor.getString (cursor.getColumnIndex ("IMG_STD"));

                String dataTime = cursor.getString (cursor.getColumnIndex ("DATA_DATE"));
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    df.parse(dataTime);
                }catch (ParseException e) {
                    Log.e(TAG, "+++ Parsing ISO8601 datetime failed", e );
                }

                MusicInfoCls musicInfo = new MusicInfoCls (id, videoId, null, imgDef, imgStd, videoTitle, videoArtist, null);
                aryResult.add (musicInfo);
            } while (cursor.moveToNext ());
        }

        cursor.close ();

        return aryResult;
    }

    /**
     * Deletes the folder row with this ID, and its items in PLAYLIST_TABLE go with it through the
     * cascade. An ID that matches no folder deletes nothing.
     */
    public void deletePlayListFolder (int folderID) {
        SQLiteDatabase db = getWritableDatabase ();

        DatabaseUtils.stringForQuery (db, "PRAGMA journal_mode = WAL;", null);

        db.beginTransaction ();

        try {
            StringBuffer sb = new StringBuffer ();
            sb.append (" delete from PLAYLIST_TITLE_TABLE " +
                    "where PLAYLIST_ID = " + folderID);

            db.execSQL (sb.toString ());
            db.setTransactionSuccessful ();
        } finally {
            db.endTransaction ();
            db.close ();
        }
    }

    /**
     * Removes a single item by its PLAYLIST_TABLE _ID, not by folder ID or video ID.
     */
    public void deletePlayListItem (int iPlaylistItemID) {
        SQLiteDatabase db = getWritableDatabase ();

        DatabaseUtils.stringForQuery (db, "PRAGMA journal_mode = WAL;", null);

        db.beginTransaction ();

        try {
            StringBuffer sb = new StringBuffer ();
            sb.append (" delete from PLAYLIST_TABLE where _ID = " + iPlaylistItemID);

            db.execSQL (sb.toString ());
            db.setTransactionSuccessful ();
        } finally {
            db.endTransaction ();
            db.close ();
        }
    }

    /**
     * Builds one PlayListClass per folder, with its item count and a cover image URL. For each
     * folder row it runs a second query through getPlaylistMusicData while the outer cursor is
     * still open, so one call makes one query plus one more per folder.
     */
    public ArrayList<PlayListClass> getPlayListFolder () {
        ArrayList<PlayListClass> aryResult = new ArrayList<PlayListClass> ();

        StringBuffer sb = new StringBuffer ();
        sb.append (" SELECT PLAYLIST_ID as id, PLAYLIST_NAME as name FROM PLAYLIST_TITLE_TABLE");

        Cursor cursor = getReadableDatabase ().rawQuery (sb.toString (), null);
        if (cursor.getCount () > 0) {
            cursor.moveToFirst ();
            do {
                int id = cursor.getInt (cursor.getColumnIndex ("id"));
                String name = cursor.getString (cursor.getColumnIndex ("name"));

                // AtomicReference serves as an output parameter here; the defaults 0 and null
                // remain for a folder with no items, because the grouped query then returns no
                // row.
                AtomicReference<Integer> count = new AtomicReference<Integer> (Integer.valueOf (0));
                AtomicReference<String> imgStatus = new AtomicReference<> (null);
                getPlaylistMusicData (id, count, imgStatus);

                aryResult.add (new PlayListClass (id, name, count.get (), imgStatus.get ()));
            } while (cursor.moveToNext ());
        }

        cursor.close ();

        return aryResult;
    }

    /**
     * Fills count and imgStatus for one folder. The WHERE clause fixes PLAYLIST_ID, so GROUP BY
     * yields at most one row and the loop runs at most once; img is a bare column beside an
     * aggregate, so SQLite takes it from one of the folder's rows with no defined choice. Example:
     * a folder with three items gives count 3 and one of their IMG_DEF values.
     */
    private void getPlaylistMusicData (int playlistID, AtomicReference<Integer> count, AtomicReference<String> imgStatus) {
        StringBuffer sb = new StringBuffer ();
        sb.append (" SELECT count(*) as count, img_def as img FROM PLAYLIST_TABLE where PLAYLIST_ID = " + playlistID
                + " group by PLAYLIST_ID");

        Cursor cursor = getReadableDatabase ().rawQuery (sb.toString (), null);
        if (cursor.getCount () > 0) {
            cursor.moveToFirst ();
            do {
                int tempCount = cursor.getInt (cursor.getColumnIndex ("count"));
                String tempImg = cursor.getString (cursor.getColumnIndex ("img"));

                count.set (tempCount);
                imgStatus.set (tempImg);
            } while (cursor.moveToNext ());
        }

        cursor.close ();
    }

    /**
     * Creates a folder, leaving PLAYLIST_ID out so SQLite assigns it. Names are not checked for
     * uniqueness here; checkDuplicated reports whether a name is already taken.
     */
    public void addPlaylistTitle (String title) {
        SQLiteDatabase db = getWritableDatabase ();

        DatabaseUtils.stringForQuery (db, "PRAGMA journal_mode = WAL;", null);

        db.beginTransaction ();

        try {
            StringBuffer sb = new StringBuffer ();
            sb.append (" INSERT INTO PLAYLIST_TITLE_TABLE ( ");
            sb.append (" PLAYLIST_NAME ) ");
            sb.append (" VALUES (" + DatabaseUtils.sqlEscapeString (title) + ") ");

            db.execSQL (sb.toString ());
            db.setTransactionSuccessful ();
        } finally {
            db.endTransaction ();
            db.close ();
        }
    }

    /**
     * Looks a folder up by exact name. Returns 0 when no folder matches; if several share the
     * name, the loop leaves the ID of the last row the cursor returns.
     */
    public int getPlayListID (String playListName) {
        int iPlaylistID = 0;
        StringBuffer sb = new StringBuffer ();
        sb.append (" SELECT PLAYLIST_ID FROM PLAYLIST_TITLE_TABLE where PLAYLIST_NAME = " + DatabaseUtils.sqlEscapeString (playListName));

        Cursor cursor = getReadableDatabase ().rawQuery (sb.toString (), null);
        if (cursor.getCount () > 0) {
            cursor.moveToFirst ();
            do {
                iPlaylistID = cursor.getInt (cursor.getColumnIndex ("PLAYLIST_ID"));
            } while (cursor.moveToNext ());
        }

        cursor.close ();

        return iPlaylistID;
    }

    /**
     * Lists folders with ID and name only. Count and image are fixed to 0 and null, unlike
     * getPlayListFolder, so no per-folder query runs.
     */
    public ArrayList<PlayListClass> getPlayListTitle () {
        ArrayList<PlayListClass> aryResult = new ArrayList<PlayListClass> ();

        StringBuffer sb = new StringBuffer ();
        sb.append (" SELECT * FROM PLAYLIST_TITLE_TABLE");

        Cursor cursor = getReadableDatabase ().rawQuery (sb.toString (), null);
        if (cursor.getCount () > 0) {
            cursor.moveToFirst ();
            do {
                int id = cursor.getInt (cursor.getColumnIndex ("PLAYLIST_ID"));
                String name = cursor.getString (cursor.getColumnIndex ("PLAYLIST_NAME"));

                aryResult.add (new PlayListClass (id, name, 0, null));
            } while (cursor.moveToNext ());
        }

        cursor.close ();

        return aryResult;
    }


    /**
     * COUNT(*) always yields exactly one row, so moving to the first row and reading column 0
     * needs no empty check; the result is true when at least one folder has exactly this name.
     */
    public boolean checkDuplicated (String title) {
        boolean ret = false;

        StringBuffer sb = new StringBuffer ();
        sb.append (" SELECT COUNT(*) FROM PLAYLIST_TITLE_TABLE WHERE PLAYLIST_NAME = " + DatabaseUtils.sqlEscapeString (title));

        Cursor cursor = getReadableDatabase().rawQuery(sb.toString(), null);
        cursor.moveToFirst();
        if (cursor.getInt(0) > 0)
            ret = true;

        cursor.close();

        Log.d (TAG, "+++ checkDuplicated:title, ret : " + title + ", " + ret + " +++" );

        return ret;
    }
}
