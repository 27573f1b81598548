package unnamed;

/**
 * Arbitrary message associated with request from the local client.
 */
public final class ServiceMessage {

    /** Message type. */
    public int type = -1;

    /**
     * Parameter associated with the message.
     */
    public Object payload = null;

    /**
     * Starts false. markCompleted() sets it, and nothing in this class resets it.
     */
    public boolean completed = false;

    /**
     * With this constructor the payload stays null.
     */
    public ServiceMessage(final int msgType) {
        super();
        type = msgType;
    }

    public ServiceMessage(final int msgType, final Object param) {
        super();
        type = msgType;
        payload = param;
    }

    public final void markCompleted() {
        completed = true;
    }
}
