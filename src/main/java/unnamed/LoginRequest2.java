/*
 * Builds and reads a packet whose body, after the Packet header, is UTF-8 XML holding a version
 * and a login name. serialize joins the header from Packet with the XML built here. parse lets
 * Packet read the header, then parses the remaining bytes as XML into the fields and stores the
 * outcome in the inherited parsed flag.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public final class LoginRequest2 extends Packet {

  public Version version = new Version( 1, 0 );
  public String login = "";

  public LoginRequest2( short orig, Version v, String l ) {
    // 78 is passed to Packet together with the caller's orig.
    super( (short) 78, orig );
    version = v;
    login = l;
  }

  public LoginRequest2( byte [] buffer ) {
    // Fields keep their defaults, Version(1, 0) and an empty login, when the XML lacks them or
    // cannot be parsed.
    parse( buffer );
  }


  public final int parse( byte [] buffer ) {

    int pos = super.parse( buffer );
    // Needs a successful header parse and at least one body byte. The return is the header end,
    // not the buffer end, even when the XML fails.
    if( 0 < pos && 0 < buffer.length - pos ) {
      parsed = parseXml( buffer, pos, buffer.length - pos );
      return pos;
    }
    return -1;
  }

  public final byte [] serialize() {
    byte [] header = super.serialize();
    byte [] data = buildXml();
    byte [] bytes = new byte[header.length + data.length];
    int pos = 0;
    System.arraycopy( header, 0, bytes, pos, header.length );
    pos += header.length;
    System.arraycopy( data, 0, bytes, pos, data.length );
    return bytes;
  }
  
  /**
   * Builds the data element with version and login children, inserting the login text as it is.
   */
  private byte [] buildXml() {
    byte [] bytes = null;
    try {
      StringBuffer xml = new StringBuffer();
      xml.append( "<?xml version='1.0' encoding='UTF-8'?>" );

      xml.append( XmlTags.open( "data" ) );

      xml.append( XmlTags.open( "version" ) );
      xml.append( version.toString() );
      xml.append( XmlTags.close( "version" ) );

      xml.append( XmlTags.open( "login" ) );
      xml.append( login );
      xml.append( XmlTags.close( "login" ) );

      xml.append( XmlTags.close( "data" ) );
 
      bytes = xml.toString().getBytes( "UTF-8" );
    } catch( Exception ignored ) {
    }
    return bytes;
  }

  private boolean parseXml( byte [] buffer, int offset, int length ) {
    try {
      ElementParser parser = new ElementParser();
      XmlElement doc = parser.parse(
                           new InputStreamReader( new ByteArrayInputStream( buffer, offset, length ), "UTF-8" ) );

      // Only the first matching element is used; a missing element leaves the field unchanged.
      if( 0 < doc.getElementsByName( "version" ).size() ) {
        XmlElement e = (XmlElement) doc.getElementsByName( "version" ).elementAt(0);
        version = new Version( e.getText() );
      }

      if( 0 < doc.getElementsByName( "login" ).size() ) {
        XmlElement e = (XmlElement) doc.getElementsByName( "login" ).elementAt(0);
        login = e.getText();
      }
      return true;
    } catch( Exception ex ) {}
    return false;
  }
}
