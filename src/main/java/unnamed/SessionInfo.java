package unnamed;

/**
 * The only constructor replaces every default, so the initial HostAddress and 16-byte key are always
 * overwritten.
 */
public final class SessionInfo {
    public HostAddress camId = new HostAddress();
    public byte[] key = new byte[16];
    public byte statusCode = 0;
    public boolean captured = false;
    public boolean isPublic = false;
    
    public SessionInfo(HostAddress camId, byte[] key, byte statusCode, boolean captured, boolean isPublic) {
        this.camId = camId;
        this.key = key;
        this.statusCode = statusCode;
        this.captured = captured;
        this.isPublic = isPublic;
    }
}
