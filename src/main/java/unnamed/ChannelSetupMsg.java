/*
 * Packet type 234 carrying a host address and a CommandRecord: after the base packet's fields come
 * 4 IP bytes, a 2-byte port and the serialized record.
 */
package unnamed;

public final
class ChannelSetupMsg
  extends Packet
{

  private HostAddress address = new HostAddress();
  private CommandRecord header = new CommandRecord();
  /**
   * 4 IP bytes plus 2 port bytes plus the record's size: the least that must follow the base
   * fields.
   */
  private final static int headerSize = 6 + new CommandRecord().size();

  public ChannelSetupMsg( int streamId, HostAddress address, CommandRecord rec )
  {
    super(
      ( short ) 234,
      streamId
    );

    this.address = address;
    this.header = rec;
  }

  public final
  int
  parse( byte[] b )
  {
    int n;
    if( ( n = super.parse( b ) ) > 0 && b.length - n >= headerSize )
    {
      String ip = Util.readIpAddress( b, n );
      n += 4;
      this.address = new HostAddress( ip, Util.readShort( b, n ) );
      n += 2;

      int c = this.header.parse( b, n );
      this.parsed = ( c > 0 );
      // The caller receives the record's parse result as this message's result.
      return c;
    }
    return -1;
  }

  public final
  byte[]
  serialize( )
  {
    int p = 0;
    byte[] sup = super.serialize();
    byte[] hs = this.header.serialize();

    byte[] b = new byte[ sup.length + 2 + 4 + hs.length ];

    System.arraycopy( sup, 0, b, p, sup.length );
    p += sup.length;

    System.arraycopy( this.address.toIpBytes(), 0, b, p, 4 );
    p += 4;

    // The cast to short keeps the port's low 16 bits, so ports above 32767 still fit in the 2
    // bytes.
    System.arraycopy( Util.shortToBytes( ( short ) this.address.port ), 0, b, p, 2 );
    p += 2;

    System.arraycopy( hs, 0, b, p, hs.length );

    return b;
  }

}
