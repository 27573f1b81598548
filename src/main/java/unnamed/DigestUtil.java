/*
 * Hashes the UTF-8 bytes of the algorithm string followed by data with one Sha1Digest, so the
 * string is hashed as a prefix of the data; any exception yields null.
 */
package unnamed;


public final class DigestUtil {

    public DigestUtil() {
    }

    public static byte[] digest(String algorithm, byte[] data) {
        try {
            Sha1Digest d = new Sha1Digest();
            byte[] name = algorithm.getBytes("UTF-8");

            d.updateRange(name, 0, name.length);
            d.updateRange(data, 0, data.length);

            byte[] digest = new byte[Sha1Digest.getDigestLength()]; // digest length is fixed, regardless of input size
            d.doFinal(digest, 0);
            return digest;
        } catch (Exception ge) {}
        return null;
    }
}
