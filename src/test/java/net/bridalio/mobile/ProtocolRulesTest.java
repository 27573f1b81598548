package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.CamInfo;
import unnamed.HostAddress;

/** The rule of the cam list that the job tests do not reach: a cam's url is read back. */
public class ProtocolRulesTest {

  @Test
  public void aCamRecordIsReadUpToItsUrl() {
    CamInfo cam = new CamInfo();
    cam.camId = new HostAddress("127.0.0.1", 20000);
    cam.url = "http://cams.example/garden";
    byte[] bytes = cam.toBytes();
    CamInfo read = new CamInfo();
    assertEquals(bytes.length, read.fromBytes(bytes, 0));
    assertEquals(cam.url, read.url);
  }
}
