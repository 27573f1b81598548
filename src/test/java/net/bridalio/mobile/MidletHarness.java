package net.bridalio.mobile;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs LiveStreamMidlet in-process in headless MicroEmulator, with the JAD's properties, and
 * watches what it shows.
 */
public final class MidletHarness {

  public static LiveStreamMidlet start() throws Exception {
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
      LiveStreamMidlet.class.getName(), "--propertiesjad", "target/livestream.jad"});
    long end = System.currentTimeMillis() + 20000;
    while (!(MIDletBridge.getCurrentMIDlet() instanceof LiveStreamMidlet)) {
      if (System.currentTimeMillis() > end) throw new AssertionError("the MIDlet did not start");
      Thread.sleep(50);
    }
    return (LiveStreamMidlet)MIDletBridge.getCurrentMIDlet();
  }

  /** Waits until the MIDlet shows a screen of the given class, and returns it. */
  public static Displayable awaitScreen(LiveStreamMidlet midlet, Class type, long timeout) throws Exception {
    long end = System.currentTimeMillis() + timeout;
    Displayable current = null;
    while (System.currentTimeMillis() < end) {
      current = Display.getDisplay(midlet).getCurrent();
      if (type.isInstance(current)) return current;
      Thread.sleep(50);
    }
    throw new AssertionError("expected a " + type.getName() + " but the MIDlet shows " + current);
  }
}
