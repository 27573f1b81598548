package unnamed;

/**
 * A notification from the server, shown by NotificationAlert. The command, when not empty, opens
 * url; duration is in milliseconds, 0 or less keeps the alert until dismissed.
 */
public final class Notification {
    public String subject = "";
    public String message = "";
    public byte[] icon = null;
    public String command = "";
    public String url = "";
    public int duration = 0;
    public int type = 0;

    public Notification(String subject, String message, byte[] icon, String command, String url, int duration, int type) {
        this.subject = subject;
        this.message = message;
        this.icon = icon;
        this.command = command;
        this.url = url;
        this.duration = duration;
        this.type = type;
    }
}
