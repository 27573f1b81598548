/*
 * Holds a user name and password and converts them to and from a length-prefixed UTF-8 byte form,
 * which LiveStreamSettings stores as record 1.
 */
package unnamed;

// user name and password
public final class LoginRecord {
  
   public String user = "";
   public String password = "";

   public LoginRecord ( String u, String p ) {
     user = u; password = p;
   }

   public LoginRecord () {}

   public final String toString() {
     return user + ":" + password;
   }

   private static int headerSize() { return 2; }

   // len:var str
   public final byte [] toBytes() {
     try {
       // Two header bytes hold the lengths. For example, user "ab" and password "c" give
       // [2,'a','b',1,'c'], 5 bytes in all.
       int bytesLength = headerSize() + ( user + password ).getBytes( "UTF-8" ).length;
       byte [] bytes = new byte[bytesLength];
       int pos = 0;
       bytes[pos++] = (byte) user.getBytes( "UTF-8" ).length;
       System.arraycopy( user.getBytes( "UTF-8" ), 0, bytes, pos,
                                                            user.getBytes( "UTF-8" ).length );
       pos += user.getBytes( "UTF-8" ).length;
       bytes[pos++] = (byte) password.getBytes( "UTF-8" ).length;
       System.arraycopy( password.getBytes( "UTF-8" ), 0, bytes, pos,
                                                            password.getBytes( "UTF-8" ).length );
       return bytes;
     } catch( Exception ignored ) {}
     // Any encoding failure returns null instead of bytes.
     return null;
   }

   public final int parseFrom( byte [] buffer, int offset ) {
     int pos = offset;
     try {
       // Fewer than two bytes left fails at once. A length running past the buffer throws in the
       // String constructor and also returns -1, possibly after user has already been overwritten.
       if( ( buffer.length - pos ) < headerSize() ) return -1;
       int len = buffer[pos++] & 0xff;
       user = new String( buffer, pos, len, "UTF-8" );
       pos += len;
       len = buffer[pos++] & 0xff;
       password = new String( buffer, pos, len, "UTF-8" );
       pos += len;
       // Returns the offset just past the password, so a caller can read what follows.
       return pos;
     } catch( Exception ignored ) {}
     return -1;
   }
}
