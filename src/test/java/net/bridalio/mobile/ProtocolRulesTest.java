package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import stubs.PortalServer;
import unnamed.CamInfo;
import unnamed.CamStatusListMessage;
import unnamed.CamStatusNotification2;
import unnamed.Connection;
import unnamed.HostAddress;
import unnamed.LoginRecord;
import unnamed.MessageFactory;
import unnamed.OnlineModeMessage;
import unnamed.Pair;
import unnamed.ProtocolFlags;
import unnamed.QueuedEvent;
import unnamed.ServiceMessage;
import unnamed.StatusDetail;

/** The rules sign-in, registration and the cam list rest on. */
public class ProtocolRulesTest {

  @Test
  public void packetsSurviveTheRoundTripThroughMessageFactory() throws Exception {
    PortalServer server = new PortalServer("stubs/portal-data.txt", 0);
    Vector cams = new Vector(server.accounts.get("demo").cams);
    ((CamInfo)cams.elementAt(0)).url = "http://cams.example/garden";

    CamStatusListMessage list = (CamStatusListMessage)MessageFactory.createMessage(new CamStatusListMessage(0, cams).serialize());
    assertEquals(2, list.cams.size());
    // every record, not only the first, is read whole
    CamInfo second = (CamInfo)list.cams.elementAt(1);
    assertEquals("Door", second.name);
    assertEquals(((CamInfo)cams.elementAt(1)).camId, second.camId);
    assertEquals("http://cams.example/garden", ((CamInfo)list.cams.elementAt(0)).url);

    CamStatusNotification2 gone = (CamStatusNotification2)MessageFactory.createMessage(
      new CamStatusNotification2(0, second, true).serialize());
    assertTrue(gone.removed);
    assertEquals(second.getKeyString(), gone.status.getKeyString());

    OnlineModeMessage flags = (OnlineModeMessage)MessageFactory.createMessage(
      new OnlineModeMessage(0, new ProtocolFlags(false, true, false)).serialize());
    assertFalse(flags.flags.flagZero);
    assertTrue(flags.flags.flagOne);
    server.stop();
  }

  @Test
  public void wrongPasswordAndTakenNameAreRefusedWithTheServersText() throws Exception {
    PortalServer server = new PortalServer("stubs/portal-data.txt", 0);
    Connection c = new Connection((QueuedEvent e) -> { });
    assertTrue(c.connect(new HostAddress("127.0.0.1", server.controlPort()), (byte)0));

    ServiceMessage login = new ServiceMessage(0, new Pair("1", new LoginRecord("demo", "wrong")));
    assertTrue(c.sendWithTimeout(login, 5000));
    assertEquals(0, ((StatusDetail)login.payload).code);
    assertEquals("Wrong user name or password!", ((StatusDetail)login.payload).message);

    ServiceMessage register = new ServiceMessage(9, new Pair("2", new LoginRecord("ann", "x")));
    assertTrue(c.sendWithTimeout(register, 5000));
    assertEquals(new Integer(0), ((Pair)register.payload).first);
    assertEquals("User name already taken!", ((Pair)register.payload).second);
    assertEquals("secret", server.accounts.get("ann").password);
    c.disconnect();
    server.stop();
  }
}
