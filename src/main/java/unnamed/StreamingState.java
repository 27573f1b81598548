/*
 * Application state that runs a live broadcast from the phone. Message 28 starts an optional audio
 * recorder and a camera preview, then connect opens the streaming transport, shows the camera,
 * announces the broadcast through the midlet's server handler and builds a registration request. A
 * timer drives onTick, which posts message 17, and handleMessage resends that request each time
 * while it is set; message 30 wraps its data in request 16 on the same connection. leave stops the
 * timer, camera, connection and recorder, sends a closing announcement, then runs MainState's
 * leave.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Displayable;

import net.bridalio.mobile.LiveStreamMidlet;

public final class StreamingState extends MainState implements EventHandler, CameraEventListener, TickListener {

    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    public static AppState instance = null;

    public static AppState getInstance() {
        if (null == instance) {
            instance = new StreamingState();
        }
        return instance;
    }
    public ServerConnection connection = null;
    public CameraCanvas camera = null;
    public AudioRecorder recorder = null;
    /**
     * While non-null, every timer tick resends it. Within this class only leave clears it.
     */
    public Request pendingRequest = null;
    public Timer timer = null;

    public StreamingState() {
    }

    /**
     * Only stores the midlet; the session itself starts when message 28 arrives.
     */
    public final void enter(LiveStreamMidlet midlet) {
        this.midlet = midlet;
    }

    public final void leave() {
        // The timer stops first so no tick can post another resend during teardown.
        stopTimer();

        pendingRequest = null;

        if (null != camera) {
            camera.stopPreview();
            camera.stopPreview();
            camera = null;
        }

        LoadingCanvas splash = this.midlet.setSplash(null);
        splash.setMessage("disconnecting...");

        if (null != connection) {
            connection.reset();
            connection = null;
        }

        if (null != recorder) {
            recorder.stop();
            recorder = null;
        }

        // The announcement goes through the midlet's server handler, not the streaming connection,
        // so it still goes out after the reset. The action byte ends up in StreamInfo.mediaType.
        sendBroadcastInfo((byte) 5);

        super.leave();
    }

    private void startTimer() {
        // This state is the listener, so the timer's ticks reach onTick, with 2000 ms passed as
        // the interval argument.
        timer = new Timer(this);
        timer.start(0L, 2000L);
    }

    private void stopTimer() {
        if (null != timer) {
            timer.stop();
            timer = null;
        }
    }

    public final boolean handleMessage(ControllerMessage msg) {
        switch (msg.code) {
            // Posted by onTick.
            case 17:
                // resend the pending registration on every timer tick
                if (null != pendingRequest) {
                    connection.send(pendingRequest);
                }
                break;
            case 28:
                // Any exception ends setup at the failing step without an error message.
                try {
                    if (Session.isAudioEnabled()) {
                        recorder = new AudioRecorder(midlet);
                        recorder.start();
                    }

                    // The camera canvas takes the size of the camera list screen.
                    camera = new CameraCanvas(midlet, midlet.getCamList().getWidth(), midlet.getCamList().getHeight());
                    camera.startPreview();

                    connect(midlet.getCamList(), MainState.getInstance());
                } catch (Exception e) {
                }
                break;
            case 29:
                midlet.setState(MainState.getInstance());
                break;
            case 30:
                // Relies on connection having been set by a successful connect.
                Request frameRequest = new Request(16, msg.data);
                connection.send(frameRequest);
                break;
            default:
                // Codes not handled here go to MainState; handled codes return true.
                return super.handleMessage(msg);
        }

        return true;
    }

    /**
     * prev is the screen shown behind the error alert, and next is the state switched to when the
     * connection fails.
     */
    private void connect(Displayable prev, AppState next) {
        LoadingCanvas splash = midlet.setSplash(LiveStreamMidlet.CMD_LEAVE_BROADCAST);
        splash.setMessage("connecting...");

        switch (Session.getProtocol()) {
            // Protocol 2 opens a SyncTransport on a proxy address that embeds the broadcaster
            // address text. Other protocols open a ServerConnection on the broadcaster address
            // directly.
            case 2:
                connection = new SyncTransport(this);
                if (!connection.open(proxyAddress(broadcasterAddress().toString(), Session.getProtocol()), Session.getProtocol())) {
                    // On failure the code alerts, pauses 3 s, switches to next and returns before
                    // any announcement, registration or timer.
                    midlet.errorAlert("Cannot open connection!", prev);
                    try {
                        Thread.sleep(3000);
                    } catch (Exception e) {
                    }
                    midlet.setState(next);
                    return;
                }
                break;
            default:
                connection = new ServerConnection(this);
                if (!connection.open(broadcasterAddress(), Session.getProtocol())) {
                    midlet.errorAlert("Cannot open connection!", prev);
                    try {
                        Thread.sleep(3000);
                    } catch (Exception e) {
                    }
                    midlet.setState(next);
                    return;
                }
                break;
        }

        midlet.getDisplay().setCurrent(camera);

        sendBroadcastInfo((byte) 3);

        // The registration carries the session key, username, audio flag and the path "<normalized
        // username>/mobile". startTimer then sends it on each tick.
        pendingRequest = new Request(14, new RegisterRequest(Session.getKey(), Session.getAccount().username, Session.isAudioEnabled(), new StringBuffer().append(ByteUtil.normalize(Session.getAccount().username)).append("/mobile").toString()));
        startTimer();
    }

    private void sendBroadcastInfo(byte action) {
        // The username is the stream name, the local host name the label, "<normalized
        // username>/mobile" both URLs, "1" the channel (parsed as a short by serialize), and the
        // spectator address the liveLocator.
        StreamInfo broadcast = new StreamInfo(Session.getAccount().username, midlet.getServerHandler().localAddress, ByteUtil.localHostName(), new StringBuffer().append(ByteUtil.normalize(Session.getAccount().username)).append("/mobile").toString(), new StringBuffer().append(ByteUtil.normalize(Session.getAccount().username)).append("/mobile").toString(), Session.getProtocol(), "1", new StringBuffer().append("livestream://").append(spectatorAddress()).toString(), action, (byte) 1, Session.getKey(), false, false, "", Calendar.getInstance());
        midlet.getServerHandler().send(new Request(15, broadcast));
    }

    public final void handleEvent(Event event) {
        switch (event.type) {
            // Event type 2 becomes message 8; type 4 becomes 10 for Pair data or 11 for
            // QueuedFrame data, and any other data is dropped.
            case 2:
                midlet.sendControllerMessage(new ControllerMessage(event.target, 8));
                break;
            case 4:
                if (event.data instanceof Pair) {
                    midlet.sendControllerMessage(new ControllerMessage(event.target, 10, event.data));
                } else if (event.data instanceof QueuedFrame) {
                    midlet.sendControllerMessage(new ControllerMessage(event.target, 11, event.data));
                }
                break;
        }
    }

    public final void handleEvent(UiEvent event) {
        switch (event.code) {
            // Code 0 becomes message 4 addressed to this state; code 1 becomes message 3 addressed
            // to the event's source.
            case 0:
                midlet.sendControllerMessage(new ControllerMessage(this, 4, event.data));
                break;
            case 1:
                midlet.sendControllerMessage(new ControllerMessage(event.source, 3, event.data));
                break;
        }
    }

    public final void onTick(Timer incoming) {
        // Ignores any timer but the current one. Posting message 17 instead of sending makes the
        // resend happen in handleMessage.
        if (incoming.equals(timer)) {
            if (null != pendingRequest) {
                midlet.sendControllerMessage(new ControllerMessage(this, 17));
            }
        }
    }

    private static HostAddress proxyAddress(String dest, byte protocol) {
        // An empty override falls back to the built-in base. The result is base + dest +
        // "&transport=" + protocol on port 80; for example, protocol 2 appends "&transport=2".
        String proxyAddress = ByteUtil.fetchOverride(new StringBuffer().append("http://relay.example/mobutil?media=proxy&user=").append(ByteUtil.urlEncode(Session.getAccount().username)).toString());
        if (proxyAddress.length() == 0) {
            proxyAddress = "relay.example/wap_proxy/sink?dest=media&ep=";
        }

        proxyAddress = new StringBuffer().append(proxyAddress).append(dest).append("&transport=").append(String.valueOf(protocol)).toString();

        return new HostAddress(proxyAddress, 80);
    }

    private static HostAddress broadcasterAddress() {
        // An empty override falls back to a built-in host:port string that HostAddress parses.
        String streamingAddress = ByteUtil.fetchOverride(new StringBuffer().append("http://relay.example/mobutil?media=broadcaster&user=").append(ByteUtil.urlEncode(Session.getAccount().username)).toString());
        if (streamingAddress.length() == 0) {
            streamingAddress = "relay.example:17000";
        }

        return new HostAddress(streamingAddress);
    }

    private static HostAddress spectatorAddress() {
        // Same pattern as broadcasterAddress; the result becomes the liveLocator that
        // StreamInfo.parseAddress reads back.
        String spectatorAddress = ByteUtil.fetchOverride(new StringBuffer().append("http://relay.example/mobutil?media=spectator&user=").append(ByteUtil.urlEncode(Session.getAccount().username)).toString());
        if (spectatorAddress.length() == 0) {
            spectatorAddress = "relay.example:17001";
        }

        return new HostAddress(spectatorAddress);
    }
}
