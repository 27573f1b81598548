/*
 * Checks that a newer version on the portal prompts the user, and that pressing "Never check"
 * turns the update check off before the login form appears.
 */
package net.bridalio.mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import stubs.PortalServer;
import unnamed.LiveStreamSettings;
import unnamed.LoginForm2;

/** A newer version on the server prompts; "Never check" goes on and turns the check off. */
public class UpdateCheckTest {

  @Test
  public void newerVersionPromptsAndNeverCheckTurnsTheCheckOff() throws Exception {
    PortalServer server = MidletHarness.startServer();
    // Set before the MIDlet starts, so its check already sees the newer version.
    server.latest = "1.1";
    LiveStreamMidlet midlet = MidletHarness.start();
    Alert prompt = (Alert)MidletHarness.awaitScreen(midlet, Alert.class, 30000);
    assertTrue(prompt.getString().startsWith("Newer version available"));
    // Read before the press, so the later assertFalse shows that the press itself turned the check
    // off.
    assertTrue(LiveStreamSettings.isUpdateCheck());
    MidletHarness.press(prompt, "Never check");
    // Waiting for the login form ensures the press was handled before the setting is read again.
    MidletHarness.awaitScreen(midlet, LoginForm2.class, 10000);
    assertFalse(LiveStreamSettings.isUpdateCheck());
  }
}
