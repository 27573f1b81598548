/*
 * From the login form, follows the register link and submits the same RegisterForm three times.
 * With mismatched passwords the client refuses, and no account is made. With the taken name ann
 * the server refuses, and ann's password stays unchanged. With bob's address the account is
 * created with pw1, the cam list is reached and that login is stored.
 */
package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import stubs.PortalServer;
import unnamed.CamListScreen;
import unnamed.LiveStreamSettings;
import unnamed.LoginForm2;
import unnamed.RegisterForm;

/**
 * The register form checks the confirmation, shows the server's refusal of a taken name,
 * then creates the account and signs in.
 */
public class RegisterTest {

  @Test
  public void registerCreatesTheAccountAndSignsIn() throws Exception {
    PortalServer server = MidletHarness.startServer();
    LiveStreamMidlet midlet = MidletHarness.start();
    // awaitLoginForm waits for the start to end in DisconnectState as well as for the form to
    // show, so the link is used only after the start has finished.
    LoginForm2 login = MidletHarness.awaitLoginForm(midlet);
    openRegisterLink(login);
    RegisterForm form = (RegisterForm)MidletHarness.awaitScreen(midlet, RegisterForm.class, 10000);
    MidletHarness.fill(form, "Login (email address)", "bob@mail.example");
    MidletHarness.fill(form, "Password", "pw1");
    MidletHarness.fill(form, "Password confirmation", "pw2");
    MidletHarness.press(form, "Register");
    Alert mismatch = (Alert)MidletHarness.awaitScreen(midlet, Alert.class, 10000);
    assertEquals("Password confirmation doesn't match!", mismatch.getString());
    // The mismatch leaves no account for bob on the server.
    assertTrue(!server.accounts.containsKey("bob@mail.example"));

    // a taken name: the server's refusal over the form, no account made
    MidletHarness.fill(form, "Login (email address)", "ann");
    // Only the name and the confirmation change; Password still holds pw1 from the first attempt,
    // so both fields now match.
    MidletHarness.fill(form, "Password confirmation", "pw1");
    MidletHarness.press(form, "Register");
    // The wait checks the text, not just the screen type, because awaitScreen would also accept
    // the earlier mismatch alert if it were still showing.
    MidletHarness.await("the refusal", 30000, () -> midlet.getDisplay().getCurrent() instanceof Alert
      && "User name already taken!".equals(((Alert)midlet.getDisplay().getCurrent()).getString()));
    assertEquals("secret", server.accounts.get("ann").password);

    MidletHarness.fill(form, "Login (email address)", "bob@mail.example");
    // Only the name changes back; both passwords still read pw1.
    MidletHarness.press(form, "Register");
    MidletHarness.awaitScreen(midlet, CamListScreen.class, 30000);
    assertEquals("pw1", server.accounts.get("bob@mail.example").password);
    assertEquals("bob@mail.example", LiveStreamSettings.loadLogin().user);
  }

  /** Follows the hyperlink as its default command does. */
  private static void openRegisterLink(LoginForm2 login) throws Exception {
    // Finds the StringItem by its text, reads Item's private defaultCommand by reflection and
    // hands it to the form as its ItemCommandListener. If no item matches, nothing happens and the
    // following awaitScreen fails; the loop does not stop after a match.
    for (int i = 0; i < login.size(); i++) {
      Item item = login.get(i);
      if (item instanceof StringItem && "Not registered yet?".equals(((StringItem)item).getText())) {
        Field link = Item.class.getDeclaredField("defaultCommand");
        link.setAccessible(true);
        ((ItemCommandListener)login).commandAction((Command)link.get(item), item);
      }
    }
  }
}
