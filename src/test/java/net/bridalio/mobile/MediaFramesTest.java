/*
 * Drives a hub built from the portal server's seed data with two media connections on it: a phone
 * that starts a session and sends one 1000-byte frame, and a viewer that logs on with the same key
 * and name. The viewer's listener keeps only frames and accepted logons. So the list's last
 * element becomes a TimedData only when the joined frame arrives, and its bytes must equal the
 * ones sent.
 */
package net.bridalio.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import stubs.BroadcastHub;
import stubs.PortalServer;
import unnamed.AuthInfo;
import unnamed.HostAddress;
import unnamed.Pair;
import unnamed.QueuedEvent;
import unnamed.ServiceMessage;
import unnamed.SessionRequest;
import unnamed.StreamConnection;
import unnamed.TimedData;

/** What a broadcast rests on: a frame larger than a datagram is cut on UDP and joined again. */
public class MediaFramesTest {

  @Test
  public void aFrameLargerThanADatagramIsCutAndJoinedAgain() throws Exception {
    // The server is built only for its hub, and both connections use the port the hub reports, so
    // no port is fixed in the test.
    BroadcastHub hub = new PortalServer("stubs/portal-data.txt", 0).hub;
    HostAddress at = new HostAddress("127.0.0.1", hub.port());
    byte[] key = new byte[16];
    key[0] = 7;
    StreamConnection phone = new StreamConnection((QueuedEvent e) -> { });
    assertTrue(phone.connect(at, (byte)1));
    final Vector<Object> got = new Vector<>();
    StreamConnection viewer = new StreamConnection((QueuedEvent e) -> {
      if (e.payload instanceof TimedData || e.payload instanceof Pair && (Boolean)((Pair)e.payload).first) got.add(e.payload);
    });
    assertTrue(viewer.connect(at, (byte)1));
    // The session request and the logon are sent again every 200 ms until an accepted logon
    // reaches got, so the test does not depend on which connection the hub handles first.
    MidletHarness.await("the viewer's logon accepted", 10000, () -> {
      phone.sendRequest(new ServiceMessage(14, new SessionRequest(key, "demo", false, "")));
      viewer.sendRequest(new ServiceMessage(6, new AuthInfo(key, "demo", false)));
      Thread.sleep(200);
      return !got.isEmpty();
    });

    // The bytes run 0 to 255 and repeat, so a fragment that is dropped or joined out of place
    // changes the array and fails the equality.
    byte[] image = new byte[1000];
    for (int i = 0; i < image.length; i++) image[i] = (byte)i;
    phone.sendRequest(new ServiceMessage(16, new TimedData(image, (byte)1, 5000L)));
    MidletHarness.await("the joined frame", 10000, () -> got.lastElement() instanceof TimedData);
    assertArrayEquals(image, ((TimedData)got.lastElement()).data);
    phone.disconnect();
    viewer.disconnect();
    hub.stop();
  }
}
