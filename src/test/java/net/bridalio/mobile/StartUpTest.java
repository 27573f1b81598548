package net.bridalio.mobile;

import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.junit.Test;

import stubs.PortalServer;
import unnamed.CamListScreen;
import unnamed.LiveStreamSettings;
import unnamed.LoginRecord;

/**
 * With a login stored by an earlier run, the MIDlet signs in at once when the update check
 * ends, and shows the account's cams without the login form.
 */
public class StartUpTest {

  @Test
  public void aStoredLoginSignsInAtStart() throws Exception {
    PortalServer server = MidletHarness.startServer();
    server.latest = "1.1"; // the update offer holds the start while the login is stored
    LiveStreamMidlet midlet = MidletHarness.start();
    Alert offer = (Alert)MidletHarness.awaitScreen(midlet, Alert.class, 30000);
    LiveStreamSettings.saveLogin(new LoginRecord("demo", "demo"));
    MidletHarness.press(offer, "Skip");
    CamListScreen list = (CamListScreen)MidletHarness.awaitScreen(midlet, CamListScreen.class, 30000);
    MidletHarness.await("the account's cams", 10000, () -> 2 == list.size());

    // paused and resumed by the platform: startApp again leaves the running MIDlet as it is
    midlet.pauseApp();
    midlet.startApp();
    assertSame(list, Display.getDisplay(midlet).getCurrent());
  }
}
