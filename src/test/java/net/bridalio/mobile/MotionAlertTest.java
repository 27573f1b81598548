/*
 * Signs in as demo, then turns on motion detection for the account's first cam on the server and
 * reports the change, expecting the MIDlet to show a MotionAlertCanvas for that cam. Private
 * fields of the canvas are read by reflection to check the cam and the picture's size. Dismiss
 * must bring back the list from sign-in.
 */
package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import stubs.PortalServer;
import unnamed.CamInfo;
import unnamed.CamListScreen;
import unnamed.MotionAlertCanvas;

/** Motion seen by a cam with motion detection on shows its picture; Dismiss returns. */
public class MotionAlertTest {

  @Test
  public void motionShowsTheCamsPictureUntilDismissed() throws Exception {
    PortalServer server = MidletHarness.startServer();
    LiveStreamMidlet midlet = MidletHarness.start();
    CamListScreen list = MidletHarness.signIn(midlet, "demo", "demo");
    CamInfo garden = server.accounts.get("demo").cams.get(0);
    garden.streamSettings.motionDetection = true;
    // The flag is set on the server's record first and only then reported with changed, so the
    // report carries motion detection on.
    server.changed(server.accounts.get("demo"), garden, false, null);

    MotionAlertCanvas alert = (MotionAlertCanvas)MidletHarness.awaitScreen(midlet, MotionAlertCanvas.class, 10000);
    assertEquals("Garden", ((CamInfo)field(alert, "cam")).getDisplayName());
    // the relay's picture: 40 + bitrate wide, 4:3
    Image image = (Image)field(alert, "image");
    // The width follows the relay device's bitrate: a bitrate of 60, for example, gives a picture
    // 100 wide and 75 high.
    int width = 40 + server.relay.device(garden).settings.bitrate;
    assertEquals(width, image.getWidth());
    assertEquals(width * 3 / 4, image.getHeight());
    MidletHarness.press(alert, "Dismiss");
    assertEquals(list, MidletHarness.awaitScreen(midlet, CamListScreen.class, 10000));
  }

  /**
   * Looks only at fields declared on the object's own class, so a field declared on a superclass
   * throws NoSuchFieldException.
   */
  private static Object field(Object o, String name) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }
}
