package unnamed;

import java.util.Vector;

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
 * About screen: application info, user, website, logo and copyright.
 *
 */
public final class AboutCanvas extends Canvas
        implements CommandListener {

    private LiveStreamMidlet midlet = null;
    private EventHandler listener = null;
    private int width = 0;
    private int height = 0;
    /**
     * Row order matters: paint draws every row except the last as a key/value pair, and it draws
     * the last row only by its second value, after the logo.
     */
    private Vector infoRows = new Vector();
    private String websiteUrl = "vendor-site.example";
    /**
     * paint reads this image's width and height for its layout, so the image is loaded once when
     * the canvas is created.
     */
    private Image logo = Util.loadImage("broadcaster32x29.png");
    private static final Command backCommand = new Command("Back", Command.BACK, 1),
            webCommand = new Command("Web", Command.OK, 1);


    /**
     * Gets some references for operation and fills the info rows.
     */
    public AboutCanvas(EventHandler s, int width, int height, LiveStreamMidlet midlet) {
        super();

        // get the listener
        this.listener = s;
        // install commands
        this.addCommand(this.backCommand);
        this.addCommand(this.webCommand);
        this.setCommandListener(this);

        this.midlet = midlet;
        this.width = width;
        this.height = height;

        // fill rows
        this.infoRows.addElement(new Pair("product", this.midlet.getAppProperty("MIDlet-Name")));
        this.infoRows.addElement(new Pair("version", this.midlet.getAppProperty("MIDlet-Version")));
        this.infoRows.addElement(new Pair("user", Util.fromWire(LiveStreamSettings.loadLogin().user)));
        this.infoRows.addElement(new Pair("vendor", this.midlet.getAppProperty("MIDlet-Vendor")));
        this.infoRows.addElement(new Pair("website", this.websiteUrl));
        this.infoRows.addElement(new Pair("", "copyright (c) 2007 - 2009"));
    }

    /**
     * On "Back" it just forwards the message to the main dispatcher, the "Web" command
     * forwards an event carrying the website URL.
     */
    public final void commandAction(Command c, Displayable d) {
        // Only commands raised on this canvas are handled; commands for any other displayable are
        // ignored.
        if (this.equals(d)) {
            if (c.equals(this.backCommand))
                this.dispatch(new IndexedValue(this, 6));
            if (c.equals(this.webCommand))
                this.dispatch(new IndexedValue(this, 31, "http://" + this.websiteUrl));
        }
    }

    /**
     * Forwards the event to the listener.
     */
    private void dispatch(IndexedValue event) {
        // With no listener set, events are dropped without an error.
        if (null != this.listener) this.listener.handleEvent(event);
    }

    /**
     * Catches "back" events.
     */
    public final void keyReleased(int keyCode) {
        // Each of the five game actions closes the screen in the same way as Back; all other keys
        // do nothing.
        switch (this.getGameAction(keyCode)) {
            case Canvas.UP:
            case Canvas.LEFT:
            case Canvas.RIGHT:
            case Canvas.DOWN:
            case Canvas.FIRE:
                this.dispatch(new IndexedValue(this, 6));
                break;
        }
    }

    /**
     * Renders the info rows followed by the logo and the copyright line.
     */
    public final void paint(Graphics g) {
        // paint background
        g.setColor(this.midlet.getDisplay().getColor(Display.COLOR_BACKGROUND));
        g.fillRect(0, 0, this.width, this.height);
        Font key = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Font value = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int fontHeight = key.getHeight();
        // column divider and first row
        int dX = this.width / 2;
        // The 45 covers the fixed gaps added below: 5 px after each of the six rows, 5 px before
        // the logo and 10 px after it. For example, with height 200, font height 12 and a logo 29
        // px high: (200 - 72 - 45 - 29) / 2 = 27 as the first row's top.
        int dY = (this.height - fontHeight * this.infoRows.size() - 45 - this.logo.getHeight()) / 2;
        for (int i = 0; i < this.infoRows.size(); i++) {
            Pair row = (Pair) this.infoRows.elementAt(i);
            // The key is right-aligned to end 2 px left of dX, and the value starts 2 px right of
            // it, which forms two columns.
            if (i + 1 < this.infoRows.size()) {
                g.setColor(this.midlet.getDisplay().getColor(Display.COLOR_FOREGROUND));
                g.setFont(key);
                g.drawString((String) row.first, dX - key.stringWidth((String) row.first) - 2, dY, Graphics.TOP | Graphics.LEFT);
                g.setFont(value);
                g.drawString((String) row.second, dX + 2, dY, Graphics.TOP | Graphics.LEFT);
                dY += fontHeight;
            } else {
                // add a space
                dY += 5;
                // print logo
                g.drawImage(this.logo, dX - this.logo.getWidth() / 2, dY, Graphics.TOP | Graphics.LEFT);
                dY += this.logo.getHeight() + 10;
                // print copyright
                g.setColor(this.midlet.getDisplay().getColor(Display.COLOR_FOREGROUND));
                g.setFont(value);
                // Only the second value of the last row is shown, centred on dX - 2.
                g.drawString((String) row.second, dX - 2 - value.stringWidth((String) row.second) / 2, dY, Graphics.TOP | Graphics.LEFT);
                dY += fontHeight;
            }
            dY += 5;
        }
    }

    /**
     * Stores the new size so the next paint fills the whole area and recomputes the centring.
     */
    public final void sizeChanged(int w, int h) {
        /* update dimensions */
        this.width = w;
        this.height = h;
        this.repaint();
    }
}
