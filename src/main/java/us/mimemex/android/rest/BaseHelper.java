/*
 * Builds Retrofit adapters with a shared Gson converter, logging off and an OkHttp client with a
 * 30-second read timeout, caching one adapter per endpoint URL in a static map. AsyncRestRequest
 * is the base for background calls whose result is handed to a ResponseCallback on the UI thread.
 */
package us.mimemex.android.rest;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public abstract class BaseHelper
{
    /**
     * Keyed by the exact URL string, so the same endpoint written two ways gets two adapters.
     */
    private static final HashMap<String, RestAdapter> mAdapters = new HashMap<String, RestAdapter>();

    /**
     * Dates are read and written as date, 'T', time to the second and a numeric zone offset such
     * as +0000.
     */
    protected static final Gson GSON = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            .setPrettyPrinting()
            .create();

    /**
     * Callback receiving the result of an AsyncRestRequest
     *
     * @param <T> type of the response
     */
    public static interface ResponseCallback<T>
    {
        public void onResponse(T response);
    }

    public static RestAdapter getAdapter(String url)
    {
        RestAdapter adapter = mAdapters.get(url);

        if (adapter == null)
        {
            adapter = new RestAdapter.Builder()
                    .setEndpoint(url)
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setConverter(new GsonConverter(GSON))
                    .setClient(getClient())
                    .build();
            mAdapters.put(url, adapter);
        }

        return adapter;
    }

    private static Client getClient()
    {
        OkHttpClient client = new OkHttpClient();
        client.setReadTimeout(30000, TimeUnit.MILLISECONDS);
        return new OkClient(client);
    }

    public static abstract class AsyncRestRequest<T> extends AsyncTask<Object, Object, T>
    {

        private ResponseCallback<T> mCallback;

        public AsyncRestRequest(ResponseCallback<T> callback)
        {
            super();
            this.mCallback = callback;
        }

        @Override
        protected void onPostExecute(T response)
        {
            // onPostExecute runs on the UI thread, so the callback may touch views; a null result
            // is passed on as is.
            mCallback.onResponse(response);
        }
    }
}
