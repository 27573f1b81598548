/*
 * Runs a mobile camera client by turning UI events, network events and timer ticks into Outcome
 * messages for the current AppState. sendControllerMessage handles a message at once when called
 * on the control thread; otherwise it queues it, at the head when immediate and at the tail if
 * not, and wakes that thread. run() takes messages from the head and stops when the state's
 * handleMessage returns false. setState swaps the state object, and startApp runs startUp once,
 * which loads settings, starts the control thread, shows the splash and enters the update-check
 * state. The alert helpers, ping handling and the fields for transport, account level and ping
 * time share the display and this instance.
 */
package net.bridalio.mobile;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

import unnamed.AboutCanvas;
import unnamed.ArchiveEntry;
import unnamed.Util;
import unnamed.CamListScreen;
import unnamed.CamSettingsForm;
import unnamed.CamStatusNotification2;
import unnamed.CamInfo;
import unnamed.CommandError;
import unnamed.CommandRecord;
import unnamed.Connection;
import unnamed.DeviceToken;
import unnamed.DisconnectState;
import unnamed.HostAddress;
import unnamed.Outcome;
import unnamed.EventHandler;
import unnamed.EventListener;
import unnamed.LoginForm2;
import unnamed.LoginStateHandler;
import unnamed.RemoteLogger;
import unnamed.MainMenuList;
import unnamed.Message;
import unnamed.MotionAlertCanvas;
import unnamed.Notification;
import unnamed.NotificationAlert;
import unnamed.Pair;
import unnamed.PingReplyData;
import unnamed.ProtocolFlags;
import unnamed.QueuedEvent;
import unnamed.RegisterState;
import unnamed.Result;
import unnamed.ServerConnection;
import unnamed.ServiceMessage;
import unnamed.SettingsForm;
import unnamed.SplashScreen;
import unnamed.AppState;
import unnamed.StreamSettings;
import unnamed.TickListener;
import unnamed.TickTask;
import unnamed.TypedValue;
import unnamed.UpdateCheckState;
import unnamed.UserName;
import unnamed.Version;
import unnamed.IndexedValue;
import unnamed.LiveStreamSettings;

/**
 * The same instance is registered as the command listener of alerts and the splash, as the
 * pinger's tick listener and as the control thread's Runnable.
 */
