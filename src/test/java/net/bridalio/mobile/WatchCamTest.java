package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.Test;

import stubs.PortalServer;
import unnamed.CamInfo;
import unnamed.CamListScreen;
import unnamed.CamSession;
import unnamed.LiveStreamSettings;

/**
 * A running cam is watched live: its frames are drawn and acknowledged, its audio reaches
 * the renderer, the sliders and commands change it on the server, Back and its stop leave it.
 */
public class WatchCamTest {

  @Test
  public void showCamDrawsFramesAndTakesSettingsAndCommands() throws Exception {
    PortalServer server = MidletHarness.startServer();
    LiveStreamMidlet midlet = MidletHarness.start();
    CamListScreen list = MidletHarness.signIn(midlet, "demo", "demo");
    CamInfo garden = server.accounts.get("demo").cams.get(0);
    server.relay.motionHoldOff = Long.MAX_VALUE; // no motion alerts here

    list.setSelectedIndex(0, true); // Door, idle
    MidletHarness.press(list, "Show cam");
    assertEquals("Cam is inactive!", ((Alert)MidletHarness.awaitScreen(midlet, Alert.class, 5000)).getString());

    list.setSelectedIndex(1, true);
    MidletHarness.press(list, "Show cam");
    CamSession session = (CamSession)MidletHarness.awaitScreen(midlet, CamSession.class, 10000);
    // the audio renderer logs each player it plays, made from the chunks it gathered
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    PrintStream console = System.out;
    System.setOut(new PrintStream(log, true));
    try {
      MidletHarness.await("frames drawn and acknowledged, audio played", 10000, () -> null != session.frame
        && server.relay.acks >= 3 && log.toString("UTF-8").matches("(?s).*player started: \\d+ms, expected duration: \\d+ms.*"));
    } finally {
      System.setOut(console);
    }
    // each player is closed once its chunk has played
    MidletHarness.await("a played player closed", 10000,
      () -> Manager.speakers.stream().anyMatch(p -> Player.CLOSED == p.getState()));

    // with video scaling on, a portrait picture is fitted to the screen's height, not cut off
    LiveStreamSettings.setVideoScaling(true);
    Image fitted = session.scaleToFit(Image.createImage(100, 190));
    assertEquals(session.height, fitted.getHeight());
    assertTrue(fitted.getWidth() <= session.width);

    // UP shows the sliders, RIGHT raises the smoothness; the server's reply is applied
    session.keyReleased(session.getKeyCode(Canvas.UP));
    session.keyReleased(session.getKeyCode(Canvas.RIGHT));
    MidletHarness.await("the applied settings", 10000,
      () -> 60 == session.settings.bitrate && 60 == server.relay.device(garden).settings.bitrate);

    MidletHarness.press(session, "Start capture");
    MidletHarness.await("capture on", 10000, () -> garden.captured && session.camInfo.captured);
    MidletHarness.press(session, "Enable motion detection");
    MidletHarness.await("motion detection on", 10000,
      () -> garden.streamSettings.motionDetection && session.camInfo.streamSettings.motionDetection);

    MidletHarness.press(session, "Back");
    MidletHarness.awaitScreen(midlet, CamListScreen.class, 10000);

    // stopped while watched: its alert, then the list
    MidletHarness.press(list, "Show cam");
    MidletHarness.awaitScreen(midlet, CamSession.class, 10000);
    garden.status = 5;
    server.changed(server.accounts.get("demo"), garden, false, null);
    assertEquals("Cam is offline!", ((Alert)MidletHarness.awaitScreen(midlet, Alert.class, 10000)).getString());
    MidletHarness.awaitScreen(midlet, CamListScreen.class, 10000);
  }
}
