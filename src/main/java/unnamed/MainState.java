/*
 * Controller state for the camera list screen. On enter it shows the list and sends the app
 * version; handleMessage then dispatches controller messages by numeric type. Most cases send a
 * Request through the server handler, update the cam list or alerts, or switch the midlet to
 * another state and re-post the message. Unhandled types go to ConnectedState; handled ones return
 * true.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

import net.bridalio.mobile.LiveStreamMidlet;

public class MainState extends ConnectedState {
  /**
   * Returns whatever currentState holds, and creates a MainState only when it is null.
   */
  public static AppState getInstance() {
    if (null == currentState)
      currentState = new MainState();
    return currentState;
  }
  public void enter(LiveStreamMidlet midlet) {
	  super.enter(midlet);
    this.midlet.getDisplay().setCurrent(this.midlet.getCamList());
    this.midlet.getServerHandler().send(new Request(1, new Version(this.midlet.getAppProperty("MIDlet-Version"))));
  }
  public void leave() {
	  super.leave();
  }
  public boolean handleMessage(ControllerMessage msg) {
    switch (msg.type) {
    case 0: {
      if (!initialize()) {
        midlet.setState(ConnectingState.getInstance());
        return true;
      }
      break;
    }
    case 1: {
      StreamInfo stream = (StreamInfo) msg.payload;
      // Packs the chosen stream's address, key, media kind and flags into a type-2 request.
      QueuedPacket packet = new QueuedPacket(stream.address, stream.key, stream.mediaKind(), stream.captured, stream.isPublic);
      Request request = new Request(2, packet);
      midlet.getServerHandler().send(request);
      break;
    }
    case 2: {
      // The state is switched first, so the re-posted message reaches the viewer state rather than
      // this one. Cases 21 and 28 follow the same order.
      midlet.setState(ViewerState.getInstance());
      midlet.sendControllerMessage(msg);
      break;
    }
    case 6: {
      CamStatusNotif notif = (CamStatusNotif) msg.payload;
      if (notif.removed)
        midlet.getCamList().removeCam(notif.camera);
      else
        midlet.getCamList().updateCam(notif.camera);
      break;
    }
    case 7: {
      // first ping sends the version, later ones go to the pinger
      if (0 == midlet.getLastPingTime()) {
        Request request = new Request(1, new Version(midlet.getAppProperty("MIDlet-Version")));
        midlet.getServerHandler().send(request);
        // Storing the time sends every later type-7 message to the else branch.
        midlet.setLastPingTime(System.currentTimeMillis());
      } else {
        // The source is the server handler, which is the only source case 8 accepts.
        midlet.sendControllerMessage(new ControllerMessage(midlet.getServerHandler(), 8));
      }
      break;
    }
    case 8 : {
      if (!msg.source.equals(midlet.getServerHandler()))
        break;
      // With a handler present, the midlet restarts through discovery. It passes the session,
      // whether a username is set, and the authenticating state as the next step.
      if (null != midlet.getServerHandler()) {        
        midlet.setState(DiscoveryState.getInstance());
        midlet.sendControllerMessage(new ControllerMessage(this, 0,
            new Pair(midlet.getServerHandler().session,
                    new Boolean(Session.getInstance().username.length() > 0)),
                    AuthenticatingState.getInstance()));
      } else {
        midlet.getDisplay().setCurrent(new LoginForm2(midlet, Session.getInstance()));
        midlet.setState(ConnectingState.getInstance());
      }
      break;
    }
    case 9 : {
      // Clears stored credentials before showing the login form.
      Session.setCredentials(new Credentials());
      midlet.getDisplay().setCurrent(new LoginForm2(midlet, Session.getInstance()));
      midlet.setState(ConnectingState.getInstance());
      break;
    }
    case 13: {
      ArchiveEntry entry = (ArchiveEntry) msg.payload;
      // Only code 7 with non-empty text raises an alert over the cam list.
      if (entry.code == 7) {
        if (entry.text.length() > 0)
          midlet.errorAlert(entry.text, midlet.getCamList());
      }
      break;
    }
    case 14: {
      midlet.handlePingReply((PingReplyData)msg.payload, true);
      break;
    }
    case 15: {
    	String platform = System.getProperty("microedition.platform");
    	if (null == platform)
    		platform = "unknown";
    	// Reports the platform (or "unknown"), device id and account level, then requests the cam
    	// list while the splash shows.
    	midlet.getServerHandler().send(new Request(8, new AccountRecord(platform, ByteUtil.getDeviceId(), Session.getAccountLevel())));
    	midlet.setSplash(LiveStreamMidlet.CMD_CANCEL).setMessage("retrieving cams...");
      midlet.getServerHandler().send(new Request(5));
      break;
    }
    case 31: {
      ArchiveWrapper wrapper = (ArchiveWrapper) msg.payload;
      if (!wrapper.success) {
        if (wrapper.text.length() > 0)
          midlet.errorAlert(wrapper.text, midlet.getCamList());
      }
      break;
    }
    case 16 : {
    	midlet.getDisplay().setCurrent(midlet.getCamList());    			
      Vector streamInfos = (Vector)msg.payload;
      // An empty result keeps the previous list contents and shows a 2-second info alert. The
      // pinger starts in both cases.
      if (streamInfos.size() == 0) {
        midlet.alert("No cam found...", midlet.getCamList(), AlertType.INFO, 2000);
      } else {
        midlet.getCamList().setCams(streamInfos);
      }
      midlet.startPinger();
      break;
    }
    case 20 : {
      ErrorMessage error = (ErrorMessage) msg.payload;
      if (error.message.length() > 0)
        midlet.errorAlert(error.message, midlet.getCamList());
      break;
    }
    case 19: {
      Request req = new Request(11, msg.payload);
      midlet.getServerHandler().send(req);
      break;
    }
    case 21: {
      midlet.setState(PairingState.getInstance());
      midlet.sendControllerMessage(msg);
      break;
    }
    case 28: {
      midlet.setState(StreamingState.getInstance());
      midlet.sendControllerMessage(msg);
      break;
    }
    case 23: {
      midlet.getDisplay().setCurrent(midlet.getCamList());
      break;
    }
    default:
      return super.handleMessage(msg);
    }
    return true;
  }
  /**
   * The reconnect request goes before request 3, and only for account level 2 with a stored host.
   */
  private boolean initialize() {
    midlet.setSplash(LiveStreamMidlet.CMD_CANCEL).setMessage("initializing...");
    String host;
    if ((2 == Session.getAccountLevel()) && ((host = Session.getLastHost()).length() > 0))
      midlet.getServerHandler().send(new Request(10, new HostAddress(host)));
    midlet.getServerHandler().send(new Request(3));
    return true;
  }
}
