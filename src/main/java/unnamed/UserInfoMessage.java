/*
 * Sends a user's name, description and level as packet id 226. After the Packet header, each
 * string is one length byte followed by its UTF-8 bytes, and the level is a single final byte.
 * parse and serialize must keep the same order.
 */
package unnamed;

public final class UserInfoMessage extends Packet {
    
    private String name = "";
    private String description = "";
    private byte level = 0;

    public UserInfoMessage(int orig, String name, String description, byte level) {
        super((short) 226, orig);
        this.name = name;
        this.description = description;
        this.level = level;
    }
    
    public final int parse(byte[] data) {
        try {
            int i = super.parse(data);
            
            // The header must parse and leave at least the name's length byte.
            if (i <= 0 || data.length - i < 1) {
                return -1;
            }
            
            // Length bytes are read unsigned, so 0xC8 gives 200, not -56.
            int len = 0;
            
            // name
            len = (data[i] >= 0) ? data[i] : (256 + data[i]);
            ++i;
            if (len > 0) {
                this.name = new String(data, i, Math.min(255, len), "UTF-8");
                i += len;
            }
            
            // Description and level are read only when bytes remain after the name; otherwise both
            // keep their defaults.
            if (i < data.length) {
                // description
                len = (data[i] >= 0) ? data[i] : (256 + data[i]);
                ++i;
                if (len > 0) {
                    this.description = new String(data, i, Math.min(255, len), "UTF-8");
                    i += len;
                }
                
                // level
                this.level = data[i];
                ++i;
            }
            
            // parsed
            this.parsed = true;

            return i;
        }
        catch (Exception e) { }
        
        // Any exception, such as a length that points past the end of the array, ends here with -1
        // and parsed unset.
        return -1;
    }
    
    public final byte[] serialize() {
        try {
            byte[] header = super.serialize();
            // Three single bytes are added to the header: the two length prefixes and the level.
            byte[] buffer = new byte[
                header.length + 1 +
                this.name.getBytes("UTF-8").length + 1 +
                this.description.getBytes("UTF-8").length + 1
            ];
            int i = 0;
            
            // super
            System.arraycopy(header, 0, buffer, i, header.length);
            // Each length is written as a one-byte cast, and the unsigned read in parse recovers
            // lengths up to 255.
            i += header.length;
            
            // name
            buffer[i] = (byte) this.name.getBytes("UTF-8").length;
            ++i;
            System.arraycopy(this.name.getBytes("UTF-8"), 0, buffer, i, this.name.getBytes("UTF-8").length);
            i += this.name.getBytes("UTF-8").length;
            
            // description
            buffer[i] = (byte) this.description.getBytes("UTF-8").length;
            ++i;
            System.arraycopy(this.description.getBytes("UTF-8"), 0, buffer, i, this.description.getBytes("UTF-8").length);
            i += this.description.getBytes("UTF-8").length;
            
            // level
            buffer[i] = this.level;
            
            return buffer;
        }
        catch (Exception e) { }
        
        return null;
    }
}
