/*
 * Drives the app while it is logged in to the server. On entry it shows the cam list and sends the
 * app version. handleMessage then maps result codes to server requests, screen changes, and
 * switches to the viewer, archive, connecting or disconnected states. Login runs as a chain: code
 * 15 sends device details and asks for cams, and code 16 shows them and starts the pinger. Codes 7
 * and 8 turn an unanswered ping into a reconnect. Codes it does not handle go to the base handler.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

import net.bridalio.mobile.LiveStreamMidlet;

public class ConnectedState extends MessageHandler {
    public static AppState getInstance() {
        if (null == instance)
            instance = new ConnectedState();

        return instance;
    }

    public void setMidlet(LiveStreamMidlet aMidlet) {
        super.setMidlet(aMidlet);
        midlet.getDisplay().setCurrent(midlet.getCamList());
        // Sends service request 1 with the version read from the MIDlet-Version property. Case 7
        // sends the same request type as a ping.
        midlet.getServerHandler().sendRequest(new ServiceMessage(1, new Version(midlet.getAppProperty("MIDlet-Version"))));
    }

    public void onStop() {
        super.onStop();
    }

    public boolean handleMessage(Outcome message) {
        switch (message.code) {
            case 0:
                // A false result from synchronize moves to DisconnectState.
                if (!synchronize()) {
                    midlet.setState(DisconnectState.getInstance());
                }

                break;

            case 1:
                // Requests a session for the chosen cam with its id, key, collapsed status code
                // and captured and public flags.
                CamInfo cam = (CamInfo)message.detail;

                SessionInfo si = new SessionInfo(
                        cam.camId,
                        cam.key,
                        cam.getStatusCode(),
                        cam.captured,
                        cam.isPublic);

                ServiceMessage sessionInfoMessage = new ServiceMessage(2, si);

                midlet.getServerHandler().sendRequest(sessionInfoMessage);
                break;

            case 2:
                // Codes 2, 21 and 28 switch state first and then re-send the same message, so the
                // new state receives it.
                midlet.setState(ViewerState.getInstance());
                midlet.sendControllerMessage(message);
                break;

            case 21:
                midlet.setState(ArchiveState.getInstance());
                midlet.sendControllerMessage(message);
                break;

            case 28:
                midlet.setState(MainController.getInstance());
                midlet.sendControllerMessage(message);
                break;

            case 42:
                cam = (CamInfo)message.detail;
                midlet.getDisplay().setCurrent(new CamSettingsForm(midlet, cam));
                break;

            case 6:
                CamStatusNotification2 csn = (CamStatusNotification2)message.detail;

                // The notification either drops the cam from the list or updates its entry.
                if (csn.removed) {
                    midlet.getCamList().removeCam(csn.status);
                } else {
                    midlet.getCamList().updateCam(csn.status);
                }
                break;

            case 20:
                Message em = (Message)message.detail;

                if (em.text.length() > 0) {
                    midlet.errorAlert(em.text, midlet.getCamList());
                }

                break;

            case 45:
                Notification n = (Notification)message.detail;
                midlet.alertServerMessage(n, midlet.getDisplay().getCurrent());
                break;

            case 46:
                // Reads the alert from message.value, not detail, and returns to the screen it
                // recorded.
                NotificationAlert nc = (NotificationAlert)message.value;
                midlet.getDisplay().setCurrent(nc.returnScreen);
                break;

            case 13:
                TypedValue typed = (TypedValue)message.detail;

                // Only kind 7 with non-empty text is shown, and other typed values are ignored
                // here.
                if (typed.kind == 7 &&
                        typed.text.length() > 0)
                {
                    midlet.errorAlert(typed.text, midlet.getCamList());
                }
                break;

            case 7:
                // A zero ping time lets a ping go out and records its send time. Any other value
                // means a ping time is still recorded, so the code posts code 8 with the server
                // handler as value, which the case below matches.
                if (0 == midlet.getLastPingTime()) {
                    ServiceMessage reqMsg = new ServiceMessage(1, midlet.getVersion());
                    midlet.getServerHandler().sendRequest(reqMsg);
                    midlet.setLastPingTime(System.currentTimeMillis());
                } else {
                    RemoteLogger.log("Pinger: sent TYPE_DISCONNECTION");
                    midlet.sendControllerMessage(new Outcome(midlet.getServerHandler(), 8));
                }
                break;

            case 8:
                // received control disconnection
                if (message.value.equals(midlet.getServerHandler())) {
                    RemoteLogger.log(new StringBuffer().append(this).append(": received CONTROL DISCONNECTION").toString());

                    if (null != midlet.getServerHandler()) {
                        midlet.setState(ConnectingState.getInstance());
                        // Restarts login in ConnectingState with the handler's credentials and a
                        // flag that tells whether a user name is saved.
                        midlet.sendControllerMessage(
                            new Outcome(
                                this,
                                0,
                                new Pair(
                                    midlet.getServerHandler().credentials,
                                    new Boolean(LiveStreamSettings.loadLogin().user.length() > 0)),
                                LoginStateHandler.getInstance()));
                    } else {
                        midlet.getDisplay().setCurrent(new LoginForm2(midlet, LiveStreamSettings.loadLogin()));
                        midlet.setState(DisconnectState.getInstance());
                    }
                }
                break;

            case 9:
                // Stores a fresh LoginRecord before the form loads it back, so the form shows that
                // record rather than the previous login.
                LiveStreamSettings.saveLogin(new LoginRecord());
                midlet.getDisplay().setCurrent(new LoginForm2(midlet, LiveStreamSettings.loadLogin()));
                midlet.setState(DisconnectState.getInstance());
                break;

            case 14:
                PingReplyData prd = (PingReplyData)message.detail;
                midlet.handlePingReply(prd, true);
                break;

            case 15:
                String platform = System.getProperty("microedition.platform");

                // Falls back to "unknown" when the device reports no platform name.
                if (null == platform) {
                    platform = "unknown";
                }

                midlet.getServerHandler().sendRequest(new ServiceMessage(
                    8,
                    new NamedEntry(
                        platform,
                        Util.getDeviceId(),
                        LiveStreamSettings.getLevel())));

                // Device details go out first. Then the splash is shown and the cam list is
                // requested with service request 5.
                midlet.setSplash(LiveStreamMidlet.CMD_CANCEL).setMessage("retrieving cams...");
                midlet.getServerHandler().sendRequest((new ServiceMessage(5)));
                break;

            case 16:
                midlet.getDisplay().setCurrent(midlet.getCamList());
                Vector camList = (Vector)message.detail;

                // An empty list keeps the current cams and shows a two-second info alert. The
                // pinger starts in both cases.
                if (camList.size() == 0) {
                    midlet.alert("No cam found...",
                        midlet.getCamList(),
                        AlertType.INFO,
                        2000);
                } else {
                    midlet.getCamList().setCams(camList);
                }

                midlet.startPinger();
                break;

            case 19:
                // Codes 19 and 40 forward their detail unchanged as service requests 11 and 18.
                midlet.getServerHandler().sendRequest(new ServiceMessage(11, message.detail));
                break;

            case 23:
                midlet.getDisplay().setCurrent(midlet.getCamList());
                break;

            case 40:
                midlet.getServerHandler().sendRequest(new ServiceMessage(18, message.detail));
                break;

            case 31:
                Result result = (Result)message.detail;

                // Only failed results that carry a message raise an alert.
                if (!result.success && result.message.length() > 0) {
                    midlet.errorAlert(result.message, midlet.getCamList());
                }

                break;

            case 41:
                UserName un = (UserName)message.detail;

                if (un.name.length() > 0) {
                    midlet.errorAlert(un.name, midlet.getCamList());
                }

                break;

            case 38:
                DeviceToken dt = (DeviceToken)message.detail;
                // Motion alerts appear over whatever screen is current, and code 39 later restores
                // the canvas's nextDisplay.
                midlet.alertMotionDetection(dt, midlet.getDisplay().getCurrent());
                break;

            case 39:
                midlet.getDisplay().setCurrent(((MotionAlertCanvas)message.value).nextDisplay);
                break;

            case 47:
                try {
                    midlet.platformRequest((String)message.detail);
                } catch (Exception ex) {
                    // A failed browser launch shows its exception message in an alert with a null
                    // next screen.
                    midlet.errorAlert(
                        new StringBuffer().append("Cannot open a browser. (")
                                .append(ex.getMessage())
                                .append(")").toString(),
                        null);
                }
                break;

            default:
                return super.handleMessage(message);
        }

        // Handled codes return true, and only the base -1 path returns false.
        return true;
    }

    /**
     * Shows the splash, sends the endpoint only at level 2 when it is non-empty, then requests
     * the sync.
     */
    private boolean synchronize() {
        midlet.setSplash(LiveStreamMidlet.CMD_CANCEL).setMessage("synchronizing...");

        if (2 == LiveStreamSettings.getLevel()) {
            String endpoint = LiveStreamSettings.fetchEndpoint();

            if (endpoint.length() > 0) {
                midlet.getServerHandler().sendRequest(new ServiceMessage(10, new HostAddress(endpoint)));
            }
        }

        // The sync request goes out after the optional endpoint request.
        midlet.getServerHandler().sendRequest(new ServiceMessage(3));

        return true;
    }
}
