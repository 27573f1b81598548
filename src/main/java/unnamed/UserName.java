package unnamed;

/**
 * A user error from the server; an empty name shows nothing.
 */
public final class UserName {
    public String name = "";

    public UserName(String name) {
        this.name = name;
    }
}
