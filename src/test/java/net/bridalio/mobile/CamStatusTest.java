package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.PortalServer;
import unnamed.CamInfo;
import unnamed.CamListScreen;
import unnamed.Connection;
import unnamed.HostAddress;
import unnamed.LoginRecord;
import unnamed.Pair;
import unnamed.QueuedEvent;
import unnamed.ServiceMessage;
import unnamed.SessionInfo;

/**
 * Status changes made on the server by another client of the account update, add and
 * remove the rows of the cam list.
 */
public class CamStatusTest {

  @Test
  public void otherClientsChangesReachTheList() throws Exception {
    PortalServer server = MidletHarness.startServer();
    LiveStreamMidlet midlet = MidletHarness.start();
    final CamListScreen list = MidletHarness.signIn(midlet, "demo", "demo");
    PortalServer.Account demo = server.accounts.get("demo");
    final CamInfo door = demo.cams.get(1);
    assertEquals(5, list.getCam(door.getKeyString()).status);

    // another client of the account starts the idle cam
    Connection other = new Connection((QueuedEvent e) -> { });
    assertTrue(other.connect(new HostAddress("127.0.0.1", server.controlPort()), (byte)0));
    ServiceMessage login = new ServiceMessage(0, new Pair("other", new LoginRecord("demo", "demo")));
    assertTrue(other.sendWithTimeout(login, 5000));
    other.sendRequest(new ServiceMessage(2, new SessionInfo(door.camId, door.key, door.getStatusCode(), door.captured, door.isPublic)));
    MidletHarness.await("the started cam", 10000, () -> 3 == list.getCam(door.getKeyString()).status);

    CamInfo added = server.newCam("Attic", (byte)3, false, false, false, false);
    demo.cams.add(added);
    server.changed(demo, added, false, null);
    // the row is inserted just after the cam is counted
    MidletHarness.await("the added cam", 10000, () -> 3 == list.size() && "Attic-Attic".equals(list.getString(0)));

    server.changed(demo, added, true, null);
    MidletHarness.await("the removed cam", 10000, () -> 2 == list.size());
    other.disconnect();
  }
}
