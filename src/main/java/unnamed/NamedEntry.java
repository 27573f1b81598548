/*
 * Holds a title, a value and a one-byte kind, all set by the only constructor.
 */
package unnamed;

public final class NamedEntry {
    public String title = "";
    public String value = "";
    public byte kind = 0;
    
    public NamedEntry(String title, String value, byte kind) {
        this.title = title;
        this.value = value;
        this.kind = kind;
    }
}
