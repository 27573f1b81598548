package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.LoginForm2;

/**
 * Job 1: the MIDlet starts, runs the update check and reaches the login form, with no portal
 * server to answer (the HTTP proxy setting points at a closed port, so the fetch fails at once).
 */
public class StartUpTest {

  @Test
  public void startReachesLoginFormWhenUpdateCheckFails() throws Exception {
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", "9");
    LiveStreamMidlet midlet = MidletHarness.start();
    MidletHarness.awaitScreen(midlet, LoginForm2.class, 30000);
    Thread.sleep(200);
    assertEquals("DisconnectState", String.valueOf(readState(midlet)));
  }

  private static Object readState(LiveStreamMidlet midlet) throws Exception {
    java.lang.reflect.Field f = LiveStreamMidlet.class.getDeclaredField("state");
    f.setAccessible(true);
    return f.get(midlet);
  }
}
