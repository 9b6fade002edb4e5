/*
 * Holds a media upload response: a list of items, each carrying an ID and URL.
 */
package us.mimemex.android.rest.model;

import java.util.List;

public class CreateMediaResponse {

    public List<Media> media;

    public static class Media {

        public String ID;
        public String URL;
    }
}
