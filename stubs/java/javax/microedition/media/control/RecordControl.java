/*
 * Stand-in for the MMAPI record control (JSR 135), which MicroEmulator lacks. The microphone is a
 * device; this interface carries only the members LiveStream calls. It is compiled beside the app
 * and left out of the MIDlet jar.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

public interface RecordControl extends javax.microedition.media.Control {
    void setRecordStream(OutputStream stream);

    void startRecord();

    void commit() throws IOException;
}
