/*
 * Full-screen canvas that shows a motion alert: paint draws the title, the cam name and the
 * picture within the size held in width and height, which the constructor sets and sizeChanged
 * updates. Both the Dismiss command and a released FIRE key go through dispatch, so the listener
 * gets the same event 24 either way.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.bridalio.mobile.LiveStreamMidlet;

/**
 * Motion alert: the picture the cam took and the cam's name. Dismiss and FIRE raise 24, and the
 * listener then shows nextDisplay.
 */
public final class MotionAlertCanvas extends Canvas
        implements CommandListener {

    private LiveStreamMidlet midlet = null;
    private EventHandler listener = null;
    private int width = 0;
    private int height = 0;
    private CamInfo cam = null;
    private Image image = null;
    /**
     * Set from the constructor's parent argument; it is public and is not read anywhere in this
     * class.
     */
    public Displayable nextDisplay = null;
    private static final Command dismissCommand = new Command("Dismiss", Command.OK, 1);

    public MotionAlertCanvas(LiveStreamMidlet midlet, int width, int height, EventHandler s,
            CamInfo cam, Image image, Displayable parent) {
        super();

        this.listener = s;
        this.addCommand(dismissCommand);
        this.setCommandListener(this);

        this.midlet = midlet;
        this.width = width;
        this.height = height;
        this.cam = cam;
        this.image = image;
        this.nextDisplay = parent;
    }

    public final void commandAction(Command c, Displayable d) {
        // Only the Dismiss command on this canvas raises the event; other commands and other
        // displayables are ignored.
        if (this.equals(d) && c.equals(dismissCommand))
            this.dispatch(new IndexedValue(this, 24));
    }

    /**
     * Forwards the event to the listener.
     */
    private void dispatch(IndexedValue event) {
        if (null != this.listener) this.listener.handleEvent(event);
    }

    public final void keyReleased(int keyCode) {
        if (Canvas.FIRE == this.getGameAction(keyCode))
            this.dispatch(new IndexedValue(this, 24));
    }

    /**
     * Renders the title and the cam name on top, and the picture centred below them.
     */
    public final void paint(Graphics g) {
        // Background and text take the Display's theme colours rather than fixed values.
        g.setColor(this.midlet.getDisplay().getColor(Display.COLOR_BACKGROUND));
        g.fillRect(0, 0, this.width, this.height);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(this.midlet.getDisplay().getColor(Display.COLOR_FOREGROUND));
        g.drawString("Motion detected", this.width / 2, 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString(this.cam.getDisplayName(), this.width / 2, 4 + font.getHeight(), Graphics.TOP | Graphics.HCENTER);
        // A picture that failed to decode is left out.
        if (null != this.image) {
            // The picture area starts below both text lines and their gaps; with a 12-pixel font
            // and a height of 320, top is 30 and the picture is centred at y = 30 + 290 / 2 = 175.
            int top = 6 + 2 * font.getHeight();
            g.drawImage(this.image, this.width / 2, top + (this.height - top) / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Keeps the new size for later paints and redraws at once.
     */
    public final void sizeChanged(int w, int h) {
        this.width = w;
        this.height = h;
        this.repaint();
    }
}
