package unnamed;

/**
 * Authentication data together with an endpoint URL.
 */
public final class SessionRequest extends AuthInfo {

    /** Endpoint URL. */
    public String endpoint = "";

    /**
     * MainController passes the profile bytes as key and the user's base URL plus "/mobile" as
     * ep.
     */
    public SessionRequest(final byte[] key, final String user,
            final boolean audioEnabled, final String ep) {
        super(key, user, audioEnabled);
        endpoint = ep;
    }
}
