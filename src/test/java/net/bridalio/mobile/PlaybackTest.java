/*
 * Records to the first cam through ArchiveTest's helper, stops the cam, and plays the recording
 * from the archive list, expecting a CamSession that receives a frame. After the relay's
 * recordings are cleared, Play on the same archive entry must show an error alert naming that
 * recording.
 */
package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

import stubs.PortalServer;
import unnamed.CamInfo;
import unnamed.CamListScreen;
import unnamed.CamSession;
import unnamed.MainMenuList;

/** A recording of the archive plays like a live cam; one the server lost is an error. */
public class PlaybackTest {

  @Test
  public void selectPlaysTheRecordingAndALostOneIsShownAsAnError() throws Exception {
    PortalServer server = MidletHarness.startServer();
    LiveStreamMidlet midlet = MidletHarness.start();
    CamListScreen list = MidletHarness.signIn(midlet, "demo", "demo");
    CamInfo garden = server.accounts.get("demo").cams.get(0);
    ArchiveTest.record(server, garden);
    garden.status = 5; // stopped: what plays is the recording

    MidletHarness.press(list, "Show archive");
    MainMenuList archive = (MainMenuList)MidletHarness.awaitScreen(midlet, MainMenuList.class, 10000);
    MidletHarness.await("the recording", 10000, () -> 1 == archive.size());
    // Selecting row 0 and handing SELECT_COMMAND to the list's own commandAction does what
    // pressing select on the row does.
    archive.setSelectedIndex(0, true);
    archive.commandAction(List.SELECT_COMMAND, archive);
    CamSession session = (CamSession)MidletHarness.awaitScreen(midlet, CamSession.class, 10000);
    MidletHarness.await("a recorded frame", 10000, () -> null != session.frame);
    MidletHarness.press(session, "Back");
    MidletHarness.awaitScreen(midlet, MainMenuList.class, 10000);

    server.relay.device(garden).recordings.clear();
    MidletHarness.press(archive, "Play");
    Alert error = (Alert)MidletHarness.awaitScreen(midlet, Alert.class, 10000);
    // The recording's name is taken from the list's first row, so the message is checked against
    // whatever that row shows.
    assertEquals("The recording " + archive.getString(0) + " is no longer kept!", error.getString());
  }
}
