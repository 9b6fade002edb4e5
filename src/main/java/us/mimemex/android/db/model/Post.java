/*
 * Plain model of one stored post that can be passed between components as a Parcelable.
 * fromDownloadedPost builds it from a server response and keeps only posts whose metadata gives a
 * location that MapUtil.isInHawaii accepts. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, or values land in the wrong fields.
 */
package us.mimemex.android.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import us.mimemex.android.rest.model.CreatePostResponse;
import us.mimemex.android.util.MapUtil;

/**
 * Post object for database.
 */
public class Post implements Parcelable {

    public int id;
    public String title;
    public String image;
    public double lat;
    public double lng;
    public String access_aisle;
    public String floor;
    public String address;

    /**
     * Returns null when the response has no coordinates or the check fails. PostData.insert treats
     * that null as a rejected post.
     */
    public static Post fromDownloadedPost(CreatePostResponse post) {
        Post newPost;
        LatLng latLng = post.getLatLngFromMetadata();
        if (latLng == null || !MapUtil.isInHawaii(latLng)) {
            newPost = null;
        } else {
            newPost = new Post();
            newPost.id = post.ID;
            newPost.title = post.title;
            newPost.image = post.featured_image;
            newPost.lat = latLng.latitude;
            newPost.lng = latLng.longitude;
            newPost.access_aisle = post.getAccessAisle();
            newPost.floor = post.getFloorLevel();
            newPost.address = post.getAddress();
        }
        return newPost;
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (o instanceof Post) {
            Post p = (Post) o;
            // Two posts are equal when they share an id and a title. The other fields are ignored.
            result = id == p.id && title.equals(p.title);
        } else {
            result = super.equals(o);
        }
        return result;
    }

    public Post() { }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in declaration order. Post(Parcel) reads them back in exactly this
        // sequence.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(access_aisle);
        dest.writeString(floor);
        dest.writeString(address);
    }

    public Post(Parcel in) {
        id = in.readInt();
        title = in.readString();
        image = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        access_aisle = in.readString();
        floor = in.readString();
        address = in.readString();
    }

    /**
     * Lets Android rebuild a Post, or an array of them, from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Post> CREATOR
            = new Parcelable.Creator<Post>() {
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

}
