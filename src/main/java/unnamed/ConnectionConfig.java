/*
 * Holds the settings for one connection endpoint: a host address, a key byte array, a type byte
 * and three switches, each replaced by what the constructor is given.
 */
package unnamed;

/**
 * Describes connection endpoint
 *
 */
public final class ConnectionConfig {
    public HostAddress address = new HostAddress();
    public byte[] key = new byte[16];
    public byte type = 0;
    public boolean enabled = false;
    public boolean secure = false;
    public boolean retry = false;

    public ConnectionConfig( HostAddress address, byte[] key, byte type, boolean enabled, boolean secure, boolean retry ) {
        this.address = address;
        this.key = key;
        this.type = type;
        this.enabled = enabled;
        this.secure = secure;
        this.retry = retry;
    }
}
