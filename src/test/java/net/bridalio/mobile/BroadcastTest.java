package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import stubs.PortalServer;
import unnamed.CamInfo;
import unnamed.CamListScreen;
import unnamed.CamStatusNotification2;
import unnamed.Connection;
import unnamed.HostAddress;
import unnamed.ImageFrameMessage;
import unnamed.LoginRecord;
import unnamed.MotionAlertCanvas;
import unnamed.Pair;
import unnamed.QueuedEvent;
import unnamed.ServiceMessage;
import unnamed.StreamConnection;
import unnamed.TimedData;
import unnamed.VideoCaptureCanvas;

/**
 * The phone broadcasts its camera; another client of the account sees the phone cam
 * running, watches its channel as the viewer does and gets the snapshot, with no motion alert of
 * the phone cam; Back makes the cam idle.
 */
public class BroadcastTest {

  @Test
  public void snapshotReachesAViewerOfThePhoneCam() throws Exception {
    PortalServer server = MidletHarness.startServer();
    LiveStreamMidlet midlet = MidletHarness.start();
    CamListScreen list = MidletHarness.signIn(midlet, "demo", "demo");
    final Vector<CamInfo> pushed = new Vector<>();
    final Vector<Object> alerts = new Vector<>();
    Connection other = new Connection((QueuedEvent e) -> {
      if (e.payload instanceof CamStatusNotification2) pushed.add(((CamStatusNotification2)e.payload).status);
      if (e.payload instanceof ImageFrameMessage) alerts.add(e.payload);
    });
    assertTrue(other.connect(new HostAddress("127.0.0.1", server.controlPort()), (byte)0));
    assertTrue(other.sendWithTimeout(new ServiceMessage(0, new Pair("other", new LoginRecord("demo", "demo"))), 5000));

    MidletHarness.press(list, "Broadcast");
    VideoCaptureCanvas camera = (VideoCaptureCanvas)MidletHarness.awaitScreen(midlet, VideoCaptureCanvas.class, 20000);
    MidletHarness.await("the phone cam announced", 10000, () -> !pushed.isEmpty());
    final CamInfo phone = pushed.lastElement();
    assertEquals(3, phone.status);

    // the viewer's media connection, as ViewerState opens it; logon resent until accepted
    final Vector<Object> got = new Vector<>();
    StreamConnection viewer = new StreamConnection(MidletHarness.viewerEvents(got));
    assertTrue(viewer.connect(phone.getChannel(), phone.transport));
    MidletHarness.logOn(viewer, phone, got);
    MidletHarness.press(camera, "Snapshot");
    MidletHarness.await("the snapshot", 10000, () -> got.lastElement() instanceof TimedData);
    TimedData frame = (TimedData)got.lastElement();
    assertEquals(1, frame.type);
    assertEquals("PNG", new String(frame.data, 1, 3, "ASCII"));
    // the phone cam's pictures are the phone's alone: no motion alert of it at either client
    assertFalse(midlet.getDisplay().getCurrent() instanceof MotionAlertCanvas);

    MidletHarness.press(camera, "Back");
    MidletHarness.await("the phone cam idle", 10000, () -> 5 == pushed.lastElement().status);
    assertTrue(alerts.isEmpty());
    viewer.disconnect();
    other.disconnect();
  }
}
