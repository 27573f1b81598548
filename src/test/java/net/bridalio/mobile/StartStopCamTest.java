/*
 * Follows a cam's state through the pixels of the first row's icon. The icon at sign-in is
 * recorded as idle. Start/Stop moves the server's Door cam to status 3 and back to 5, with the
 * icon changing and then returning to idle. SELECT on the stopped row starts it again and shows
 * the running icon.
 */
package net.bridalio.mobile;

import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;

import stubs.PortalServer;
import unnamed.CamInfo;
import unnamed.CamListScreen;

/** "Start/Stop cam", or select on a stopped cam, toggles it on the server; its icon follows. */
public class StartStopCamTest {

  @Test
  public void startStopReachesTheServerAndTheIconFollows() throws Exception {
    PortalServer server = MidletHarness.startServer();
    LiveStreamMidlet midlet = MidletHarness.start();
    final CamListScreen list = MidletHarness.signIn(midlet, "demo", "demo");
    // Row 0 of the list shows Door, while the server's account keeps Door at index 1.
    final CamInfo door = server.accounts.get("demo").cams.get(1);
    final int[] idle = icon(list);

    list.setSelectedIndex(0, true);
    MidletHarness.press(list, "Start/Stop cam");
    // The server status and the icon are checked together, so the wait lasts until both agree.
    MidletHarness.await("Door running", 10000, () -> 3 == door.status && !Arrays.equals(idle, icon(list)));
    final int[] running = icon(list);
    MidletHarness.press(list, "Start/Stop cam");
    MidletHarness.await("Door stopped", 10000, () -> 5 == door.status && Arrays.equals(idle, icon(list)));
    list.commandAction(List.SELECT_COMMAND, list);
    MidletHarness.await("Door started by select", 10000, () -> 3 == door.status && Arrays.equals(running, icon(list)));
  }

  private static int[] icon(CamListScreen list) {
    // getRGB copies the pixels row by row, with a scan length equal to the width, into one array
    // that Arrays.equals can compare.
    Image image = list.getImage(0);
    int[] rgb = new int[image.getWidth() * image.getHeight()];
    image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    return rgb;
  }
}
