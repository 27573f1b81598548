/*
 * Writes records with their own toBytes and reads them back with fromBytes, with no network: a cam
 * with a URL, a cam with its permission flags set one way and then the other, and a command error
 * with a long text. fromBytes returns the offset where it stopped; starting from 0, that offset
 * must equal the whole length, so no trailing field is left unread.
 */
package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.AuthenticationRequest;
import unnamed.CamInfo;
import unnamed.CommandError;
import unnamed.HostAddress;

/** The records the jobs rest on, read back as written: a cam, its permissions, a command error. */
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

  @Test
  public void eachCamPermissionIsReadBackOnItsOwn() {
    CamInfo cam = new CamInfo();
    cam.camId = new HostAddress("127.0.0.1", 20000);
    // canMonitor is left as the new record has it, and the read-back expects it to be true.
    cam.canView = cam.canPause = cam.canCapture = cam.canStop = false; // motion detection alone
    CamInfo read = new CamInfo();
    read.fromBytes(cam.toBytes(), 0);
    assertFalse(read.canView || read.canPause || read.canCapture || read.canStop);
    assertTrue(read.canMonitor);

    cam.canView = true; // watching alone
    cam.canMonitor = false;
    // Reusing read also checks that fromBytes overwrites the flags from the first read, since both
    // asserts expect the opposite of what that read gave.
    read.fromBytes(cam.toBytes(), 0);
    assertTrue(read.canView);
    assertFalse(read.canMonitor);
  }

  @Test
  public void aCommandErrorWithALongTextIsReadBack() {
    CommandError error = new CommandError();
    // "Recording " (10) plus 150 x's plus " is gone" (8) give a 168-character text.
    error.text = "Recording " + new String(new char[150]).replace('\0', 'x') + " is gone";
    error.error = "not found";
    byte[] bytes = error.toBytes();
    CommandError read = new CommandError();
    assertEquals(bytes.length, read.fromBytes(bytes, 0));
    assertEquals(error.text, read.text);
    assertEquals("not found", read.error);
  }

  @Test
  public void aSignInRequestThatDidNotParseStillLogs() {
    // A two-byte body that does not parse still gives a string, with null for what was not read.
    assertEquals("MobileAuthenticationReq: null", new AuthenticationRequest(new byte[] {0, (byte)212}).toString());
  }
}
