package unnamed;

/**
 * The constructor replaces every default; salt is kept by reference.
 */
public class AuthInfo {
    public byte[] salt = new byte[16];
    public String name = "";
    public boolean enabled = true;
    
    public AuthInfo(byte[] salt, String name, boolean enabled) {
        this.salt = salt;
        this.name = name;
        this.enabled = enabled;
    }
}
