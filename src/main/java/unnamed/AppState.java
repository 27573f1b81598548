/*
 * Base for the app states: each holds its midlet, and the fallback handleMessage exits on code -1,
 * returning false, and returns true for other codes.
 */
package unnamed;

import net.bridalio.mobile.LiveStreamMidlet;

public abstract class AppState {
    public LiveStreamMidlet midlet = null;

    public abstract void setMidlet(LiveStreamMidlet aMidlet);

    public abstract void onStop();

    public boolean handleMessage(Outcome message) {
        switch (message.code) {
            case -1:
                midlet.exitMIDlet();
                return false;
            default:
                return true;
        }
    }

    /**
     * Strips the package, e.g. unnamed.ConnectedState becomes ConnectedState.
     */
    public String toString() {
        String className = getClass().getName();

        if (className.lastIndexOf('.') >= 0) {
            className = className.substring(className.lastIndexOf('.') + 1);
        }

        return className;
    }
}
