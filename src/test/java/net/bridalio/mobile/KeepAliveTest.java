/*
 * Checks the keep-alive path. With answered pings there is a single sign-in, and once the server
 * stops answering, the program signs in again as demo.
 */
package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubs.PortalServer;

/** Pings are answered every interval; when the server stops answering, the program signs in again. */
public class KeepAliveTest {

  @Test
  public void unansweredPingReconnectsAndSignsInAgain() throws Exception {
    PortalServer server = MidletHarness.startServer();
    // A 300 ms interval lets four pings arrive well inside the 10 s wait.
    server.pingInterval = 300;
    LiveStreamMidlet midlet = MidletHarness.start();
    MidletHarness.signIn(midlet, "demo", "demo");
    MidletHarness.await("regular pings", 10000, () -> server.pings >= 4);
    assertEquals(1, server.signIns.size());

    server.answerPings = false;
    MidletHarness.await("a second sign-in", 15000, () -> server.signIns.size() >= 2);
    // Pings are answered again so that the new session is not dropped in turn.
    server.answerPings = true;
    assertEquals("demo", server.signIns.get(1));
  }
}
