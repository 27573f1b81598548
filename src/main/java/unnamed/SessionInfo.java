package unnamed;

/**
 * The only constructor replaces every default, so the initial HostAddress and 16-byte key are always
 * overwritten.
 */
public final class SessionInfo {
    public HostAddress info = new HostAddress();
    public byte[] key = new byte[16];
    public byte flags = 0;
    public boolean active = false;
    public boolean pending = false;
    
    public SessionInfo(HostAddress info, byte[] key, byte flags, boolean active, boolean pending) {
        this.info = info;
        this.key = key;
        this.flags = flags;
        this.active = active;
        this.pending = pending;
    }
}
