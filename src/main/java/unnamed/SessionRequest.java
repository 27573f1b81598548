package unnamed;

/**
 * Authentication data together with an endpoint URL.
 */
public final class SessionRequest extends AuthInfo {

    /** HostAddress URL. */
    public String endpoint = "";

    /**
     * MainController passes the profile bytes as salt and the user's base URL plus "/mobile" as
     * ep.
     */
    public SessionRequest(final byte[] salt, final String user,
            final boolean phoneNumberVisible, final String ep) {
        super(salt, user, phoneNumberVisible);
        endpoint = ep;
    }
}
