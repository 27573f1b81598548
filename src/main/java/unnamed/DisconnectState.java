/*
 * Provides a single shared state used after the connection drops. Installing the MIDlet stops the
 * pinger, disconnects and clears the cam list. Message code 0 moves to ConnectingState and passes
 * the same message on. Code 12 shows a login form filled from the stored login. All other codes go
 * to the base handler.
 */
package unnamed;

import net.bridalio.mobile.LiveStreamMidlet;

/**
 * State entered when the connection is dropped.
 */
public final class DisconnectState extends AppState {

    public static AppState instance = null;

    /**
     * Static getter of the singleton.
     */
    public static AppState getInstance() {
        // The instance is created on first use and reused afterwards.
        if (null == instance) instance = new DisconnectState();
        return instance;
    }


    public final void setMidlet(LiveStreamMidlet midlet) {
        this.midlet = midlet;

        this.midlet.stopPinger();
        this.midlet.disconnect();

        this.midlet.getCamList().clearAll();
    }

    public final void onStop() {
    }

    public final boolean handleMessage(Outcome message) {
        switch (message.code) {
            case 0:
                // The state is switched first, and then the same message is sent on through
                // sendControllerMessage.
                this.midlet.setState(ConnectingState.getInstance());
                this.midlet.sendControllerMessage(message);
                break;
            case 12:
                this.midlet.getDisplay().setCurrent(new LoginForm2(this.midlet, LiveStreamSettings.loadLogin()));
                break;

            default:
                return super.handleMessage(message);
        }

        return true;
    }

}
