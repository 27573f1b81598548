package unnamed;

/**
 * The constructor replaces every default; key is kept by reference.
 */
public class AuthInfo {
    public byte[] key = new byte[16];
    public String name = "";
    public boolean audioEnabled = true;
    
    public AuthInfo(byte[] key, String name, boolean audioEnabled) {
        this.key = key;
        this.name = name;
        this.audioEnabled = audioEnabled;
    }
}
