/*
 * Drives the cam profile form of the selected cam. It checks the four flags shown, cancels, then
 * reopens the form and saves new flags. The test passes only when both the server's CamInfo and
 * the list's copy carry the new values.
 */
package net.bridalio.mobile;

import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;

import stubs.PortalServer;
import unnamed.CamInfo;
import unnamed.CamListScreen;
import unnamed.CamSettingsForm;

/** The cam profile shows the cam's settings; Save changes them on the server and the list. */
public class CamProfileTest {

  @Test
  public void profileShowsAndSavesTheCamsSettings() throws Exception {
    PortalServer server = MidletHarness.startServer();
    LiveStreamMidlet midlet = MidletHarness.start();
    final CamListScreen list = MidletHarness.signIn(midlet, "demo", "demo");
    final CamInfo door = server.accounts.get("demo").cams.get(1);

    // The test expects row 0 to be the server's second cam, door, since every check is made
    // against door.
    list.setSelectedIndex(0, true);
    MidletHarness.press(list, "Cam profile");
    CamSettingsForm form = (CamSettingsForm)MidletHarness.awaitScreen(midlet, CamSettingsForm.class, 10000);
    // capture, public, audio, motion detection
    assertArrayEquals(new boolean[] {false, true, false, false}, flags(form));
    MidletHarness.press(form, "Cancel");
    MidletHarness.awaitScreen(midlet, CamListScreen.class, 10000);

    // The row is not selected again, so the form opens for the cam selected before.
    MidletHarness.press(list, "Cam profile");
    form = (CamSettingsForm)MidletHarness.awaitScreen(midlet, CamSettingsForm.class, 10000);
    ((ChoiceGroup)form.get(1)).setSelectedFlags(new boolean[] {true, false, true, true});
    MidletHarness.press(form, "Save");
    MidletHarness.awaitScreen(midlet, CamListScreen.class, 10000);
    // Flags true, false, true, true in the order capture, public, audio, motion detection must
    // show up as captured, not public, audio on and motion detection on, both on the server and in
    // the list.
    MidletHarness.await("the saved profile", 10000, () -> {
      CamInfo shown = list.getCam(door.getKeyString());
      return door.captured && !door.isPublic && door.streamSettings.audioEnabled && door.streamSettings.motionDetection
        && shown.captured && !shown.isPublic && shown.streamSettings.audioEnabled && shown.streamSettings.motionDetection;
    });
  }

  /**
   * Form item 1 is taken to be the ChoiceGroup that holds the four flags.
   */
  private static boolean[] flags(CamSettingsForm form) {
    boolean[] flags = new boolean[4];
    ((ChoiceGroup)form.get(1)).getSelectedFlags(flags);
    return flags;
  }
}
