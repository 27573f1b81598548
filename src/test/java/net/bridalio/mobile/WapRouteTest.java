package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import stubs.PortalServer;
import unnamed.CamInfo;
import unnamed.CamListScreen;
import unnamed.CamSession;
import unnamed.LiveStreamSettings;
import unnamed.LoginForm2;
import unnamed.ServerConnection;
import unnamed.TimedData;
import unnamed.VideoCaptureCanvas;
import unnamed.ViewerState;
import unnamed.WapServerHandler;

/**
 * With direct sockets refused, the program signs in through the portal's WAP proxy sink
 * (ServerConnection over HttpChannel) at level 2, shows the cam list and watches a cam through
 * WapServerHandler; the phone camera is broadcast through it too.
 */
public class WapRouteTest {

  /** Whether the portal answers the sink lookups; WapBuiltInSinkTest runs without them. */
  boolean proxyLookups = true;

  @Test
  public void signsInWatchesAndBroadcastsThroughTheSinkWhenDirectIsRefused() throws Exception {
    PortalServer server = MidletHarness.startServer();
    server.direct(false);
    server.proxyLookups = proxyLookups;
    LiveStreamMidlet midlet = MidletHarness.start();
    LoginForm2 form = MidletHarness.awaitLoginForm(midlet);
    MidletHarness.fill(form, "Login", "demo");
    MidletHarness.fill(form, "Password", "demo");
    MidletHarness.press(form, "Sign In");
    assertEquals("WAP connection may cause a delay.",
      ((Alert)MidletHarness.awaitScreen(midlet, Alert.class, 40000)).getString());
    CamListScreen list = (CamListScreen)MidletHarness.awaitScreen(midlet, CamListScreen.class, 30000);
    MidletHarness.await("the cam list", 10000, () -> 2 == list.size());
    assertEquals(2, LiveStreamSettings.getLevel());
    assertTrue(midlet.getServerHandler() instanceof ServerConnection);

    list.setSelectedIndex(1, true); // Garden, running
    MidletHarness.press(list, "Show cam");
    CamSession session = (CamSession)MidletHarness.awaitScreen(midlet, CamSession.class, 20000);
    MidletHarness.await("a relay picture drawn", 20000, () -> null != session.frame && server.relay.acks >= 2);
    MidletHarness.press(session, "Back");

    // broadcasting: the phone cam's viewer, as ViewerState opens it at level 2, gets the snapshot
    MidletHarness.press(MidletHarness.awaitScreen(midlet, CamListScreen.class, 10000), "Broadcast");
    VideoCaptureCanvas camera = (VideoCaptureCanvas)MidletHarness.awaitScreen(midlet, VideoCaptureCanvas.class, 20000);
    List<CamInfo> cams = server.accounts.get("demo").cams;
    MidletHarness.await("the phone cam announced", 10000, () -> 3 == cams.size());
    CamInfo phone = cams.get(2);
    final Vector<Object> got = new Vector<>();
    WapServerHandler viewer = new WapServerHandler(MidletHarness.viewerEvents(got));
    assertTrue(viewer.connect(ViewerState.makeEndpoint(phone.getChannel().toString(), phone.transport), phone.transport));
    MidletHarness.logOn(viewer, phone, got);
    MidletHarness.press(camera, "Snapshot");
    MidletHarness.await("the snapshot", 10000, () -> got.lastElement() instanceof TimedData);
    assertEquals("PNG", new String(((TimedData)got.lastElement()).data, 1, 3, "ASCII"));
    viewer.disconnect();
  }
}
