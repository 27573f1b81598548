/*
 * Checks that signing in with a wrong password shows the server's refusal as an alert, then
 * returns to the login form.
 */
package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import unnamed.LoginForm2;

/** A wrong password shows the server's text over the login form. */
public class WrongPasswordTest {

  @Test
  public void wrongPasswordShowsTheServersTextOverTheLoginForm() throws Exception {
    MidletHarness.startServer();
    LiveStreamMidlet midlet = MidletHarness.start();
    LoginForm2 form = (LoginForm2)MidletHarness.awaitScreen(midlet, LoginForm2.class, 30000);
    MidletHarness.fill(form, "Login", "demo");
    MidletHarness.fill(form, "Password", "nope");
    // The password differs from the "demo" one the other tests sign in with, so the server refuses
    // it.
    MidletHarness.press(form, "Sign In");
    Alert alert = (Alert)MidletHarness.awaitScreen(midlet, Alert.class, 30000);
    assertEquals("Wrong user name or password!", alert.getString());
    // The form coming back after the alert shows the failed sign-in returns the user to it.
    MidletHarness.awaitScreen(midlet, LoginForm2.class, 10000);
  }
}
