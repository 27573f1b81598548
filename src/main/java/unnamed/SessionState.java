package unnamed;

public final class SessionState {
    public HostAddress camId = new HostAddress();
    public byte[] key = new byte[16];
    public byte statusCode = 0;
    public boolean captured = false;
    public boolean isPublic = false;
    public boolean audioEnabled = false;

    /**
     * Stores the given cam id and key references as passed, replacing the field defaults.
     */
    public SessionState(HostAddress camId, byte[] key, byte statusCode, boolean captured, boolean isPublic, boolean audioEnabled) {
        this.camId = camId;
        this.key = key;
        this.statusCode = statusCode;
        this.captured = captured;
        this.isPublic = isPublic;
        this.audioEnabled = audioEnabled;
    }
};
