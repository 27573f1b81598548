package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import unnamed.LoginForm2;

/**
 * The ping reply carries the account's state; an expired, disabled or too low account is
 * signed out behind its alert, one that must update gets the update prompt.
 */
public class AccountChecksTest {

  @Test
  public void pingReplyTurnsAwayAccountsWithItsAlert() throws Exception {
    MidletHarness.startServer();
    LiveStreamMidlet midlet = MidletHarness.start();
    String[][] cases = {
      {"old", "Your account is expired, please renew at www.camportal.example."},
      {"off", "Your account is disabled!"},
      {"basic", "Higher service level required, please upgrade at www.camportal.example!"},
      {"legacy", "Newer version required, proceed?"}};
    for (String[] c : cases) {
      LoginForm2 form = (LoginForm2)MidletHarness.awaitScreen(midlet, LoginForm2.class, 30000);
      MidletHarness.fill(form, "Login", c[0]);
      MidletHarness.fill(form, "Password", c[0]);
      MidletHarness.press(form, "Sign In");
      MidletHarness.await(c[0] + "'s alert", 20000, () -> midlet.getDisplay().getCurrent() instanceof Alert
        && c[1].equals(((Alert)midlet.getDisplay().getCurrent()).getString()));
      if (!"legacy".equals(c[0])) MidletHarness.press(midlet.getDisplay().getCurrent(), "OK");
    }
  }
}
