package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubs.PortalServer;
import unnamed.CamListScreen;

/** Signing in lists the account's cams and starts the pinger. */
public class SignInTest {

  @Test
  public void signInListsTheAccountsCamsAndPings() throws Exception {
    PortalServer server = MidletHarness.startServer();
    LiveStreamMidlet midlet = MidletHarness.start();
    CamListScreen list = MidletHarness.signIn(midlet, "demo", "demo");
    // the rows are appended one by one after the first shows
    MidletHarness.await("both cams", 10000, () -> 2 == list.size());
    // names are shown at account level 2
    assertEquals("Door-Door", list.getString(0));
    assertEquals("Garden-Garden", list.getString(1));
    MidletHarness.await("pings", 10000, () -> server.pings >= 2);
  }
}
