package unnamed;

/**
 * Outcome of a request the server answers: success flag, text to show and the data it concerns.
 */
public final class Result {
    public boolean success = false;
    public String message = "";
    public Object data = null;

    public Result(boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }
}
