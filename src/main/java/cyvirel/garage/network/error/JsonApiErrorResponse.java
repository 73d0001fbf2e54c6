/*
 * Moshi fills errorList from the JSON key errors; each Item keeps only its message text.
 */
package cyvirel.garage.network.error;

import com.squareup.moshi.Json;

import java.util.List;

/**
 * Error body {"errors": [{"message": "..."}]}.
 */
public class JsonApiErrorResponse {
    @Json(name = "errors")
    public List<Item> errorList;

    public static class Item {
        public String message;
    }
}
