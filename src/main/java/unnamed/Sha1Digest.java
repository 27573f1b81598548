package unnamed;

/**
 * SHA-1 (FIPS 180-1) over BlockHasher: processBlock takes one big-endian 32-bit word, transform
 * runs the compression on 16 collected words.
 */
public final class Sha1Digest extends BlockHasher {

    private int h1, h2, h3, h4, h5;
    private int[] w = new int[80];
    private int wOff;

    public Sha1Digest() {
        reset();
    }

    public static int getDigestLength() {
        return 20;
    }

    public void reset() {
        super.reset();
        h1 = 0x67452301;
        h2 = 0xefcdab89;
        h3 = 0x98badcfe;
        h4 = 0x10325476;
        h5 = 0xc3d2e1f0;
        wOff = 0;
        for (int i = 0; i < w.length; i++) {
            w[i] = 0;
        }
    }

    public void processBlock(byte[] buf, int off) {
        w[wOff++] = ((buf[off] & 0xff) << 24) | ((buf[off + 1] & 0xff) << 16) |
                ((buf[off + 2] & 0xff) << 8) | (buf[off + 3] & 0xff);
        if (wOff == 16) {
            transform();
        }
    }

    public void writeLength(long totalBits) {
        if (wOff > 14) {
            transform();
        }
        w[14] = (int) (totalBits >>> 32);
        w[15] = (int) totalBits;
    }

    public void transform() {
        for (int i = 16; i < 80; i++) {
            int t = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
            w[i] = (t << 1) | (t >>> 31);
        }

        int a = h1, b = h2, c = h3, d = h4, e = h5;
        for (int i = 0; i < 80; i++) {
            int f;
            int k;
            if (i < 20) {
                f = (b & c) | (~b & d);
                k = 0x5a827999;
            } else if (i < 40) {
                f = b ^ c ^ d;
                k = 0x6ed9eba1;
            } else if (i < 60) {
                f = (b & c) | (b & d) | (c & d);
                k = 0x8f1bbcdc;
            } else {
                f = b ^ c ^ d;
                k = 0xca62c1d6;
            }
            int t = ((a << 5) | (a >>> 27)) + f + e + k + w[i];
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = t;
        }

        h1 += a;
        h2 += b;
        h3 += c;
        h4 += d;
        h5 += e;

        wOff = 0;
        for (int i = 0; i < 16; i++) {
            w[i] = 0;
        }
    }

    /**
     * Pads, writes the 20-byte digest at off and resets for the next message. Returns 20.
     */
    public int doFinal(byte[] out, int off) {
        finish();
        int[] h = { h1, h2, h3, h4, h5 };
        for (int i = 0; i < h.length; i++) {
            out[off + 4 * i] = (byte) (h[i] >>> 24);
            out[off + 4 * i + 1] = (byte) (h[i] >>> 16);
            out[off + 4 * i + 2] = (byte) (h[i] >>> 8);
            out[off + 4 * i + 3] = (byte) h[i];
        }
        reset();
        return getDigestLength();
    }
}
