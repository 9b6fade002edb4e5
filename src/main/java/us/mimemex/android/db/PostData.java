/*
 * Stores posts converted from downloaded responses in the local posts table and reads them back as
 * Post objects. A single shared instance owns one SqlHelper. Every public method first calls
 * openIfClosed, which gets a writable database again after any earlier close. insertAll and
 * getAllPosts close the database when they finish, while insert and clearAllPosts leave it open.
 * SqlHelper supplies the table name, the column list, the row values and the cached column indexes
 * used here.
 */
package us.mimemex.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import us.mimemex.android.db.model.Post;
import us.mimemex.android.rest.model.CreatePostResponse;

/**
 * Handler for saved post data.
 */
public class PostData {

    /**
     * Created lazily by get. The first caller's context builds the helper, and later calls return
     * the same object whatever context they pass.
     */
    private static PostData sInstance;

    private SqlHelper mSqlHelper;
    private SQLiteDatabase mDatabase;
    /**
     * Set by open and cleared by close, so openIfClosed asks the helper for a database only after
     * a close or on first use.
     */
    private boolean mIsOpened;

    public static PostData get(Context context) {
        if (sInstance == null) {
            sInstance = new PostData(context);
        }
        return sInstance;
    }

    private PostData(Context context) {
        mSqlHelper = new SqlHelper(context);
    }

    private void openIfClosed() {
        if (!mIsOpened) {
            open();
        }
    }

    private void open() {
        mDatabase = mSqlHelper.getWritableDatabase();
        mIsOpened = true;
    }

    private void close() {
        mSqlHelper.close();
        mIsOpened = false;
    }

    /**
     * Returns the new row id, or -1 when fromDownloadedPost rejects the response. With
     * CONFLICT_IGNORE, a post whose id is already stored is skipped instead of raising an error.
     */
    public long insert(CreatePostResponse post) {
        openIfClosed();

        long result;
        Post newPost = Post.fromDownloadedPost(post);
        if (newPost == null) {
            result = -1;
        } else {
            result = mDatabase.insertWithOnConflict(SqlHelper.TABLE_POSTS,
                    null,
                    SqlHelper.getContentValues(newPost),
                    SQLiteDatabase.CONFLICT_IGNORE);
        }

        return result;
    }

    /**
     * Counts each insert that did not return -1. For example, three responses with one rejected
     * for its location give 2.
     */
    public int insertAll(List<CreatePostResponse> smallPosts) {
        openIfClosed();

        int count = 0;
        for (CreatePostResponse smallPost : smallPosts) {
            long result = insert(smallPost);
            if (result != -1) {
                count++;
            }
        }

        close();

        return count;
    }

    public List<Post> getAllPosts() {
        openIfClosed();

        List<Post> posts = new ArrayList<>();
        Cursor c = mDatabase.query(SqlHelper.TABLE_POSTS, SqlHelper.COLUMNS,
                null, null, null, null, null);
        // On an empty table the cursor is already after the last row, so the loop is skipped and
        // an empty list is returned.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            posts.add(cursorToPost(c));
            c.moveToNext();
        }
        c.close();

        close();

        return posts;
    }

    private Post cursorToPost(Cursor c) {
        Post post = new Post();
        post.id = c.getInt(SqlHelper.getColumnIndex(c, SqlHelper.COLUMN_ID));
        post.title = c.getString(SqlHelper.getColumnIndex(c, SqlHelper.COLUMN_TITLE));
        post.image = c.getString(SqlHelper.getColumnIndex(c, SqlHelper.COLUMN_IMAGE));
        post.lat = c.getDouble(SqlHelper.getColumnIndex(c, SqlHelper.COLUMN_LAT));
        post.lng = c.getDouble(SqlHelper.getColumnIndex(c, SqlHelper.COLUMN_LNG));
        post.access_aisle = c.getString(SqlHelper.getColumnIndex(c, SqlHelper.COLUMN_AISLE));
        post.floor = c.getString(SqlHelper.getColumnIndex(c, SqlHelper.COLUMN_FLOOR));
        post.address = c.getString(SqlHelper.getColumnIndex(c, SqlHelper.COLUMN_ADDRESS));

        return post;
    }

    public void clearAllPosts() {
        openIfClosed();

        mDatabase.delete(SqlHelper.TABLE_POSTS, null, null);
    }

}
