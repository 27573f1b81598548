/*
 * Signs in as demo and checks that the stored login names demo. It then chooses Sign out and
 * expects the login form, an empty stored user, and no sessions counted for demo on the server.
 */
package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubs.PortalServer;
import unnamed.CamListScreen;
import unnamed.LiveStreamSettings;
import unnamed.LoginForm2;

/** Signing out clears the stored login, shows the login form and ends the session. */
public class SignOutTest {

  @Test
  public void signOutClearsTheStoredLogin() throws Exception {
    PortalServer server = MidletHarness.startServer();
    LiveStreamMidlet midlet = MidletHarness.start();
    CamListScreen list = MidletHarness.signIn(midlet, "demo", "demo");
    assertEquals("demo", LiveStreamSettings.loadLogin().user);

    MidletHarness.press(list, "Sign out");
    LoginForm2 form = (LoginForm2)MidletHarness.awaitScreen(midlet, LoginForm2.class, 10000);
    assertEquals("", LiveStreamSettings.loadLogin().user);
    // The session count is polled because the form can show before the server sees the session
    // close.
    MidletHarness.await("the session to end", 10000, () -> 0 == server.sessionsOf("demo"));
  }
}
