/*
 * Collects input bytes into a 4-byte buffer and passes each full block to processBlock, counting
 * every byte for the final length. finish appends 0x80 and then zero bytes up to a block boundary,
 * hands the bit count to writeLength, and then calls transform. reset clears the count and the
 * buffer so the object can be reused. Subclasses supply the block step, the length encoding and
 * the final transform.
 */
package unnamed;

/**
 * Base of a block hash: buffers input into 4-byte words and pads the message on finish.
 */
public abstract class BlockHasher {

    private byte[] buffer = new byte[4];
    private int bufferPos = 0;
    private long totalBytes;

    public BlockHasher() {
    }

    public final void update(byte b) {
        buffer[bufferPos++] = b;
        if (bufferPos == buffer.length) {
            this.processBlock(buffer, 0);
            bufferPos = 0;
        }

        totalBytes++;
    }

    public final void updateRange(byte[] buf, int off, int len) {
        /* complete buffer */
        while (bufferPos != 0 && len > 0) {
            update(buf[off]);
            off++;
            len--;
        }

        /* whole blocks */
        while (len > buffer.length) {
            this.processBlock(buf, off);
            off += buffer.length;
            len -= buffer.length;
            totalBytes += buffer.length;
        }

        /* fill buffer */
        while (len > 0) {
            update(buf[off]);
            off++;
            len--;
        }
    }

    public final void finish() {
        // The bit length is taken before padding, so the pad bytes are not counted in it.
        long bitLength = (totalBytes << 3);

        /* add the pad bytes */
        update((byte) 128);

        // Zero bytes are added until the buffer wraps; if 0x80 itself completed a block, no zeros
        // are added.
        while (bufferPos != 0)
            update((byte) 0);

        writeLength(bitLength);

        transform();
    }

    public void reset() {
        totalBytes = 0;
        bufferPos = 0;
        for (int i = 0; i < buffer.length; buffer[i++] = 0) {
        }
    }

    public abstract void processBlock(byte[] buf, int off);

    public abstract void writeLength(long totalBits);

    public abstract void transform();
}
