package net.bridalio.mobile;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import stubs.PortalServer;
import unnamed.AuthInfo;
import unnamed.CamInfo;
import unnamed.CamListScreen;
import unnamed.DisconnectState;
import unnamed.EventListener;
import unnamed.LoginForm2;
import unnamed.Pair;
import unnamed.QueuedEvent;
import unnamed.ServiceMessage;
import unnamed.StreamConnection;
import unnamed.TimedData;

/**
 * Runs LiveStreamMidlet in-process in headless MicroEmulator, with the JAD's properties, and acts
 * on its screens as a user does: fills fields and chooses commands.
 */
public final class MidletHarness {

  /** Starts the portal stand-in from its seed data and points HTTP at it. */
  public static PortalServer startServer() throws Exception {
    PortalServer server = new PortalServer("stubs/portal-data.txt", 0);
    server.useAsProxy();
    return server;
  }

  public static LiveStreamMidlet start() throws Exception {
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
      LiveStreamMidlet.class.getName(), "--propertiesjad", "target/livestream.jad"});
    long end = System.currentTimeMillis() + 20000;
    while (!(MIDletBridge.getCurrentMIDlet() instanceof LiveStreamMidlet)) {
      if (System.currentTimeMillis() > end) throw new AssertionError("the MIDlet did not start");
      Thread.sleep(50);
    }
    return (LiveStreamMidlet)MIDletBridge.getCurrentMIDlet();
  }

  /** Waits until the MIDlet shows a screen of the given class, and returns it. */
  public static Displayable awaitScreen(LiveStreamMidlet midlet, Class type, long timeout) throws Exception {
    long end = System.currentTimeMillis() + timeout;
    Displayable current = null;
    while (System.currentTimeMillis() < end) {
      current = Display.getDisplay(midlet).getCurrent();
      if (type.isInstance(current)) return current;
      Thread.sleep(50);
    }
    throw new AssertionError("expected a " + type.getName() + " but the MIDlet shows " + current);
  }

  /** Waits until the start ends on the login form: the form shows just before its state is set. */
  public static LoginForm2 awaitLoginForm(LiveStreamMidlet midlet) throws Exception {
    LoginForm2 form = (LoginForm2)awaitScreen(midlet, LoginForm2.class, 30000);
    Field state = LiveStreamMidlet.class.getDeclaredField("state");
    state.setAccessible(true);
    await("the start's end", 10000, () -> state.get(midlet) instanceof DisconnectState);
    return form;
  }

  /**
   * The URLs the MIDlet hands to platformRequest from now on: headless MicroEmulator passes each to
   * its Message.info in a new thread.
   */
  public static Vector<String> platformRequests() {
    Vector<String> urls = new Vector<String>();
    String prefix = "MIDlet requests that the device handle the following URL: ";
    org.microemu.app.ui.Message.addListener((level, title, text, e) -> {
      if (text.startsWith(prefix)) urls.add(text.substring(prefix.length()));
    });
    return urls;
  }

  /** Waits until condition holds. */
  public static void await(String what, long timeout, Check condition) throws Exception {
    long end = System.currentTimeMillis() + timeout;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
      Thread.sleep(50);
    }
  }

  public interface Check {
    boolean holds() throws Exception;
  }

  /** Types text into the form's text field with that label. */
  public static void fill(Form form, String label, String text) {
    for (int i = 0; i < form.size(); i++) {
      Item item = form.get(i);
      if (item instanceof TextField && label.equals(item.getLabel())) {
        ((TextField)item).setString(text);
        return;
      }
    }
    throw new AssertionError("no field " + label);
  }

  /** Chooses the command with that label on the screen, as its soft key or menu does. */
  public static void press(Displayable screen, String label) throws Exception {
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
    commands.setAccessible(true);
    listener.setAccessible(true);
    Vector all = (Vector)commands.invoke(screen);
    for (int i = 0; i < all.size(); i++) {
      Command c = (Command)all.elementAt(i);
      if (label.equals(c.getLabel())) {
        ((CommandListener)listener.invoke(screen)).commandAction(c, screen);
        return;
      }
    }
    throw new AssertionError("no command " + label + " on " + screen);
  }

  /** What a viewer's media connection gets: its logon accepted (a Pair), then frames (TimedData). */
  public static EventListener viewerEvents(Vector<Object> got) {
    return (QueuedEvent e) -> {
      if (e.payload instanceof TimedData || e.payload instanceof Pair && (Boolean)((Pair)e.payload).first) got.add(e.payload);
    };
  }

  /** Logs the viewer on to the cam as ViewerState does, resending the logon until it is accepted. */
  public static void logOn(StreamConnection viewer, CamInfo cam, Vector<Object> got) throws Exception {
    await("the viewer's logon accepted", 10000, () -> {
      viewer.sendRequest(new ServiceMessage(6, new AuthInfo(cam.key, cam.name, false)));
      Thread.sleep(200);
      return !got.isEmpty();
    });
  }

  /** From the login form: signs in and waits for the cam list. */
  public static CamListScreen signIn(LiveStreamMidlet midlet, String user, String password) throws Exception {
    LoginForm2 form = (LoginForm2)awaitScreen(midlet, LoginForm2.class, 30000);
    fill(form, "Login", user);
    fill(form, "Password", password);
    press(form, "Sign In");
    CamListScreen list = (CamListScreen)awaitScreen(midlet, CamListScreen.class, 30000);
    await("the cam list", 10000, () -> list.size() > 0);
    return list;
  }
}
