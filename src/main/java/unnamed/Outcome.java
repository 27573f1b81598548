package unnamed;

/**
 * Message to the controller: who raised it (value), what it asks (code), its data (detail) and the
 * state that should take it (attachment).
 */
public final class Outcome {
    public Object value = null;
    public int code = -1;
    public Object detail = null;
    public AppState attachment = null;

    public Outcome(Object value, int code) {
        this.value = value;
        this.code = code;
    }

    public Outcome(Object value, int code, Object detail) {
        this.value = value;
        this.code = code;
        this.detail = detail;
    }

    public Outcome(Object value, int code, Object detail, AppState attachment) {
        this.value = value;
        this.code = code;
        this.detail = detail;
        this.attachment = attachment;
    }
}
