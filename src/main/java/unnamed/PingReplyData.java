/*
 * Holds a timestamp and a long whose low six bytes each carry one status field, and each getter
 * masks and shifts out its own byte. For packedFields 0x030201 the account status is 1, the auth
 * byte is 2 (authenticated) and the service is 3.
 */
package unnamed;

public final class PingReplyData {
    public long timestamp = 0;
    public long packedFields = 0; // byte index: account status(0), auth(1), service(2), ver_upd(3), media(4), account level(5)

    public PingReplyData(long timestamp, long packedFields) {
        this.timestamp = timestamp;
        this.packedFields = packedFields;
    }

    public byte getAccountStatus() {
        return (byte) (packedFields & 0xFF);
    }

    private boolean isAuthenticated() {
        // A nonzero auth byte means authenticated. For example, packedFields 0x0100 gives auth 1
        // and account status 0.
        return ((packedFields & (0xFFL << 8)) >> 8) > 0;
    }

    public byte getService() {
        // Results are signed bytes, so a field value of 0xC8 comes back as -56.
        return (byte) ((packedFields & (0xFFL << 16)) >> 16);
    }

    public byte getVersionUpdate() {
        return (byte) ((packedFields & (0xFFL << 24)) >> 24);
    }

    public byte getMedia() {
        return (byte) ((packedFields & (0xFFL << 32)) >> 32);
    }

    public byte getAccountLevel() {
        return (byte) ((packedFields & (0xFFL << 40)) >> 40);
    }

    /**
     * Account status and account level are not part of the text.
     */
    public String toString() {
        return "PingReplyData: ts: " + String.valueOf(timestamp) + 
            ", auth: " + String.valueOf(isAuthenticated()) + 
            ", service: " + String.valueOf(getService()) + 
            ", ver_upd: " + String.valueOf(getVersionUpdate()) + 
            ", media: " + String.valueOf(getMedia());
    }
};
