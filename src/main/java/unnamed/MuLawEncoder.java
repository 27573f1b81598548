package unnamed;

/**
 * Mu-Law algorithm encoder
 *
 */
public final class MuLawEncoder {
  /**
   * 65536 codes indexed by sample & 0xffff, so negative samples fall in the upper half: -1 maps to
   * 0xffff. Every constructor refills this static table.
   */
  private static byte[] table = null;

  public MuLawEncoder() {
    table = new byte[0x10000];
    for(int i=-0x8000; i<=0x7fff; i++) {
      byte v = encodeSample(i);
      table[i&0xffff] = v;
    }
  }

  /**
   * Clips to 32635 and adds a bias of 132. The exponent is the highest set bit and the mantissa is
   * the next 4 bits, all inverted. A sample of 0 becomes 0xFF.
   */
  private static byte encodeSample(int v) {
    int sign,
        exp;
    byte mantissa;

    if((sign = (v & 0x8000) >> 8) != 0)
      v = -v;
    if(v>32635)
      v = 32635;

    v+=132;
    exp = 7;
    for(int mask = 0x4000; (v & mask)==0; exp--, mask>>=1);
    mantissa = (byte)((v >> exp + 3) & 0x0f);
    return (byte)~(sign | (exp << 4) | mantissa);
  }

  /**
   * 16-bit PCM, low byte first, in; one code per sample out, so the output is half as long.
   */
  public final byte[] encode(byte[] pcm) {
    byte[] codes = new byte[pcm.length/2];
    for(int i=0; i<codes.length; i++)
      codes[i] = table[(pcm[2*i] & 0xff) | ((pcm[2*i+1] & 0xff) << 8)];
    return codes;
  }
}
