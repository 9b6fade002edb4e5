/*
 * Publishes a photo as a new WordPress post from a background task. createPost writes a scaled
 * JPEG copy of the photo, reverse-geocodes the coordinates to an address, uploads the copy through
 * PostsService.uploadMedia, and then calls PostsService.createPost with the first returned media
 * ID as the featured image plus location, floor and aisle metadata. Both service calls use the
 * Retrofit adapter cached by BaseHelper.getAdapter for WP_BASE_URL. A progress dialog that can't
 * be cancelled stays up until the result has reached the callback.
 */
package us.mimemex.android.rest;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

import us.mimemex.android.R;
import us.mimemex.android.rest.model.CreateMediaResponse;
import us.mimemex.android.rest.model.CreatePostRequest;
import us.mimemex.android.rest.model.CreatePostResponse;
import us.mimemex.android.util.ImageUtil;
import us.mimemex.android.util.VersionUtil;

public class RestHelper extends BaseHelper
{
    /**
     * Endpoint passed to getAdapter; the service paths below are appended to it.
     */
    private static final String WP_BASE_URL = "https://public-api.wordpress.com/rest/v1.1/sites/mimemex.example";

    private static final String WP_ACCESS_TOKEN = "YOUR_WP_ACCESS_TOKEN";
    public static final String WP_HOST = "mimemex.example";

    public static interface PostsService
    {
        /**
         * Each call sends a bearer Authorization header built from WP_ACCESS_TOKEN; Retrofit runs
         * these methods synchronously on the calling thread, so they are called only from
         * doInBackground.
         */
        @Headers({"Authorization: Bearer " + WP_ACCESS_TOKEN})
        @POST("/posts/new")
        public CreatePostResponse createPost(@Body CreatePostRequest request);

        /**
         * Sent as a multipart part named "media", with the image/jpeg type set by the caller.
         */
        @Headers({"Authorization: Bearer " + WP_ACCESS_TOKEN})
        @Multipart
        @POST("/media/new")
        public CreateMediaResponse uploadMedia(@Part("media") TypedFile file);
    }

    /**
     * A lat or lng of 0 is treated as no location; floor and access_aisle are sent as given.
     */
    public static void createPost(final Context context,
                                  ResponseCallback<CreatePostResponse> cb,
                                  final File uncompressedFile,
                                  final String title,
                                  final double lat,
                                  final double lng,
                                  final String floor,
                                  final String access_aisle)
    {
        // cb receives null when the scaled photo can't be written, a call fails or the media
        // response has no items, because no post is created then.
        new AsyncRestRequest<CreatePostResponse>(cb)
        {
            private ProgressDialog mDialog;

            @Override
            @TargetApi(14)
            protected void onPreExecute()
            {
                super.onPreExecute();
                // create a progress dialog in the background that cannot be dismissed by the user
                if (VersionUtil.canUseFeature(14))
                {
                    mDialog = new ProgressDialog(context, R.style.StyledDialog);
                } else
                {
                    mDialog = new ProgressDialog(context);
                }
                mDialog.setMessage(context.getString(R.string.uploading_post));
                mDialog.setCancelable(false);
                mDialog.setIndeterminate(true);
                mDialog.show();
            }

            @Override
            protected CreatePostResponse doInBackground(Object... params)
            {
                // create a scaled down version of the image to upload
                File externalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                // The copy is scaled by ImageUtil with 1024 and 768 as its size arguments and
                // written into the public DCIM directory, not app-private storage.
                Bitmap bmp = ImageUtil.createScaledBitmapFromImage(uncompressedFile.toString(), 1024, 768);
                // Every ".jpg" in the name becomes "_small.jpg", e.g. "IMG_1.jpg" gives
                // "IMG_1_small.jpg"; a name without ".jpg" is kept unchanged.
                File imageFile = new File(externalPath, uncompressedFile.getName().replace(".jpg", "_small.jpg"));
                try
                {
                    // A failure while writing ends the request with a null result, so nothing is
                    // uploaded.
                    FileOutputStream fos = new FileOutputStream(imageFile);
                    // JPEG quality 70; the bitmap is recycled only when writing succeeded.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                    fos.flush();
                    fos.close();
                    bmp.recycle();
                } catch (Exception e)
                {
                    return null;
                }

                // get address from geocode data
                String address = "";
                // address stays empty when the geocoder throws or finds nothing, and is then sent
                // as an empty geo_address.
                try
                {
                    Geocoder geo = new Geocoder(context, Locale.getDefault());
                    // Asks for at most one match, and only its first address line is used.
                    List<Address> addresses = geo.getFromLocation(lat, lng, 1);
                    if (addresses != null && !addresses.isEmpty())
                    {
                        address = addresses.get(0).getAddressLine(0);
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                }

                // create a new instance of the PostsService to send the image to WordPress
                PostsService service = getAdapter(WP_BASE_URL).create(PostsService.class);

                // get media id from response so we can assign it to a new post
                CreateMediaResponse imageUploadResponse;
                try
                {
                    // The service is built by Retrofit from the annotated interface on the adapter
                    // that BaseHelper caches per URL.
                    imageUploadResponse = service.uploadMedia(new TypedFile("image/jpeg", imageFile));
                } catch (RetrofitError e)
                {
                    // An error status or a lost connection ends the request with a null result.
                    return null;
                }

                CreatePostResponse createPostResponse = null;
                // check to make sure the image uploaded successfully
                if (imageUploadResponse != null && imageUploadResponse.media != null && !imageUploadResponse.media.isEmpty())
                {
                    CreatePostRequest request = new CreatePostRequest();
                    request.format = "image";
                    request.title = title;
                    request.type = "space";
                    // The first uploaded media item's ID becomes the featured image, linking the
                    // photo to the new post.
                    request.featured_image = imageUploadResponse.media.get(0).ID;
                    List<CreatePostRequest.PostMetadata> metadata = new ArrayList<CreatePostRequest.PostMetadata>();

                    // Coordinates go in only when both are non-zero; e.g. lat 0.0 with lng 12.5
                    // sends no geo_latitude or geo_longitude but still sends address, floor and
                    // aisle.
                    if (lat != 0 && lng != 0)
                    {
                        metadata.add(new CreatePostRequest.PostMetadata("geo_latitude", String.valueOf(lat)));
                        metadata.add(new CreatePostRequest.PostMetadata("geo_longitude", String.valueOf(lng)));
                    }
                    metadata.add(new CreatePostRequest.PostMetadata("geo_address", address));
                    metadata.add(new CreatePostRequest.PostMetadata("floor_level", floor));
                    metadata.add(new CreatePostRequest.PostMetadata("access_aisle", access_aisle));
                    request.metadata = metadata;

                    try
                    {
                        createPostResponse = service.createPost(request);
                    } catch (RetrofitError e)
                    {
                        // createPostResponse stays null.
                    }
                }
                return createPostResponse;
            }

            @Override
            protected void onPostExecute(CreatePostResponse createPostResponse)
            {
                // The superclass hands the result to cb before the dialog is dismissed.
                super.onPostExecute(createPostResponse);
                mDialog.dismiss();
            }
        }.execute();
    }
}
