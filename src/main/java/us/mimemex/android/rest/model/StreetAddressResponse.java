/*
 * Holds a street address lookup response as a list of formatted addresses.
 */
package us.mimemex.android.rest.model;

import java.util.List;

public class StreetAddressResponse {

    public List<Result> results;

    public static class Result {
        public String formatted_address;
    }
}
