package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.MessageFactory;
import unnamed.PingReplyData;
import unnamed.PingReplyMessage;
import unnamed.Util;

/** The rule the account checks rest on: each field of a ping reply is read from its own byte. */
public class PingReplyRulesTest {

  @Test
  public void eachFieldOfThePingReplyComesFromItsByte() {
    // header 4 (disabled), authenticated, service 0, update 2, media 1 (UDP), level 2
    long packed = 4L | 1L << 8 | 2L << 24 | 1L << 32 | 2L << 40;
    byte[] p = new byte[19];
    p[1] = 2;
    System.arraycopy(Util.longToBytes(123L), 0, p, 3, 8);
    System.arraycopy(Util.longToBytes(packed), 0, p, 11, 8);
    PingReplyData d = ((PingReplyMessage)MessageFactory.createMessage(p)).pingTimes;
    assertEquals(123L, d.timestamp);
    assertEquals(4, d.getHeader());
    assertEquals(0, d.getService());
    assertEquals(2, d.getVersionUpdate());
    assertEquals(1, d.getMedia());
    assertEquals(2, d.getExtra());
  }
}
