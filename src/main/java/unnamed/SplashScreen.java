package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Simple screen with logo and application messages.
 *
 */
public final class SplashScreen extends Canvas implements Runnable {

    /**
     * Viewport size.
     */
    private int width = 0,  height = 0;

    /** Animation thread control. */
    private volatile boolean stopped = false;
    /**
     * Incremented every 250 ms by the animation thread. paint shows tick % 4 trailing dots, so the
     * dots cycle through 0, 1, 2 and 3.
     */
    private int tick = 0;

    /** Message to show. */
    private String message = "";

    /** Command shown on the screen. */
    private Command command = null;

    /** Display to inquiry for colors. */
    private Display display = null;

    private volatile Thread animator = null;

    /**
     * Ctor.
     *
     * @param display display to take the colors from
     * @param width view port
     * @param height viewport
     * @param c command to show
     */
    public SplashScreen(final Display display, final int width, final int height,
            final Command c) {
        super();
        setCommand(c);
        this.display = display;
        this.width = width;
        this.height = height;
    }

    /**
     * Animation thread.
     */
    public void run() {

        // The flag is checked only once per 250 ms, so after stop() the thread may repaint one
        // more time before it exits.
        while (!stopped) {
            tick++;
            repaint();

            try {
                Thread.sleep(250);
            } catch (Exception ex) {
            }
        }

        // Clearing the reference lets a later startThread() create a new thread. Until this line
        // runs, startThread() only clears the flag, and the old thread goes on.
        animator = null;
    }

    /**
     * Set progress message.
     *
     * @param newMsg message to show under logo
     */
    public void setMessage(final String newMsg) {
        message = newMsg;
        // Setting a message also starts the animation if no thread is running.
        startThread();
        repaint();
    }

    /**
     * Replace the command shown on the screen.
     *
     * @param newCommand command to add, or null to remove the current one
     */
    public final void setCommand(final Command newCommand) {

        if (null != newCommand) {
            // Passing the command that is already shown returns early and leaves it in place.
            if (newCommand.equals(command)) {
                return;
            }
        }

        if (null != command) {
            removeCommand(command);
            command = null;
        }

        if (null != newCommand) {
            addCommand(newCommand);
            command = newCommand;
        }
    }

    /**
     * Paint intro screen.
     *
     * @param g surface to paint on
     */
    public final void paint(final Graphics g) {
        g.setColor(display.getColor(Display.COLOR_BACKGROUND));
        g.fillRect(0, 0, width, height);
        final Image logo = Util.loadImage("logo.png");

        final int x = (width - logo.getWidth()) / 2;
        // The logo is centred horizontally and sits at one third of the free vertical space. For
        // example, height 208 and a 64-pixel logo give y = 48.
        final int y = (height - logo.getHeight()) / 3;
        g.drawImage(logo, x, y, Graphics.LEFT | Graphics.TOP);

        final StringBuffer msgBuf = new StringBuffer();
        msgBuf.append(message);
        // Trailing dots are stripped so the animated dots replace them. "connecting..." is drawn
        // as "connecting" followed by 0 to 3 dots.
        while (msgBuf.length() > 0 &&
                '.' == msgBuf.charAt(msgBuf.length() - 1)) {
            msgBuf.deleteCharAt(msgBuf.length() - 1);
        }

        for (int i = 0; i < tick % 4; i++) {
            msgBuf.append(".");
        }

        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                Font.SIZE_SMALL);
        // Centring uses the stored message, not the animated text. A message wider than the
        // viewport gives a negative offset, cut evenly: width 176 and text 200 give tx = -12.
        final int tx = (width - font.stringWidth(message)) / 2,
                ty = y + logo.getHeight() + 10;

        g.setFont(font);
        g.setColor(display.getColor(Display.COLOR_FOREGROUND));
        g.drawString(msgBuf.toString(), tx, ty,
                Graphics.LEFT | Graphics.TOP);
    }

    public final void sizeChanged(final int width, final int height) {
        this.width = width;
        this.height = height;
        repaint();
    }

    private void startThread() {
        // A thread still sleeping after a stop sees the cleared flag and goes on.
        stopped = false;
        if (null == animator) {
            animator = new Thread(this);
            animator.start();
        }
    }

    public final void stop() {
        stopped = true;
    }

    /**
     * The animation runs only while the canvas is shown.
     */
    public final void showNotify() {
        startThread();
    }

    public final void hideNotify() {
        stop();
    }
}
