/*
 * Decodes and encodes a camera status change packet: after the base packet's fields comes one flag
 * byte, nonzero when the camera was removed, and then the CamInfo record in its own byte format.
 */
package unnamed;

public final
class CamStatusChangedNotification
  extends Packet
{

  public CamInfo notification = null;
  public boolean removed = false;

  public CamStatusChangedNotification( byte[] data )
  {
    this.parse( data );
  }

  public final
  int
  parse( byte[] b )
  {
    int n = super.parse( b );
    try
    {
      // More than two bytes must follow the header: the flag plus the CamInfo data.
      if( n <= 0 || ( b.length - n ) <= 2 )
      {
        return -1;
      }

      this.removed = ( b[ n ] != 0 );
      n++;

      this.notification = new CamInfo();
      n = notification.fromBytes( b, n );
      // n is whatever CamInfo.fromBytes returns, so a non-positive value both clears parsed and is
      // returned to the caller.
      this.parsed = ( n > 0 );
    }
    catch( Exception ex )
    {
      return -1;
    }

    return n;
  }

  public final byte[] serialize()
  {
    try
    {
      byte[] sup = super.serialize();
      byte[] info = this.notification.toBytes();

      byte[] b = new byte[ sup.length + 1 + info.length ];

      int p = 0;
      System.arraycopy( sup, 0, b, p, sup.length );
      p += sup.length;

      b[ p ] = this.removed? ( byte )  0x01 : ( byte ) 0x00;
      p++;

      System.arraycopy( info, 0, b, p, info.length );
      p += info.length;

      return b;
    }
    catch( Exception e )
    {
      return null;
    }
  }

  public
  final
  String
  toString( )
  {
    return "MobileCamStatusChangedNotif2: " + this.notification.toString() + ", removed: " + String.valueOf( this.removed );
  }

}
