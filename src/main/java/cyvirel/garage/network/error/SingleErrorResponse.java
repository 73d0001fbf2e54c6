package cyvirel.garage.network.error;

/**
 * Error body {"error": "..."}.
 */
public class SingleErrorResponse {
    public String error;
}
