/*
 * Holds an error report made of a text, a command byte and an error string, and converts it to and
 * from bytes. The layout is a length byte with the text's UTF-8 bytes, the command byte, then a
 * length byte with the error's UTF-8 bytes.
 */
package unnamed;

public
final class CommandError
{

  public String text = "";
  public byte command = 0;
  public String error = "";

  public
  CommandError( )
  {
  }

  public
  final
  int
  getSerializedLength( )
  {
    try
    {
      // Example: text "ok", command 5 and an empty error give 1 + 2 + 1 + 1 + 0 = 5 bytes, laid
      // out as 2, o, k, 5, 0; -1 if UTF-8 is unsupported.
      return 1 + this.text.getBytes( "UTF-8" ).length +
             1 +
             1 + this.error.getBytes( "UTF-8" ).length;
    }
    catch( Exception e )
    {
    }
    return -1;
  }

  public
  final
  byte[]
  toBytes( )
  {
    try
    {
      byte[] b = new byte[ this.getSerializedLength() ];
      int p = 0;

      // text
      b[ p ] = ( byte ) ( this.text.getBytes( "UTF-8" ).length & 0xff );
      p++;
      System.arraycopy( this.text.getBytes( "UTF-8" ), 0, b, p, this.text.getBytes( "UTF-8" ).length );
      p += this.text.getBytes( "UTF-8" ).length;

      // command
      b[ p ] = this.command;
      p++;

      // err
      b[ p ] = ( byte ) ( this.error.getBytes( "UTF-8" ).length & 0xff );
      p++;
      System.arraycopy( this.error.getBytes( "UTF-8" ), 0, b, p, this.error.getBytes( "UTF-8" ).length );
      p += this.error.getBytes( "UTF-8" ).length;

      return b;
    }
    catch( Exception e )
    {
    }
    return null;
  }

  public
  final
  int
  fromBytes( byte[] b, int n )
  {

    int max = this.getSerializedLength();
    // The bound comes from this object's current strings, not from the incoming length bytes; a
    // string that runs past the array throws, and -1 is returned.
    if( max <= ( b.length - n ) )
    {
      try
      {
        // text
        this.text = new String( b, 1 + n, b[ n ] & 0xff, "UTF-8" );
        n += 1 + ( b[ n ] & 0xff );

        // command
        this.command = b[ n ];
        n++;

        // err
        this.error = new String( b, 1 + n, b[ n ] & 0xff, "UTF-8" );
        n += 1 + ( b[ n ] & 0xff );
      }
      catch( Exception e )
      {
        return -1;
      }
    }
    else
    {
      return -1;
    }

    // Returns the offset just past the error string, so the caller can keep reading after it.
    return n;
  }

  public
  final
  String
  toString( )
  {
    return this.text + ", command: " + String.valueOf( this.command ) + ", err: " + this.error;
  }
}
