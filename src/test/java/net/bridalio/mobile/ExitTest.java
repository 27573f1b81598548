/*
 * Signs in and checks that the server counts one session for demo. It then presses Exit and waits
 * until the server counts none and the MIDlet has dropped its server handler.
 */
package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubs.PortalServer;
import unnamed.CamListScreen;

/** Exit closes the connection and ends the MIDlet. */
public class ExitTest {

  @Test
  public void exitClosesTheConnection() throws Exception {
    PortalServer server = MidletHarness.startServer();
    LiveStreamMidlet midlet = MidletHarness.start();
    CamListScreen list = MidletHarness.signIn(midlet, "demo", "demo");
    assertEquals(1, server.sessionsOf("demo"));

    MidletHarness.press(list, "Exit");
    MidletHarness.await("the session to end", 10000, () -> 0 == server.sessionsOf("demo"));
    // A null handler shows that the MIDlet cleared its own state as well as the server side.
    MidletHarness.await("the handler to be dropped", 10000, () -> null == midlet.getServerHandler());
  }
}
