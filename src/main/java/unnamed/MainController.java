/*
 * Runs one live camera broadcast as a singleton controller state. Message code 28 starts audio and
 * the camera preview, then connect opens a stream over the WAP proxy or directly, depending on the
 * level setting. After that it shows the camera, announces action 3, stores the session request
 * and starts a heartbeat. Each tick posts code 17 back through the midlet, and handleMessage
 * resends the stored request. The handleEvent methods turn connection and UI events into Outcome
 * codes for the midlet. The endpoint helpers ask the hub over HTTP and fall back to fixed defaults
 * when the reply is empty.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Displayable;

import net.bridalio.mobile.LiveStreamMidlet;

/**
 * Main controller state.
 */
public final class MainController extends ConnectedState
        implements EventListener, EventHandler, TickListener {

    /** Singelton instance. */
    public static AppState instance = null;

    /** Connection to the streaming server. */
    public StreamConnection connection = null;

    /** Camera. */
    public VideoCaptureCanvas camView = null;

    /** Microphone. */
    public AudioRecorder audioRecorder = null;

    /**
     * The session request built at the end of a successful connect. While it is non-null, every
     * heartbeat tick resends it as code 17, and onStop clears it first.
     */
    public ServiceMessage connectMessage = null;

    /**
     * Timer to initiate periodic connection checks.
     */
    public TickTask heartbeatTimer = null;

    /**
     * Ctor.
     */
    public MainController() {
    }

    /**
     * Controller singleton.
     *
     * @return singleton instance
     */
    public static AppState getInstance() {

        // The instance is created lazily on the first call, without locking, and every later call
        // returns that same object.
        if (null == instance) {
            instance = new MainController();
        }

        return instance;
    }

    /**
     * Late initialization.
     *
     * @param m a wrapper to controller and display
     */
    public final void setMidlet(final LiveStreamMidlet m) {
        // onStop, handleMessage, both handleEvent methods, onTick and announceCam all dereference
        // midlet, so this must run before any of them.
        midlet = m;
    }

    /**
     * Teardown order: stop the heartbeat so no code 17 is queued, clear the connect message, stop
     * the preview, show the splash, disconnect, stop audio, announce action 5, then stop the
     * base class.
     */
    public final void onStop() {
        stopTimer();

        connectMessage = null;

        if (null != camView) {
            camView.stopPreview();
            // The field is cleared only after both calls, so a later code 28 creates a fresh
            // canvas.
            camView.stopPreview();
            camView = null;
        }

        SplashScreen splash = midlet.setSplash(null);
        splash.setMessage("disconnecting...");

        if (null != connection) {
            connection.disconnect();
            connection = null;
        }

        if (null != audioRecorder) {
            audioRecorder.stop();
            audioRecorder = null;
        }

        announceCam((byte) 5);

        super.onStop();
    }

    private void startTimer() {
        // onTick compares the ticking task with this field, so only the task stored here produces
        // heartbeats.
        heartbeatTimer = new TickTask(this);
        heartbeatTimer.startPeriodic(0, 2000);
    }

    private void stopTimer() {
        // The null check makes a second call, or a call before any start, do nothing.
        if (null != heartbeatTimer) {
            heartbeatTimer.stop();
            heartbeatTimer = null;
        }
    }

    public boolean handleMessage(final Outcome mcm) {
        // Codes handled here report true, and any other code is decided by ConnectedState.
        boolean result = true;

        switch (mcm.code) {
            // Code 28 starts audio only when the audio setting is on, then the camera preview,
            // then connects. Failures here are only logged.
            case 28:

                try {
                    if (LiveStreamSettings.isAudioEnabled()) {
                        audioRecorder = new AudioRecorder(midlet);
                        audioRecorder.start();
                    }

                    // The canvas takes the size of the camera list screen, and connect makes it
                    // current only after the connection opens.
                    camView = new VideoCaptureCanvas(midlet, midlet.
                            getCamList().getWidth(),
                            midlet.getCamList().getHeight());
                    camView.startPreview();
                    // ConnectedState is where connect falls back if the connection fails, with the
                    // camera list as the screen behind the error alert.
                    connect(midlet.getCamList(), ConnectedState.getInstance());
                } catch (Exception ex) {
                    RemoteLogger.log(getClass().getName() + ": " + ex.getMessage());
                }
                break;
            case 29:
                midlet.setState(ConnectedState.getInstance());
                break;
            case 17:
                // Code 17 comes from onTick, so ticks queued before onStop cleared the request
                // send nothing.
                if (null != connectMessage) {
                    connection.sendRequest(connectMessage);
                }
                break;
            case 30:
                // Code 30 forwards the outcome's detail as a type-16 service message on the open
                // stream.
                connection.sendRequest(new ServiceMessage(16,
                        mcm.detail));
                break;
            default:
                result = super.handleMessage(mcm);
                break;
        }

        return result;
    }

    private void connect(final Displayable returnScreen, final AppState state) {

        // The splash carries the leave-broadcast command while connecting, unlike the command-less
        // splash onStop shows.
        SplashScreen splash = midlet.setSplash(LiveStreamMidlet.CMD_LEAVE_BROADCAST);

        splash.setMessage("connecting...");

        // Level 2 wraps the broadcaster endpoint in a proxy URL, and every other level connects to
        // the broadcaster endpoint directly.
        switch (LiveStreamSettings.getLevel()) {
            case 2: {
                connection = new WapServerHandler(this);

                if (!connection.connect(buildProxyEndpoint(buildBroadcasterEndpoint().toString(),
                        LiveStreamSettings.getLevel()),
                        LiveStreamSettings.getLevel())) {
                    midlet.errorAlert("Cannot open connection!", returnScreen);
                    try {
                        // The calling thread blocks for 3 seconds while the alert shows. The early
                        // return then leaves connectMessage null and the timer unstarted, so no
                        // heartbeat runs.
                        Thread.sleep(3000);
                    } catch (Exception ex) {
                    }
                    midlet.setState(state);
                    return;
                }
            }
            break;
            default: {
                connection = new StreamConnection(this);

                if (!connection.connect(buildBroadcasterEndpoint(),
                        LiveStreamSettings.getLevel())) {
                    midlet.errorAlert("Cannot open connection!", returnScreen);
                    try {
                        Thread.sleep(3000);
                    } catch (Exception ex) {
                    }
                    midlet.setState(state);
                    return;
                }
            }
            break;
        }

        midlet.getDisplay().setCurrent(camView);

        // Action 3 is announced only after a successful connect; onStop announces action 5.
        announceCam((byte) 3);

        connectMessage = new ServiceMessage(14,
                new SessionRequest(LiveStreamSettings.getProfileBytes(),
                        LiveStreamSettings.loadLogin().user,
                        LiveStreamSettings.isAudioEnabled(),
                        Util.baseUrl(LiveStreamSettings.loadLogin().user) +
                        "/mobile"));

        // The timer starts last, so even an immediate first tick already finds connectMessage set.
        startTimer();
    }

    /**
     * Announce the phone cam with next parameters: login, camera list,
     * connection parameters, etc.
     *
     * @param action action code sent with the camera info
     */
    private void announceCam(final byte action) {
        CamInfo camInfo = new CamInfo(LiveStreamSettings.loadLogin().user,
                midlet.getServerHandler().localAddress,
                Util.newRequestId(),
                Util.baseUrl(LiveStreamSettings.loadLogin().user) + "/mobile",
                Util.baseUrl(LiveStreamSettings.loadLogin().user) + "/mobile",
                LiveStreamSettings.getLevel(),
                "livestream://" + buildSpectatorEndpoint(),
                action,
                ((byte)1),
                LiveStreamSettings.getProfileBytes(),
                false, false, "", Calendar.getInstance(), new StreamSettings2());

        // The announcement goes through the midlet's server handler, not the stream connection, so
        // onStop can still send action 5 after disconnecting.
        midlet.getServerHandler().sendRequest(new ServiceMessage(
                15,
                camInfo));
    }

    public final void handleEvent(final QueuedEvent event) {

        // Kind 2 becomes code 8. Kind 4 becomes code 10 for a Pair payload and code 11 for a
        // TimedData payload, and any other payload is dropped. All other kinds are ignored.
        switch (event.kind) {
            case 2:
                midlet.sendControllerMessage(new Outcome(event.target,
                        8));
                break;
            case 4:

                if (event.payload instanceof Pair) {
                    midlet.sendControllerMessage(new Outcome(event.target,
                            10,
                            event.payload));
                } else if (event.payload instanceof TimedData) {
                    midlet.sendControllerMessage(new Outcome(event.target,
                            11,
                            event.payload));
                }
                break;
            default:
                break;
        }
    }

    public final void handleEvent(final IndexedValue event) {
        // Index 0 becomes code 4 with this controller as source. Index 1 becomes code 3 with the
        // event's value as source. Both carry the event's extra data.
        switch (event.index) {
            case 0:
                midlet.sendControllerMessage(new Outcome(this,
                        4, event.extra));
                break;
            case 1:
                midlet.sendControllerMessage(new Outcome(event.value,
                        3,
                        event.extra));
                break;
            default:
                break;
        }
    }

    public final void onTick(final TickTask task) {
        // Ticks from any other task, or ticks after connectMessage is cleared, post nothing.
        if (task.equals(heartbeatTimer) && null != connectMessage) {
            midlet.sendControllerMessage(new Outcome(this,
                    17));
        }
    }

    /**
     * Build URL for media redirector.
     *
     * @return endpoint to be used to connect to the server through WAP proxy
     */
    private static HostAddress buildProxyEndpoint(final String endpoint,
            final byte level) {

        // The user name is URL-encoded into the lookup query. A non-empty reply is used as the
        // proxy prefix as it stands.
        final String server = "http://broadcast-hub.example/mobutil?media=proxy&user=" +
                Util.urlEncode(LiveStreamSettings.loadLogin().user);
        String remote = Util.httpGet(server);

        if (remote.length() == 0) {
            remote = "broadcast-hub.example/wap_proxy/sink?dest=media&ep=";
        }

        // With the fallback prefix and level 2, the result is the fallback prefix, then the
        // broadcaster endpoint's string form, then "&transport=2", on port 80.
        final String proxy = remote + endpoint + "&transport=" +
                String.valueOf(level);
        return new HostAddress(proxy, 80);
    }

    /**
     * Look up the broadcaster endpoint of the logged-in user.
     *
     * @return address and port
     */
    private static HostAddress buildBroadcasterEndpoint() {

        final String server = "http://broadcast-hub.example/mobutil?media=broadcaster&user=" +
                Util.urlEncode(LiveStreamSettings.loadLogin().user);
        String remote = Util.httpGet(server);

        // An empty reply falls back to the hub on port 17000.
        if (remote.length() == 0) {
            remote = "broadcast-hub.example:17000";
        }

        return new HostAddress(remote);
    }

    private static HostAddress buildSpectatorEndpoint() {

        final String server = "http://broadcast-hub.example/mobutil?media=spectator&user=" +
                Util.urlEncode(LiveStreamSettings.loadLogin().user);
        String remote = Util.httpGet(server);

        // An empty reply falls back to the hub on port 17001.
        if (remote.length() == 0) {
            remote = "broadcast-hub.example:17001";
        }

        return new HostAddress(remote);
    }
}
