package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Gauge;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import stubs.PortalServer;
import unnamed.CamListScreen;
import unnamed.LiveStreamSettings;
import unnamed.SettingsForm;

/**
 * Save stores the local settings in the record store and sends the flags, which the
 * server takes and the app keeps; a flag the account's level does not allow is refused and shown.
 */
public class SettingsTest {

  @Test
  public void saveStoresLocalSettingsAndTheServersFlags() throws Exception {
    PortalServer server = MidletHarness.startServer();
    LiveStreamMidlet midlet = MidletHarness.start();
    CamListScreen list = MidletHarness.signIn(midlet, "demo", "demo");
    MidletHarness.press(list, "Settings");
    SettingsForm form = (SettingsForm)MidletHarness.awaitScreen(midlet, SettingsForm.class, 10000);
    assertTrue(form.isAudioEnabled() && form.isNotificationsEnabled() && form.isVibrationAlert());
    assertEquals(100, form.getMotionVolume());

    ChoiceGroup options = (ChoiceGroup)form.get(0);
    options.setSelectedIndex(0, false); // audio
    options.setSelectedIndex(3, false); // system notifications
    ((ChoiceGroup)form.get(4)).setSelectedIndex(1, false); // vibration
    ((Gauge)form.get(5)).setValue(40);
    MidletHarness.press(form, "Save");
    MidletHarness.awaitScreen(midlet, CamListScreen.class, 10000);
    PortalServer.Account demo = server.accounts.get("demo");
    MidletHarness.await("the flags on the server", 10000, () -> !demo.flags.notifications);
    MidletHarness.await("the flags kept", 10000, () -> !LiveStreamSettings.getProtocolFlags().notifications);

    // records 3 (audio), 10 (vibration) and 8 (volume) hold the new values
    RecordStore rs = RecordStore.openRecordStore("livestream", false);
    assertEquals(0, rs.getRecord(3)[0]);
    assertEquals(0, rs.getRecord(10)[0]);
    assertEquals(40, rs.getRecord(8)[0]);
    rs.closeRecordStore();
    MidletHarness.press(list, "Settings");
    form = (SettingsForm)MidletHarness.awaitScreen(midlet, SettingsForm.class, 10000);
    assertFalse(form.isAudioEnabled() || form.isNotificationsEnabled() || form.isVibrationAlert());
    assertTrue(form.isPublicCams());
    assertEquals(40, form.getMotionVolume());

    // at level 1 public cams are refused; the server's text is shown and the flags stay
    demo.level = 1;
    ((ChoiceGroup)form.get(0)).setSelectedIndex(3, true);
    MidletHarness.press(form, "Save");
    Alert refused = (Alert)MidletHarness.awaitScreen(midlet, Alert.class, 10000);
    assertEquals("Public cams need a higher service level!", refused.getString());
    assertFalse(demo.flags.notifications);
    MidletHarness.press(list, "Settings");
    form = (SettingsForm)MidletHarness.awaitScreen(midlet, SettingsForm.class, 10000);
    assertFalse(form.isNotificationsEnabled());
    MidletHarness.press(form, "Hide");
    MidletHarness.awaitScreen(midlet, CamListScreen.class, 10000);
  }
}
