/*
 * Carries a login as packet type 212. After the base packet's fields come a user name, a password
 * and an optional token, each written as one length byte followed by that many UTF-8 bytes. parse
 * reads this layout and serialize writes it, always including the token's length byte even when
 * the token is empty.
 */
package unnamed;

public final class AuthenticationRequest
  extends Packet
{

  private LoginRecord credentials = null;
  private String token = "";

  public AuthenticationRequest( int id, LoginRecord cred, String token )
  {
    super(
      ( short ) 212,
      id
    );

    this.credentials = cred;
    this.token = token;
  }

  public AuthenticationRequest( byte[] data )
  {
    // parse the given data
    this.parse( data );
  }

  public
  final
  int
  parse( byte[] b )
  {
    int n = super.parse( b );
    try
    {
      // At least the two length bytes for user and password must follow the header; a string
      // running past the array throws, and -1 is returned.
      if( n <= 0 || ( b.length - n ) < 2 )
      {
        return -1;
      }

      // user
      String user = new String( b, 1 + n, b[ n ] & 0xff, "UTF-8" );
      n += 1 + ( b[ n ] & 0xff );
      // password
      String password = new String( b, 1 + n, b[ n ] & 0xff, "UTF-8" );
      n += 1 + ( b[ n ] & 0xff );

      // The token is optional on input: a message that ends after the password leaves the token as
      // an empty string.
      if( n < b.length )
      {
        // a token is provided
        int cl = b[ n ] >= 0? b[ n ] : 256 + b[ n ];
        n++;
        if( cl > 0 )
        {
          this.token = new String( b, n, Math.min( 255, cl ), "UTF-8" );
          n += cl;
        }
      }

      // success, set it
      this.credentials = new LoginRecord( user, password );
      // parsed is set here only after user, password and any token were read without error.
      this.parsed = true;
    }
    catch( Exception ex )
    {
      return -1;
    }

    // Returns the offset just past the last byte consumed.
    return n;

  }

  public final byte[] serialize()
  {
    try
    {
      byte[] sup = super.serialize();
      int s = this.credentials.user.getBytes( "UTF-8" ).length +
        this.credentials.password.getBytes( "UTF-8" ).length +
        this.token.getBytes( "UTF-8" ).length;

      // The 3 covers the three length bytes; example: user "ab", password "xyz" and an empty token
      // give 2, a, b, 3, x, y, z, 0 after the header.
      byte[] b = new byte[ sup.length + 3 + s ];

      int p = 0;
      System.arraycopy( sup, 0, b, p, sup.length );
      p += sup.length;

      b[ p ] = ( byte ) ( this.credentials.user.getBytes( "UTF-8" ).length & 0xff );
      p++;
      System.arraycopy( this.credentials.user.getBytes( "UTF-8" ), 0, b, p, this.credentials.user.getBytes( "UTF-8" ).length );
      p += this.credentials.user.getBytes( "UTF-8" ).length;

      b[ p ] = ( byte ) ( this.credentials.password.getBytes( "UTF-8" ).length & 0xff );
      p++;
      System.arraycopy( this.credentials.password.getBytes( "UTF-8" ), 0, b, p, this.credentials.password.getBytes( "UTF-8" ).length );
      p += this.credentials.password.getBytes( "UTF-8" ).length;

      b[ p ] = ( byte ) ( this.token.getBytes( "UTF-8" ).length & 0xff );
      p++;
      System.arraycopy( this.token.getBytes( "UTF-8" ), 0, b, p, this.token.getBytes( "UTF-8" ).length );
      p += this.token.getBytes( "UTF-8" ).length;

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
  toString()
  {
    return "MobileAuthenticationReq: " + String.valueOf( this.credentials );
  }

}
