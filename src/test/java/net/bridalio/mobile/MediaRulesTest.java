/*
 * Checks the rules of StreamBuffer and StreamSettings without a server. The first test catches the
 * datagrams that a sender's connection emits to a plain local socket, turns each into a
 * MobileMediaFrame and feeds them to a buffer in reverse order. The second test builds fragments
 * directly with the helper, and the third sets values outside both ranges.
 */
package net.bridalio.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;

import unnamed.HostAddress;
import unnamed.MobileMediaFrame;
import unnamed.QueuedEvent;
import unnamed.ServiceMessage;
import unnamed.StreamBuffer;
import unnamed.StreamConnection;
import unnamed.StreamSettings;
import unnamed.TimedData;

/** The rules watching a cam rests on: frames in fragments, stale fragments, settings' ranges. */
public class MediaRulesTest {

  @Test
  public void fragmentsOfAFrameAreJoinedInOrderWhateverOrderTheyArriveIn() throws Exception {
    // A bare socket takes the receiving side, so the raw datagrams can be caught and reordered;
    // the 5 s timeout makes a missing fragment fail the test instead of hanging it.
    DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
    peer.setSoTimeout(5000);
    StreamConnection sender = new StreamConnection((QueuedEvent e) -> { });
    assertTrue(sender.connect(new HostAddress("127.0.0.1", peer.getLocalPort()), (byte)1));
    byte[] data = new byte[1000];
    for (int i = 0; i < data.length; i++) data[i] = (byte)i;
    sender.sendRequest(new ServiceMessage(16, new TimedData(data, (byte)1, 77L)));

    // over UDP the frame leaves in datagram-sized fragments; they arrive here last first
    MobileMediaFrame[] fragments = new MobileMediaFrame[5];
    // Exactly five datagrams are read for the 1000 bytes; copying up to getLength keeps a shorter
    // last fragment from carrying the buffer's trailing zeros.
    for (int i = 0; i < fragments.length; i++) {
      DatagramPacket d = new DatagramPacket(new byte[512], 512);
      peer.receive(d);
      fragments[i] = new MobileMediaFrame(Arrays.copyOf(d.getData(), d.getLength()));
    }
    StreamBuffer buffer = new StreamBuffer(sender, (byte)1);
    // Fed last first, each of fragments 4 down to 1 leaves the frame incomplete and returns null;
    // only the final accept of fragments[0] yields the whole frame, carrying the sender's
    // timestamp 77.
    for (int i = fragments.length - 1; i > 0; i--) assertNull(buffer.accept(fragments[i]));
    TimedData joined = buffer.accept(fragments[0]);
    assertArrayEquals(data, joined.data);
    assertEquals(77L, joined.timestamp);
    sender.disconnect();
    peer.close();
  }

  @Test
  public void fragmentsOlderThanTheLastWholeFrameAreDropped() {
    // Only accept is called, so the buffer gets no connection.
    StreamBuffer buffer = new StreamBuffer(null, (byte)1);
    // Trace: fragment 1 of 2 at time 10 is held; the whole frame at 20 is returned at once; after
    // that, the second half of 10 and the whole frame at 15 are both older than 20 and return
    // null; 30 is newer and passes.
    assertNull(buffer.accept(fragment(10, 1, 2)));
    assertEquals(20L, buffer.accept(fragment(20, 1, 1)).timestamp);
    // the rest of frame 10 and a whole frame 15 come too late
    assertNull(buffer.accept(fragment(10, 2, 2)));
    assertNull(buffer.accept(fragment(15, 1, 1)));
    assertEquals(30L, buffer.accept(fragment(30, 1, 1)).timestamp);
  }

  @Test
  public void streamSettingsStayWithinTheirRanges() {
    StreamSettings s = new StreamSettings();
    // The asserts pin the limits: 55 and 110 come back as 50 and 100, and 0 and 5 come back as 5
    // and 10.
    s.setFrameRate(55);
    s.setBitrate(110);
    assertEquals(50, s.frameRate);
    assertEquals(100, s.bitrate);
    s.setFrameRate(0);
    s.setBitrate(5);
    assertEquals(5, s.frameRate);
    assertEquals(10, s.bitrate);
  }

  /**
   * Builds fragment number of count with the given timestamp; its single data byte equals the
   * number, and the other arguments are 0 and 1 for every fragment.
   */
  private static MobileMediaFrame fragment(long timestamp, int number, int count) {
    return new MobileMediaFrame(0, timestamp, (byte)number, (byte)count, (byte)1, new byte[] {(byte)number});
  }
}
