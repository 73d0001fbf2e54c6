package cyvirel.garage.network.error;

import java.util.List;
import java.util.Map;

/**
 * Error body {"errors": {"field": ["text", ...]}}.
 */
public class DynamicErrorResponse {
    public Map<String, List<String>> errors;
}
