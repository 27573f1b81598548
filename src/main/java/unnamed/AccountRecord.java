/*
 * Holds one account's login, password and flag byte as public mutable fields, all set by the
 * constructor.
 */
package unnamed;

public final class AccountRecord {

    public String login = "";
    public String password = "";
    public byte flags = 0;

    public AccountRecord( String login, String password, byte flags ) {
        this.login = login;
        this.password = password;
        this.flags = flags;
    }
}
