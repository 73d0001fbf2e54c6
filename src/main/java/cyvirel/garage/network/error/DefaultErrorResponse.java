package cyvirel.garage.network.error;

/**
 * Error body {"message": "..."}. Error bodies are read with Moshi's reflective adapter, which
 * refuses Kotlin classes, so the four error shapes are plain Java classes.
 */
public class DefaultErrorResponse {
    public String message;
}
