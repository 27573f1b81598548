/*
 * Holds stream settings and converts them to and from a fixed 8-byte block. The block is a flag
 * byte, then volume, width and height as unsigned bytes, then four reserved bytes. The
 * constructors use range-checked setters that ignore out-of-range values, so the defaults stay in
 * place. parseFrom assigns the values it reads directly.
 */
package unnamed;

public final class StreamSettings2 {
    public boolean motionDetection = true;
    public int volume = 5;
    public int maxWidth = 1;
    public boolean audioEnabled = false;
    public int maxHeight = 1;
    
    public StreamSettings2(boolean motionDetection, int volume, int maxWidth, boolean audioEnabled, int maxHeight) {
        this.motionDetection = motionDetection;
        // Example: setVolume rejects a volume of 150, and the field keeps its default of 5.
        setVolume(volume);
        setMaxWidth(maxWidth);
        this.audioEnabled = audioEnabled;
        setMaxHeight(maxHeight);
    }
    
    public StreamSettings2(boolean motionDetection, int volume, int maxWidth, boolean audioEnabled, int maxHeight, byte[] key) {
        this.motionDetection = motionDetection;
        setVolume(volume);
        setMaxWidth(maxWidth);
        this.audioEnabled = audioEnabled;
        setMaxHeight(maxHeight);
    }
    
    public StreamSettings2() {}
    
    public static int serializedSize() {
        return 8;
    }
    
    private void setVolume(int newVolume) {
        if (0 <= newVolume && newVolume <= 100) {
            volume = newVolume;
        }
    }
    
    private void setMaxWidth(int newMaxWidth) {
        // The range 1 to 240 keeps each value inside one unsigned byte for toBytes.
        if (1 <= newMaxWidth && newMaxWidth <= 240) {
            maxWidth = newMaxWidth;
        }
    }
    
    public final void setMaxHeight(int newMaxHeight) {
        if (1 <= newMaxHeight && newMaxHeight <= 240) {
            maxHeight = newMaxHeight;
        }
    }
    
    public final byte[] toBytes() {
        byte[] buffer = new byte[serializedSize()];
        
        int i = 0;
        
        // Byte 0 is a bit field: bit 0 is motion detection, bit 1 is audio.
        buffer[i] |= (byte) (this.motionDetection ? 1 : 0);
        // Example: motion detection on and audio on give 0x01 | 0x02 = 0x03.
        buffer[i] |= (byte) ((this.audioEnabled ? 1 : 0) << 1);
        
        buffer[++i] = (byte) this.volume;
        
        buffer[++i] = (byte) this.maxWidth;
        
        buffer[++i] = (byte) this.maxHeight;
        
        // Bytes 4 to 7 stay zero, and parseFrom skips them as reserved.
        return buffer;
    }
    
    public final int parseFrom(byte[] buffer, int offset) {
        // Returns -1 when fewer than 8 bytes remain after offset, so a short buffer is never read.
        if (serializedSize() > buffer.length - offset) {
            return -1;
        }
        
        int i = offset;
        
        this.motionDetection = (buffer[i] & 0x01) != 0;
        this.audioEnabled = (buffer[i] & 0x02) != 0;
        
        // Turns the signed byte back into the range 0 to 255; for example, -16 becomes 240.
        this.volume = buffer[++i] >= 0 ? buffer[i] : 256 + buffer[i];
        
        this.maxWidth = buffer[++i] >= 0 ? buffer[i] : 256 + buffer[i];
        
        this.maxHeight = buffer[++i] >= 0 ? buffer[i] : 256 + buffer[i];
        
        ++i;
        
        i += 4; // reserved
        
        // The result is always offset plus 8, the position just after this block.
        return i;
    }
}
