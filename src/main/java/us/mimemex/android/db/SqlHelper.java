/*
 * Creates the single posts table and holds the column names shared by PostData and Post. It
 * converts a Post into ContentValues for inserts and looks up cursor column indexes through a
 * static cache. onCreate runs the CREATE TABLE statement the first time the database file is
 * opened.
 */
package us.mimemex.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

import us.mimemex.android.db.model.Post;

/**
 * Helper to open sqlite database.
 */
public class SqlHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "posts.db";
    /**
     * Passed to SQLiteOpenHelper, which calls onUpgrade only when this number is higher than the
     * one stored in the file.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_POSTS = "posts";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_IMAGE = "image";
    public static final String COLUMN_LAT = "lat";
    public static final String COLUMN_LNG = "lng";
    public static final String COLUMN_AISLE = "aisle";
    public static final String COLUMN_FLOOR = "floor_lvl";
    public static final String COLUMN_ADDRESS = "address";

    /**
     * Projection used by PostData's query. Its order fixes the cursor positions that
     * getColumnIndex caches.
     */
    public static final String[] COLUMNS = new String[] {
            COLUMN_ID,
            COLUMN_TITLE,
            COLUMN_IMAGE,
            COLUMN_LAT,
            COLUMN_LNG,
            COLUMN_AISLE,
            COLUMN_FLOOR,
            COLUMN_ADDRESS
    };

    /**
     * Expands to "CREATE TABLE posts (id INTEGER PRIMARY KEY, title TEXT NOT NULL, image TEXT NOT
     * NULL, lat REAL, lng REAL, aisle TEXT NOT NULL, floor_lvl TEXT NOT NULL, address TEXT NOT
     * NULL);". Every text column rejects null.
     */
    private static final String CREATE_TABLE = String.format(
            "CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT NOT NULL, " +
                    "%s TEXT NOT NULL, %s REAL, %s REAL, %s TEXT NOT NULL, " +
                    "%s TEXT NOT NULL, %s TEXT NOT NULL);",
            TABLE_POSTS, COLUMN_ID, COLUMN_TITLE,
            COLUMN_IMAGE, COLUMN_LAT, COLUMN_LNG,
            COLUMN_AISLE, COLUMN_FLOOR, COLUMN_ADDRESS);

    /**
     * Static, so the index found on the first cursor is reused for every later cursor in the
     * process. It holds only while each query uses the COLUMNS projection.
     */
    private static HashMap<String, Integer> mIndexMap = new HashMap<>();

    public SqlHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // create the database with the necessary table(s).
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    /**
     * Keys match the CREATE_TABLE columns, so the id from the response becomes the row's primary
     * key.
     */
    public static ContentValues getContentValues(Post post) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ID, post.id);
        cv.put(COLUMN_TITLE, post.title);
        cv.put(COLUMN_IMAGE, post.image);
        cv.put(COLUMN_LAT, post.lat);
        cv.put(COLUMN_LNG, post.lng);
        cv.put(COLUMN_AISLE, post.access_aisle);
        cv.put(COLUMN_FLOOR, post.floor);
        cv.put(COLUMN_ADDRESS, post.address);
        return cv;
    }

    /**
     * The first call for a column asks the cursor and stores the answer. A missing column stores
     * -1, and that -1 is then returned every time.
     */
    public static int getColumnIndex(Cursor c, String column) {
        if (!mIndexMap.containsKey(column)) {
            mIndexMap.put(column, c.getColumnIndex(column));
        }
        return mIndexMap.get(column);
    }

}
