/*
 * Decodes 8-bit mu-law audio to 16-bit samples through a table built once in the constructor.
 * decode writes two bytes per input byte, low byte first.
 */
package unnamed;

public final class MulawCodec {
    private short[] table;

    public MulawCodec() {
        table = new short[256];

        for (short i = 0; i < 255; i++)
            table[i] = decodeSample((byte) i);
    }

    private static short decodeSample(byte nValue) {
        byte mantissa;
        int sign;
        int exponent;
        int segment;
        int position;
        int linear;

        nValue = (byte) ~nValue; // Inverte lbits, é como vem no mu-law.

        sign = nValue & 0x80;
        exponent = (nValue & 0x70) >> 4;
        mantissa = (byte) (nValue & 0x0F);

        // E.g. byte 0xFF inverts to 0, giving segment 33, then 132 after the shift by 2, and 0
        // after subtracting 132. Byte 0x00 inverts to 0xFF, giving 63 << 9 = 32256, then 32124,
        // negated to -32124.
        segment = (mantissa | 0x10) << 1;
        segment++;

        position = exponent + 2;
        linear = segment << position;
        linear -= 132;

        return (short)((sign == 0) ? linear : -linear);
    }

    public final byte[] decode(byte[] anArray) {
        byte[] aDecodedArray = new byte[anArray.length * 2];

        int nLength = anArray.length;

        for (int i = 0; i < nLength; i++) {
            try {
                // Negative bytes map to 128..255, so every input value indexes the table.
                aDecodedArray[2 * i] = (byte)(
                    table[
                        (anArray[i] >= 0) ? anArray[i] : (256 + anArray[i])
                    ] & 0xFF);

                aDecodedArray[2 * i + 1] = (byte)(
                    table[
                        (anArray[i] >= 0) ? anArray[i] : (256 + anArray[i])
                    ] >> 8);
            } catch (Exception E) { }
        }

        return aDecodedArray;
    }
}
