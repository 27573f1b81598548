/*
 * Shows a server notification as an alert with a Hide command and an optional details command,
 * timed by the notification's duration. commandAction turns these commands into IndexedValue
 * events for the listener. Closing sends index 30 with the notification. Details sends index 31
 * with the URL, then index 30. Either path first stops a ProgressGauge indicator if one is set.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import net.bridalio.mobile.LiveStreamMidlet;

/**
 * Alert to present the user with notification from the server.
 */
public final class NotificationAlert extends Alert implements CommandListener {

    private EventHandler listener = null;

    /** Message to display. */
    private Notification info = null;

    public Displayable returnScreen = null;

    /**
     * One static instance is shared by every alert, and commandAction matches it with equals.
     */
    private static final Command hideCommand =
            new Command("Hide", Command.CANCEL, 2);

    /**
     * Each alert with a details action has its own command, which commandAction compares against.
     */
    private Command detailsCommand = null;

    public NotificationAlert(final EventHandler listener,
            final LiveStreamMidlet midlet, final Notification info,
            final Displayable returnScreen) {
        // This form decodes the notification icon as the image and passes no alert type. The other
        // constructor does the reverse.
        super(info.subject, info.message,
                Util.decodeImage(info.icon), null);
        initialize(listener, midlet, info, returnScreen);
    }

    public NotificationAlert(final EventHandler listener,
            final LiveStreamMidlet midlet, final Notification info,
            final Displayable returnScreen, final AlertType type) {
        super(info.subject, info.message, null, type);
        initialize(listener, midlet, info, returnScreen);
    }

    private void initialize(final EventHandler listener,
            final LiveStreamMidlet midlet, final Notification info,
            final Displayable returnScreen) {
        addCommand(hideCommand);
        // The details command exists only when both the label and the URL are non-empty. Otherwise
        // detailsCommand stays null and never matches.
        if (info.command.length() > 0 &&
                info.url.length() > 0) {
            detailsCommand = new Command(info.command, Command.SCREEN, 1);
            addCommand(detailsCommand);
        }
        // A duration of zero or less keeps the alert up until a command is chosen.
        setTimeout(info.duration > 0 ? info.duration : Alert.FOREVER);
        setCommandListener(this);

        this.listener = listener;
        this.info = info;
        this.returnScreen = returnScreen;
    }

    public final void commandAction(final Command c, final Displayable d) {

        // Commands from any other displayable are ignored.
        if (this.equals(d)) {
            // A timed alert that runs out delivers DISMISS_COMMAND, which closes it as Hide does.
            if (c.equals(hideCommand) || c.equals(Alert.DISMISS_COMMAND)) {
                if (null != getIndicator()) {
                    ((ProgressGauge)getIndicator()).stop();
                }
                sendEvent(new IndexedValue(this, 30, info));
            } else if (c.equals(detailsCommand)) {
                if (null != getIndicator()) {
                    ((ProgressGauge)getIndicator()).stop();
                }
                sendEvent(new IndexedValue(this,
                        31, info.url));
                sendEvent(new IndexedValue(this, 30, info));
            }
        }
    }

    private void sendEvent(final IndexedValue event) {

        // With no listener, events are dropped.
        if (null != listener) {
            listener.handleEvent(event);
        }
    }
}
