/*
 * Downloads the posts feed over HttpURLConnection in the background behind a progress dialog that
 * can't be cancelled, replaces the stored posts with the parsed ones, and hands the database's
 * post list to Callback on the UI thread. A non-200 status, an I/O error before any body is read,
 * or JSON that fails to parse leaves the database as it was, and the stored posts are still
 * returned. Callers therefore get database contents, not the raw response.
 */
package us.mimemex.android.rest;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import us.mimemex.android.R;
import us.mimemex.android.db.PostData;
import us.mimemex.android.db.model.Post;
import us.mimemex.android.rest.model.CreatePostResponse;
import us.mimemex.android.util.VersionUtil;

public class PostDownloader extends AsyncTask<Void, Integer, List<Post>>
{
    /**
     * Parses the response from the server.
     */
    private static final Gson GSON = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            .setPrettyPrinting()
            .create();
    private ProgressDialog mDialog;

    private Context mContext;
    private Callback mCallback;

    public static final String DOWNLOAD_URL = "https://mimemex.example/spaces.json";

    public PostDownloader(Context context, Callback callback)
    {
        mContext = context;
        mCallback = callback;
    }

    @Override
    @TargetApi(14)
    protected void onPreExecute()
    {
        // create a progress dialog in the background that cannot be dismissed by the user
        if (VersionUtil.canUseFeature(14))
        {
            // From API 14 the dialog uses the app's StyledDialog theme; older versions get the
            // default look.
            mDialog = new ProgressDialog(mContext, R.style.StyledDialog);
        } else
        {
            mDialog = new ProgressDialog(mContext);
        }
        mDialog.setMessage(mContext.getString(R.string.getting_posts));
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        mDialog.show();
    }

    @Override
    protected List<Post> doInBackground(Void... params)
    {
        HttpURLConnection conn = null;
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try
        {
            URL url = new URL(DOWNLOAD_URL);

            conn = (HttpURLConnection) url.openConnection();
            conn.connect();

            // Any status other than 200 skips parsing and returns the stored posts unchanged.
            if (conn.getResponseCode() == 200)
            {
                // reader and string builder objects to read the downloaded file
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String line;
                while ((line = reader.readLine()) != null)
                {
                    // Line breaks are put back so the JSON text matches the body apart from line
                    // endings.
                    builder.append(line).append("\n");
                }
            } else
            {
                return PostData.get(mContext).getAllPosts();
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            // clean up after ourselves
            if (reader != null)
            {
                try
                {
                    reader.close();
                } catch (IOException ignored) {}
            }
            if (conn != null)
            {
                conn.disconnect();
            }
        }

        // Empty when the connection failed before any body line was read; then nothing is parsed
        // and the stored posts are returned.
        String response = builder.toString();

        if (!response.isEmpty())
        {
            try
            {
                // two things we're doing here.  1) creating a custom class to parse our json string and
                // 2) utilizing a Gson interpreter automatically.
                DownloadedPosts postData = GSON.fromJson(response, DownloadedPosts.class);

                // clear all existing entries out of the database so we don't have to spend time finding duplicates
                if (!postData.posts.isEmpty())
                {
                    // Only a non-empty feed clears the table, so an empty "posts" array never
                    // wipes the stored posts.
                    PostData.get(mContext).clearAllPosts();
                }
                PostData.get(mContext).insertAll(postData.posts);
            } catch (Exception e)
            {
                // A parse failure, or a missing "posts" field that leaves postData.posts null,
                // lands here before anything is cleared.
                e.printStackTrace();
            }
        }
        return PostData.get(mContext).getAllPosts();
    }

    @Override
    protected void onPostExecute(List<Post> posts)
    {
        // The callback runs first, while the dialog still covers the screen.
        mCallback.onResults(posts);
        mDialog.dismiss();
    }

    public interface Callback
    {
        public void onResults(List<Post> response);
    }

    /**
     * Response object of the site's posts feed
     */
    public static class DownloadedPosts
    {
        /**
         * Parsed but not read here; the stored list is rebuilt from posts alone.
         */
        public int found;
        public List<CreatePostResponse> posts;
    }

}