public class LiveStreamMidlet extends MIDlet
  implements CommandListener, EventListener, Runnable, TickListener, EventHandler {

  //constants
  public static final Command CMD_UPDATE = new Command("Upgrade", Command.BACK, 1);
  public static final Command CMD_SKIP_UPDATE = new Command("Skip", Command.ITEM, 2);
  public static final Command CMD_DISABLE_CHECK_FOR_UPDATE = new Command("Never check", Command.ITEM, 3);

  public static final Command CMD_INSTALL = new Command("Install", Command.OK, 1);
  public static final Command CMD_CANCEL = new Command("Cancel", Command.CANCEL, 1);

  /**
   * These three commands share label, type and priority with CMD_CANCEL; commandAction tells them
   * apart only by which constant instance it compares against.
   */
  public static final Command CMD_LEAVE_CAM = new Command("Cancel", Command.CANCEL, 1);
  public static final Command CMD_LEAVE_BROADCAST = new Command("Cancel", Command.CANCEL, 1);
  public static final Command CMD_CANCEL_ARCHIVE_RETRIEVAL = new Command("Cancel", Command.CANCEL, 1);

  /**
   * Stays null until startUp, and startApp tests for null to tell the first start from a resume.
   */
  private AppState state = null;

  private Connection serverHandler = null;
  private TickTask pinger = null;
  /**
   * Reset to 0 when the pinger starts or stops and on each ping reply; other code sets it through
   * setLastPingTime.
   */
  private long lastPingTime = 0;
  private SplashScreen splash = null;
  private Ticker ticker = null;
  /**
   * Sized to the display's best list-element image size; its width and height are reused for the
   * splash, about and motion canvases.
   */
  private CamListScreen camList = new CamListScreen(this, Display.getDisplay(this).getBestImageWidth(Display.LIST_ELEMENT), Display.getDisplay(this).getBestImageHeight(Display.LIST_ELEMENT));
  private MainMenuList archiveList = new MainMenuList(this);

  /**
   * Holds Outcome messages waiting for the control thread; producers and the consumer both
   * synchronize on this Vector.
   */
  private Vector controlQueue = new Vector();
  /**
   * Started once in startUp; sendControllerMessage compares the calling thread with it to decide
   * between handling and queueing.
   */
  private Thread controlThread = new Thread(this);

  /**
   * Both bytes stay 0 until the first ping reply and are overwritten by every later one.
   */
  private byte mediaTransport = (byte)0;
  private byte accountLevel = (byte)0;

  public static final String NO_CAM_AVAILABLE = "no cam available";

  /**
   * Compares with equals, so entering an equal state does nothing and onStop and setMidlet are not
   * called twice. The old state is stopped before the field changes, and the new one gets
   * setMidlet only after it is stored.
   */
  public void setState(AppState state) {
    if (null == this.state || !this.state.equals(state)) {
      if (null != this.state) RemoteLogger.log("leaving " + this.state.toString());
      if (null != this.state) this.state.onStop();
      this.state = state;
      RemoteLogger.log("entering " + this.state.toString());
      this.state.setMidlet(this);
    }
  }

  public CamListScreen getCamList() {
    return camList;
  }

  public MainMenuList getArchiveList() {
    return archiveList;
  }

  public Ticker getTicker() {
    return ticker;
  }

  /**
   * Creates the splash only once, but clears its message on every call, so callers set their own
   * message afterwards, as startUp does.
   */
  public SplashScreen getSplash() {
    if (null == splash) {
      splash = new SplashScreen(Display.getDisplay(this), camList.getWidth(), camList.getHeight(), null);
    }
    splash.setMessage("");
    return splash;
  }

  public Connection getServerHandler() {
    return serverHandler;
  }

  /**
   * The stored handler is what handleEvent(QueuedEvent) compares against for kind 2 events, so
   * events from an earlier handler are not forwarded there.
   */
  public Connection createServerHandler(boolean secure) {
    serverHandler = (secure)? new ServerConnection(this) : new Connection(this);
    return serverHandler;
  }

  public byte getMediaTransport() {
    return mediaTransport;
  }

  public byte getAccountLevel() {
    return accountLevel;
  }

  private void startUp() {

    LiveStreamSettings.loadAll();

    // Settings are loaded first because run() reads the saved login as soon as the thread starts.
    controlThread.start();

    SplashScreen ss = setSplash(null);

    ss.setMessage("starting up");
    // The state is set before the first message is queued, so the control thread always finds a
    // state to handle it.
    setState(UpdateCheckState.getInstance());

    // Queued at the head because startUp runs on the platform's thread, not the control thread.
    sendControllerMessage(new Outcome(this, 33), true);
  }

  public Version getVersion() {
    return new Version(getAppProperty("MIDlet-Version"));
  }

  /**
   * Any previous pinger is stopped first. The new one ticks after delay 0 and then at each
   * configured ping interval, and every tick queues message 7 at the head.
   */
  public void startPinger() {
    stopPinger();
    lastPingTime = 0;
    pinger = new TickTask(this);
    pinger.startPeriodic(0, LiveStreamSettings.getPingInterval());
  }

  /**
   * Only ticks from the task currently held in pinger are forwarded; any other TickTask is
   * ignored.
   */
  public void onTick(TickTask task) {
    if (task.equals(pinger)) {
      sendControllerMessage(new Outcome(task, 7), true);
    }
  }

  public long getLastPingTime() {
    return lastPingTime;
  }

  public void setLastPingTime(long time) {
    lastPingTime = time;
  }

  /**
   * startUp passes null for cancel. The splash reports to this instance, so its commands reach the
   * SplashScreen branch of commandAction.
   */
  public SplashScreen setSplash(Command cancel) {
    SplashScreen ss = getSplash();
    ss.setCommand(cancel);
    ss.setCommandListener(this);
    getDisplay().setCurrent(ss);
    return ss;
  }

  /**
   * Sends ServiceMessage 20 before closing, then clears the field, so a second call, for example
   * from destroyApp after an earlier disconnect, does nothing.
   */
  public void disconnect() {
    if (null != serverHandler) {
      serverHandler.sendRequest(new ServiceMessage(20));
      serverHandler.disconnect();
      serverHandler = null;
    }
  }

  /**
   * Maps each UI event index to a controller message, mostly queued at the head. Indexes 2, 5, 11
   * and 19 act directly on the state or display, and indexes not listed, such as 16 and 17, are
   * ignored.
   */
  public void handleEvent(IndexedValue event) {
    RemoteLogger.log("received UI event: " + event.index);
    switch (event.index) {
      case -1 : sendControllerMessage(new Outcome(this, -1), true); break;
      case 0:
        sendControllerMessage(new Outcome(this, 4, event.extra), true);
        break;
      case 1 :
        // The current screen is the message source here, so the state can tell which screen raised
        // the event.
        sendControllerMessage(new Outcome(getDisplay().getCurrent(), 3, event.extra), true);
        break;
      case 2 :
        setState(RegisterState.getInstance());
        break;

      case 3 : sendControllerMessage(new Outcome(this, 0, event.extra, LoginStateHandler.getInstance()), true); break;
      case 4 :
        // The extra value is paired with Boolean true before it is passed on.
        sendControllerMessage(new Outcome(this, 18, new Pair(event.extra, new Boolean(true))), true);
        break;
      case 5 :
        getDisplay().setCurrent(new AboutCanvas(this, camList.getWidth(), camList.getHeight(), this));
        break;
      case 6 :
        sendControllerMessage(new Outcome(this, 12), true);
        break;
      case 7 :
        requestCamStartStop((CamInfo)event.extra);
        break;
      case 8 :
        CamInfo c = (CamInfo)event.extra;
        // Only a running cam (status 3) is shown; every other status shows an error over the cam
        // list.
        switch (c.status) {
          case 3 : requestCamView((CamInfo)event.extra); break; //connect to the camera
          default : errorAlert("Cam is inactive!", camList); break;
        }
        break;
      case 9 :
        CamInfo cam = (CamInfo)event.extra;
        // Status 3 opens the viewer, 4, 5 and 7 start or stop the cam, and any other status is
        // ignored.
        switch (cam.status) {
          case 3 :
            requestCamView(cam); //connect to the camera
            break;
          case 4 :
          case 5 :
          case 7 :
            requestCamStartStop(cam); //start or stop the cam
            break;
        }
        break;
      case 10 :
        sendControllerMessage(new Outcome(this, 9), true);
        break;
      case 11:
        // The extra value must be a Pair whose first element is the Alert and whose second element
        // is the screen shown after it.
        getDisplay().setCurrent((Alert)((Pair)event.extra).first, (Displayable)((Pair)event.extra).second);
      break;
      case 12 :
        sendControllerMessage(new Outcome(this, 19, event.extra), true);
      break;
      case 13 :
        sendControllerMessage(new Outcome(this, 21), true);
      break;
      case 14:
        sendControllerMessage(new Outcome(this, 23), true);
      break;
      case 15:
        sendControllerMessage(new Outcome(this, 24, event.extra), true);
      break;
      case 18:
        ArchiveEntry entry = (ArchiveEntry)event.extra;
        // Becomes the same message 24 as case 15, built from the entry's device and a
        // CommandRecord made of its name, byte 0 and 1L.
        sendControllerMessage(new Outcome(this, 24, new Pair(entry.device, new CommandRecord(entry.name, (byte)0, 1L))), true);
      break;
      case 19:

        getDisplay().setCurrent(new SettingsForm(this,
          LiveStreamSettings.isAudioEnabled(),
          LiveStreamSettings.isVideoScaling(),
          LiveStreamSettings.getProtocolFlags().publicCams,
          LiveStreamSettings.getProtocolFlags().dirty,
          LiveStreamSettings.getProtocolFlags().notifications,
          LiveStreamSettings.isUpdateCheck(),
          LiveStreamSettings.isSoundAlert(),
          LiveStreamSettings.isVibrationAlert(),
          LiveStreamSettings.getMotionVolume()));

      break;
      case 20:
        sendControllerMessage(new Outcome(this, 12), true);
      break;
      case 21:
        sendControllerMessage(new Outcome(getDisplay().getCurrent(), 28, event.extra), true);
      break;
      case 22:
        sendControllerMessage(new Outcome(getDisplay().getCurrent(), 29, event.extra), true);
      break;
      case 23:
        sendControllerMessage(new Outcome(this, 30, event.extra), true);
      break;
      case 24:
        // Unlike most cases, the source is the event's value rather than this instance.
        sendControllerMessage(new Outcome(event.value, 39), true);
      break;
      case 25:
        sendControllerMessage(new Outcome(this, 40, event.extra), true);
      break;
      case 26:
        sendControllerMessage(new Outcome(this, 42, event.extra), true);
      break;
      case 27:
        sendControllerMessage(new Outcome(this, 12), true);
      break;
      case 28:
        sendControllerMessage(new Outcome(this, 12), true);
        // Both events are inserted at the head when posted from a UI thread, so 44 is taken before
        // 12. The form is the event's source: 12 may already have shown the list.
        sendControllerMessage(new Outcome(this, 44, event.value), true);
      break;
      case 29:
      // Reads back the form on screen, so the SettingsForm must still be current. Local settings
      // are stored at once, while the protocol flags go to the state as message 32. They are saved
      // only when the server reply succeeds, as handled in handleEvent(QueuedEvent).
      SettingsForm current = (SettingsForm)getDisplay().getCurrent();
      LiveStreamSettings.setAudioEnabled(current.isAudioEnabled());
      LiveStreamSettings.setVideoScaling(current.isVideoScaling());
      LiveStreamSettings.setUpdateCheck(current.isUpdateCheck());
      LiveStreamSettings.setSoundAlert(current.isSoundAlert());
      LiveStreamSettings.setVibrationAlert(current.isVibrationAlert());
      LiveStreamSettings.setMotionVolume(current.getMotionVolume());
      // Posted from a UI thread, 32 is then inserted ahead of 12, so the queue reads 32, 12 and
      // the flags message is taken first.
      sendControllerMessage(new Outcome(this, 12), true);
      sendControllerMessage(new Outcome(this, 32, new ProtocolFlags(current.isPublicCams(), current.dirty, current.isNotificationsEnabled())), true);
      break;
      case 30:
        sendControllerMessage(new Outcome(event.value, 46), true);
      break;
      case 31:
        sendControllerMessage(new Outcome(this, 47, event.extra), true);
      break;
    }
  }

  /**
   * Only kind 2, from the current server handler, and kind 4 produce messages; kinds 0, 1, 3 and 5
   * are ignored. Messages posted here without the immediate flag go to the tail, behind UI
   * messages already queued.
   */
  public void handleEvent(QueuedEvent event) {
    switch (event.kind) {
      case 0 :

        break;
      case 1 :

        break;
      case 2 :
        if (event.target.equals(serverHandler)) {
          sendControllerMessage(new Outcome(event.target, 8));
        }
      break;
      case 3 :

        break;
      case 4 :
        // The payload's runtime type picks the message code. A Result is split again by the type
        // of its data, and a Result carrying anything else is dropped.
        if (event.payload instanceof CamStatusNotification2) {
          sendControllerMessage(new Outcome(event.target, 6, event.payload), true);
        } else if (event.payload instanceof Result) {
          if (((Result)event.payload).data instanceof StreamSettings) {
            sendControllerMessage(new Outcome(event.target, 5, event.payload));
          } else if (((Result)event.payload).data instanceof ProtocolFlags) {
            if (((Result)event.payload).success) {
              // Flags are stored locally only when the server reports success, but message 31 is
              // sent either way, so the state also sees failures.
              LiveStreamSettings.setProtocolFlags((ProtocolFlags)((Result)event.payload).data);
            }
            sendControllerMessage(new Outcome(event.target, 31, event.payload));
          }
        } else if (event.payload instanceof TypedValue) {
          sendControllerMessage(new Outcome(event.target, 13, event.payload));
        } else if (event.payload instanceof PingReplyData) {
          sendControllerMessage(new Outcome(event.target, 14, event.payload), true);
        } else if (event.payload instanceof HostAddress) {
          sendControllerMessage(new Outcome(event.target, 15, event.payload));
        } else if (event.payload instanceof Pair) {
          // Only a Pair with an Integer first element of 5 or 12 is forwarded, as 16 or 22 with
          // the second element as payload; any other Pair is dropped.
          if (((Pair)event.payload).first instanceof Integer) {
            switch (((Integer)((Pair)event.payload).first).intValue()) {
              case 5 :
                sendControllerMessage(new Outcome(event.target, 16, ((Pair)event.payload).second), false);
              break;
              case 12 :
                sendControllerMessage(new Outcome(event.target, 22, ((Pair)event.payload).second), false);
              break;
            }
          }
        } else if (event.payload instanceof Message) {
          sendControllerMessage(new Outcome(event.target, 20, event.payload));
        } else if (event.payload instanceof UserName) {
          sendControllerMessage(new Outcome(event.target, 41, event.payload));
        } else if (event.payload instanceof CommandError) {
          sendControllerMessage(new Outcome(event.target, 25, event.payload), true);
        } else if (event.payload instanceof DeviceToken) {
          sendControllerMessage(new Outcome(event.target, 38, event.payload));
        } else if (event.payload instanceof Notification) {
          sendControllerMessage(new Outcome(event.target, 45, event.payload));
        }
      break;
      case 5 :

        break;
    }
  }

  /**
   * Commands are interpreted by the kind of screen: alerts carry the install, cancel and update
   * choices, while the splash carries cancel and the three leave commands.
   */
  public void commandAction(Command command, Displayable displayable) {
    if (displayable instanceof Alert) {
      if (CMD_INSTALL.equals(command)) {
        try {
          platformRequest("http://camportal.example/download?content=mob");
          // Queued only after platformRequest returns; if it throws, the exception is caught and
          // no message is sent.
          sendControllerMessage(new Outcome(this, -1));

        } catch (Exception e) {

        }
      }
      else if (CMD_CANCEL.equals(command)) {
        sendControllerMessage(new Outcome(this, -1));
      }
      else if (CMD_UPDATE.equals(command)) {
        sendControllerMessage(new Outcome(this, 34), true);
      } else if (CMD_SKIP_UPDATE.equals(command)) {
        sendControllerMessage(new Outcome(this, 35), true);
      } else if (CMD_DISABLE_CHECK_FOR_UPDATE.equals(command)) {
        sendControllerMessage(new Outcome(this, 36), true);
      }
    } else if (displayable instanceof SplashScreen) {
      if (CMD_CANCEL.equals(command)) {
        // Cancelling on the splash switches the state directly, without the queue, and shows a
        // login form filled from the saved login.
        setState(DisconnectState.getInstance());
        getDisplay().setCurrent(new LoginForm2(this, LiveStreamSettings.loadLogin()));
      } else if (CMD_LEAVE_CAM.equals(command)) {
        // Queued at the tail, with the splash on screen as source.
        sendControllerMessage(new Outcome(getDisplay().getCurrent(), 3));
      } else if (CMD_LEAVE_BROADCAST.equals(command)) {
        sendControllerMessage(new Outcome(getDisplay().getCurrent(), 29));
      } else if (CMD_CANCEL_ARCHIVE_RETRIEVAL.equals(command)) {
        sendControllerMessage(new Outcome(getDisplay().getCurrent(), 27));
      }
    }
  }

  /**
   * Both helpers queue at the head, code 2 for viewing and code 1 for start or stop.
   */
  private void requestCamView(CamInfo cam) {
    sendControllerMessage(new Outcome(this, 2, cam), true);
  }

  private void requestCamStartStop(CamInfo cam) {
    sendControllerMessage(new Outcome(this, 1, cam), true);
  }

  public Display getDisplay() {
    return Display.getDisplay(this);
  }

  /**
   * Calls destroyApp itself because notifyDestroyed does not invoke it, so the pinger and
   * connection are shut down before the MIDlet ends.
   */
  public void exitMIDlet() {
    getDisplay().setCurrent(null);
    if (null != splash) splash.stop();
    destroyApp(true);
    notifyDestroyed();
  }

  public void startApp() {
    // The platform calls startApp again when it resumes the paused MIDlet: the start runs once.
    if (null == state) startUp();
  }

  /**
   * Nothing is stopped here, so the pinger and server connection keep running while paused.
   */
  public void pauseApp() {

  }

  /**
   * lastPingTime is reset only when a pinger existed.
   */
  public void stopPinger() {
    if (null != pinger) {
      pinger.stop();
      pinger = null;
      lastPingTime = 0;
    }
  }

  public void destroyApp(boolean cond) {
    stopPinger();
    disconnect();
  }

  /**
   * respond false still updates transport, account level and the version-update check, but skips
   * the account and service checks. For example, accountLevel 2 turns cam names on in the list,
   * and any other level turns them off.
   */
  public void handlePingReply(PingReplyData data, boolean respond) {
    RemoteLogger.log("App: handling ping reply...");
    lastPingTime = 0;

    mediaTransport = data.getMedia();
    accountLevel = data.getAccountLevel();

    camList.setShowNames(2 == accountLevel);

    switch (data.getVersionUpdate()) {
      // Update value 2 takes precedence: it switches to the update check and skips the account
      // status and service checks.
      case 2 :
        setState(UpdateCheckState.getInstance());
        sendControllerMessage(new Outcome(this, 37), true);
      break;
      default :

        if (respond) {
          // The account status is checked before the service level. Each rejection drops to
          // DisconnectState behind an alert that stays until dismissed.
          switch (data.getAccountStatus()) {
            // Example: update value 1, respond true and account status 3 give the expired alert
            // over a login form, and the service level is never read.
            case 3 :
              setState(DisconnectState.getInstance());
              alert("Your account is expired, please renew at www.camportal.example.", new LoginForm2(this, LiveStreamSettings.loadLogin()), AlertType.INFO, Alert.FOREVER);
            return;
            case 4 :
              setState(DisconnectState.getInstance());
              alert("Your account is disabled!", new LoginForm2(this, LiveStreamSettings.loadLogin()), AlertType.ERROR, Alert.FOREVER);
            return;
          }

          // Only service 0 is rejected; any other value leaves the current state unchanged.
          switch (data.getService()) {
            case 0 :
              setState(DisconnectState.getInstance());
              alert("Higher service level required, please upgrade at www.camportal.example!", new LoginForm2(this, LiveStreamSettings.loadLogin()), AlertType.INFO, Alert.FOREVER);
            return;
          }
        }
    }
  }

  /**
   * Both shortcuts show the alert for 5000 ms, without commands, before returning to the given
   * view.
   */
  public void errorAlert(String message, Displayable view) {
    alert(message, view, AlertType.ERROR, 5000);
  }

  public void infoAlert(String message, Displayable view) {
    alert(message, view, AlertType.INFO, 5000);
  }

  public Alert alert(String message, Displayable view, AlertType type, int timeOut) {
    return alert(message, view, type, timeOut, null);
  }

  /**
   * The listener is set only when commands are given, so their presses reach the Alert branch of
   * commandAction; without commands the platform's default dismissal applies.
   */
  public Alert alert(String message, Displayable view, AlertType type, int timeOut, Command[] commands) {
    Alert alert = new Alert("", message, null, type);
    if (null != commands) {
      for (int i = 0; i < commands.length; i++) {
        alert.addCommand(commands[i]);
      }
      alert.setCommandListener(this);
    }
    alert.setTimeout(timeOut);
    // MicroEmulator shows a screen set before this one later, in its event thread, but an alert at
    // once; shown from that thread too, the alert is not covered by such a screen.
    final Alert shown = alert;
    final Displayable next = view;
    getDisplay().callSerially(new Runnable() {
      public void run() {
        getDisplay().setCurrent(shown, next);
      }
    });
    // Returns at once; the alert appears only when the event thread runs the queued Runnable.
    return alert;
  }

  /**
   * Unlike the other overload, this one shows an icon with no alert type and sets the screen
   * directly, not through callSerially.
   */
  public Alert alert(String message, Displayable view, Image icon, int timeOut, Command[] commands) {
    Alert alert = new Alert("", message, icon, null);
    if (null != commands) {
      for (int i = 0; i < commands.length; i++) {
        alert.addCommand(commands[i]);
      }
      alert.setCommandListener(this);
    }
    alert.setTimeout(timeOut);
    getDisplay().setCurrent(alert, view);
    return alert;
  }

  /**
   * The canvas is shown only for a non-null token, but sound and vibration follow the settings
   * regardless, with tone 2 at the motion volume and 500 ms of vibration.
   */
  public void alertMotionDetection(DeviceToken tk, Displayable parent) {
    if (null != tk) {
      getDisplay().setCurrent(new MotionAlertCanvas(this,
        getCamList().getWidth(),
        getCamList().getHeight(),
        this,
        getCamList().getCam(tk.getCamKeyString()),
        Util.decodeImage(tk.image),
        parent));
    }
    if (LiveStreamSettings.isSoundAlert()) {
      Util.playTone(2, LiveStreamSettings.getMotionVolume());
    }
    if (LiveStreamSettings.isVibrationAlert()) {
      getDisplay().vibrate(500);
    }
  }

  public void alertServerMessage(Notification msg, Displayable parent) {
    int id = 0;
    AlertType type = null;
    // Type 18 becomes a warning with tone 1; every other type is informational with tone 0.
    switch (msg.type) {
      case 18 : type = AlertType.WARNING;  id = 1; break;
      default : type = AlertType.INFO; break;
    }
    NotificationAlert alert = null;
    // With a non-empty icon, the constructor without an alert type is used.
    if (null != msg.icon && msg.icon.length > 0) {
      alert = new NotificationAlert(this, this, msg, parent);
    } else {
      alert = new NotificationAlert(this, this, msg, parent, type);
    }

    RemoteLogger.log("setting new alert");
    getDisplay().setCurrent(alert, parent);
    if (LiveStreamSettings.isSoundAlert()) {
      RemoteLogger.log("playing alert sound");

      // Notification tones also use the motion volume setting.
      Util.playTone(id, LiveStreamSettings.getMotionVolume());
    }
    if (LiveStreamSettings.isVibrationAlert()) {
      RemoteLogger.log("playing alert vibrate");
      getDisplay().vibrate(500);
    }
  }

  public void sendControllerMessage(Outcome event) {
    sendControllerMessage(event, false);
  }

  /**
   * On the control thread the message is handled at once, nested inside the current handleMessage.
   * The immediate flag and the returned stop value are then ignored. From other threads immediate
   * messages go to the head, so A then B, both immediate, are taken as B then A.
   */
  public void sendControllerMessage(Outcome event, boolean immediate) {
    if (Thread.currentThread().equals(controlThread)) {
      state.handleMessage(event);
    } else {
      synchronized(controlQueue) {
        if (immediate) {
          controlQueue.insertElementAt(event, 0);
        }
        else controlQueue.addElement(event);
        try {
          // Wakes the control thread if it is waiting in run().
          controlQueue.notify();
        } catch (Exception e) {}
      }
    }
  }

  /**
   * The log URL is fetched only when a saved user name is non-empty.
   */
  public void run() {
    boolean stopped = false;
    if (LiveStreamSettings.loadLogin().user.length() > 0) {
      RemoteLogger.setLogUrl(LiveStreamSettings.fetchLog());
    }
    while (false == stopped) {
      Outcome ev = null;
      synchronized (controlQueue) {
        // Waiting inside a loop means an interrupt or a wakeup with an empty queue just waits
        // again.
        while (controlQueue.size() == 0) {
          try {
            controlQueue.wait();
          } catch (Exception e) {

          }
        }
        ev = (Outcome)controlQueue.firstElement();
        controlQueue.removeElementAt(0);
      }
      // Handled outside the lock, so producers can keep queueing while a message is processed. An
      // exception is logged and the loop goes on, while a false result ends the thread and later
      // messages are never taken.
      try {
        stopped = !state.handleMessage(ev);
      } catch (Exception e) {
        RemoteLogger.log("CONTROL: " + e.getMessage());
      }
    }
  }
}
