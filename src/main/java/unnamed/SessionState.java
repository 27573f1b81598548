package unnamed;

public final class SessionState {
    public HostAddress contact = new HostAddress();
    public byte[] sessionKey = new byte[16];
    public byte kind = 0;
    public boolean connected = false;
    public boolean muted = false;
    public boolean pinned = false;

    /**
     * Stores the given contact and key references as passed, replacing the field defaults.
     */
    public SessionState(HostAddress contact, byte[] sessionKey, byte kind, boolean connected, boolean muted, boolean pinned) {
        this.contact = contact;
        this.sessionKey = sessionKey;
        this.kind = kind;
        this.connected = connected;
        this.muted = muted;
        this.pinned = pinned;
    }
};
