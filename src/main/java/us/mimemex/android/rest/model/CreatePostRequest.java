/*
 * Request body for creating a post, carrying title, type, format, featured image and a list of
 * key/value metadata entries.
 */
package us.mimemex.android.rest.model;

import java.util.List;

public class CreatePostRequest {

    public String title;
    /**
     * New posts start as drafts unless the caller overwrites this field.
     */
    public String status = "draft";
    public String type;
    public String format;

    public String featured_image;

    public List<PostMetadata> metadata;

    public static class PostMetadata {
        public String id; //optional
        public String key;
        public String value;

        public PostMetadata(String id, String key, String value) {
            this.id = id;
            this.key = key;
            this.value = value;
        }
        /**
         * Leaves id null, for metadata entries that have no existing id.
         */
        public PostMetadata(String key, String value) {
            this(null, key, value);
        }
    }

}
