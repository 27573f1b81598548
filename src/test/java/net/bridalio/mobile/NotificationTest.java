/*
 * Signs in, then wraps the emulator's device in a dynamic proxy that counts vibrate calls and
 * passes every call on to the real device. Two notifications follow. The first comes through the
 * console; its alert must vibrate once and open its URL when its command is chosen. The second is
 * sent directly with empty last two arguments after vibration is turned off in the settings, and
 * it must leave the count at one.
 */
package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import stubs.PortalConsole;
import stubs.PortalServer;
import unnamed.CamListScreen;
import unnamed.LiveStreamSettings;
import unnamed.NotificationAlert;

/**
 * A notification from the server shows its subject and message; details opens its URL,
 * Hide returns; vibration follows the settings.
 */
public class NotificationTest {

  @Test
  public void notificationShowsAndDetailsOpensItsUrl() throws Exception {
    PortalServer server = MidletHarness.startServer();
    LiveStreamMidlet midlet = MidletHarness.start();
    CamListScreen list = MidletHarness.signIn(midlet, "demo", "demo");
    final Device device = DeviceFactory.getDevice();
    final AtomicInteger vibrations = new AtomicInteger();
    // Every method is forwarded to the saved device with its arguments, so the MIDlet behaves as
    // before and only vibrate calls are counted.
    DeviceFactory.setDevice((Device)Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
      (proxy, m, args) -> {
        if ("vibrate".equals(m.getName())) vibrations.incrementAndGet();
        return m.invoke(device, args);
      }));

    // The command splits at the bars into subject, message, command label and URL, as the checks
    // on the alert's title, text, the Who command and the opened URL show.
    PortalConsole.run(server, "notify demo Viewer | ann watches your broadcast | Who | http://camportal.example/viewers");
    NotificationAlert alert = (NotificationAlert)MidletHarness.awaitScreen(midlet, NotificationAlert.class, 10000);
    assertEquals("Viewer", alert.getTitle());
    assertEquals("ann watches your broadcast", alert.getString());
    MidletHarness.await("the vibration", 10000, () -> 1 == vibrations.get());
    // The listener is added only here, so it gathers only URLs requested after the first alert
    // shows; the check polls because each URL is reported from a new thread.
    java.util.Vector<String> opened = MidletHarness.platformRequests();
    MidletHarness.press(alert, "Who");
    MidletHarness.await("the details page", 10000, () -> opened.contains("http://camportal.example/viewers"));
    MidletHarness.awaitScreen(midlet, CamListScreen.class, 10000);

    LiveStreamSettings.setVibrationAlert(false); // vibration off in the settings
    server.notify(server.accounts.get("demo"), "Viewer", "ann stopped watching", "", "");
    alert = (NotificationAlert)MidletHarness.awaitScreen(midlet, NotificationAlert.class, 10000);
    assertEquals("ann stopped watching", alert.getString());
    MidletHarness.press(alert, "Hide");
    MidletHarness.awaitScreen(midlet, CamListScreen.class, 10000);
    // The count is still 1 after the second alert, so no further vibrate call reached the device.
    assertEquals(1, vibrations.get());
  }
}
