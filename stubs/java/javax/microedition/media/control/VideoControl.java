/*
 * Stand-in for the MMAPI camera control (JSR 135), which MicroEmulator lacks. The camera is a
 * device; this interface carries only the members LiveStream calls. It is compiled beside the app
 * and left out of the MIDlet jar.
 */
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

public interface VideoControl extends javax.microedition.media.Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setVisible(boolean visible);

    int getSourceWidth();

    int getSourceHeight();

    byte[] getSnapshot(String imageType) throws MediaException;
}
