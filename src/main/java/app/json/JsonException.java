package app.json;

/**
 * Thrown when a JsonBody cannot be built from its text.
 */
public class JsonException extends Exception {
    public JsonException(Throwable cause) {
        super(cause);
    }
}
