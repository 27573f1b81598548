/*
 * Drives the archive screen end to end. It first shows that with no recordings the splash stays
 * until Cancel. It then records on garden, door and garden in turn, and expects the newest first
 * list to show Garden #2, Door #1, Garden #1 before Back returns to the cam list.
 */
package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubs.PortalServer;
import unnamed.CamInfo;
import unnamed.CamListScreen;
import unnamed.MainMenuList;
import unnamed.SplashScreen;

/** "Show archive" lists the recordings of every device, newest first; Back and Cancel return. */
public class ArchiveTest {

  @Test
  public void archiveListsEveryDevicesRecordingsNewestFirst() throws Exception {
    PortalServer server = MidletHarness.startServer();
    LiveStreamMidlet midlet = MidletHarness.start();
    CamListScreen list = MidletHarness.signIn(midlet, "demo", "demo");
    CamInfo garden = server.accounts.get("demo").cams.get(0), door = server.accounts.get("demo").cams.get(1);

    // nothing recorded yet: the splash stays until Cancel
    MidletHarness.press(list, "Show archive");
    MidletHarness.press(MidletHarness.awaitScreen(midlet, SplashScreen.class, 10000), "Cancel");
    MidletHarness.awaitScreen(midlet, CamListScreen.class, 10000);

    // record waits for frames of a running cam, so the door cam is set to status 3 before it
    // records.
    door.status = 3;
    record(server, garden);
    record(server, door);
    record(server, garden);
    MidletHarness.press(list, "Show archive");
    MainMenuList archive = (MainMenuList)MidletHarness.awaitScreen(midlet, MainMenuList.class, 10000);
    // The await waits until the rows of both devices have arrived.
    MidletHarness.await("both devices' recordings", 10000, () -> 3 == archive.size());
    // Only a prefix is compared, because the row text goes on after the name and number.
    assertEquals("Garden #2", archive.getString(0).substring(0, 9));
    assertEquals("Door #1", archive.getString(1).substring(0, 7));
    assertEquals("Garden #1", archive.getString(2).substring(0, 9));
    MidletHarness.press(archive, "Back");
    MidletHarness.awaitScreen(midlet, CamListScreen.class, 10000);
  }

  /** Capture on for a few frames of the running cam, then off. */
  static void record(PortalServer server, CamInfo cam) throws Exception {
    // n is the count before capture starts, so recordings.get(n) is the new recording. It counts
    // only once its duration is positive.
    int n = server.relay.device(cam).recordings.size();
    cam.captured = true;
    MidletHarness.await("a recording", 10000, () -> n < server.relay.device(cam).recordings.size()
      && server.relay.device(cam).recordings.get(n).entry.duration > 0);
    cam.captured = false;
    // Waiting until the relay has no current recording keeps the next call from joining this one.
    MidletHarness.await("the recording closed", 10000, () -> null == server.relay.device(cam).recording);
  }
}
