package unnamed;

/**
 * Archive request (request 12); header only. The server answers with one CapturedFilesInfoResp
 * per device.
 */
public final class CapturedFilesInfoReq extends Packet {
    public CapturedFilesInfoReq(int orig) {
        super((short) 243, orig);
    }

    public CapturedFilesInfoReq(byte[] data) {
        parse(data);
    }

    public final int parse(byte[] data) {
        int pos = super.parse(data);
        parsed = pos > 0;
        return pos;
    }
}
