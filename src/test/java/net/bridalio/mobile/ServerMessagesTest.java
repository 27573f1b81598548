package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import stubs.PortalConsole;
import stubs.PortalServer;
import unnamed.CamListScreen;

/**
 * The server's user error (a request naming a cam the account no longer has), text
 * message and typed error show as alerts over the cam list.
 */
public class ServerMessagesTest {

  @Test
  public void serverMessagesShowOverTheCamList() throws Exception {
    PortalServer server = MidletHarness.startServer();
    LiveStreamMidlet midlet = MidletHarness.start();
    CamListScreen list = MidletHarness.signIn(midlet, "demo", "demo");
    // the cam goes from the account without a word to this client; starting it names a cam it lacks
    server.accounts.get("demo").cams.remove(1);
    for (int i = 0; i < list.size(); i++) {
      if (list.getString(i).contains("Door")) list.setSelectedIndex(i, true);
    }
    MidletHarness.press(list, "Start/Stop cam");
    expectAlert(midlet, "This cam is not in your account!");

    PortalConsole.run(server, "message demo Maintenance at midnight");
    expectAlert(midlet, "Maintenance at midnight");
    PortalConsole.run(server, "typed demo Quota exceeded");
    expectAlert(midlet, "Quota exceeded");
  }

  /** The alert with that text shows, then gives way to the cam list. */
  private static void expectAlert(LiveStreamMidlet midlet, String text) throws Exception {
    Alert alert = (Alert)MidletHarness.awaitScreen(midlet, Alert.class, 10000);
    assertEquals(text, alert.getString());
    MidletHarness.awaitScreen(midlet, CamListScreen.class, 10000);
  }
}
