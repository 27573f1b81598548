package unnamed;

import java.io.IOException;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * A basic canvas to which an onscreen viewfinder is rendered.
 * It is also responsible for issuing the capture command.
 */
public final class CameraCanvas
        extends Canvas
        implements CommandListener, Runnable {

    /**
     * The <code>Command</code> used to capture a photo from the camera.
     */
    private Command captureCommand = null;

    /**
     * The <code>Player</code> used to implement the viewfinder.
     */
    private Player player = null;
    /**
     * The <code>VideoControl</code> used to display the viewfinder and capture
     * snapshots.
     */
    private VideoControl videoControl = null;

    /**
     * The flag indicating if the viewfinder has been started.
     */
    private boolean started = false;
    /**
     * The title for any error message to be displayed when the application
     * cannot access the camera.
     */
    private String errorTitle = null;
    /**
     * The text message to be displayed when an error occurs while working with
     * the camera.
     */
    private String errorMessage = null;

    public int displayX = 0;  // actual video display placement size and position
    public int displayY = 0;

    public int canvasWidth = 0;
    public int canvasHeight = 0;

    public CameraEventListener listener = null;
    /**
     * Set once fitVideoToCanvas has applied a size, so scaling runs only once.
     */
    public boolean sized = false;
    private Thread thread = null;

    public final static Command backCommand = new Command( "Back", Command.BACK, 1 );

    /**
     * Construct the <code>CameraCanvas</code> object. This creates the player
     * and related UI elements, including the Back command.
     */
    public CameraCanvas( final CameraEventListener listener, int width, int height ) {
        this.listener = listener; 
        // Add the Back command and set up this class to be its
        // CommandListener.
        addCommand( this.backCommand );
        setCommandListener( this );
        try {
            // Any failure below leaves player and videoControl null. That turns startPreview,
            // stopPreview and capturePhoto into no-ops and makes paint show the error.
            player = Manager.createPlayer( "capture://video" );
            player.realize();
            // Grab the video control and set it to the current display.
            videoControl = (VideoControl) player.getControl( "VideoControl" );
            if ( videoControl == null ) {
                releasePlayer();
                errorTitle = "Unsupported:";
                errorMessage = "Can't get video control";
            } else {
                // Direct video must be set up before the size and location calls.
                videoControl.initDisplayMode( VideoControl.USE_DIRECT_VIDEO, this );
                // The canvas size is stored here, but scaling waits for the first paint through
                // fitVideoToCanvas.
                this.canvasWidth = width;
                this.canvasHeight = height;
                videoControl.setDisplayLocation( this.displayX, this.displayY );
                // Add a Capture command.
                captureCommand = new Command( "Capture", Command.SCREEN, 1 );
                addCommand( captureCommand );
            }
        } catch ( IOException e ) {
            releasePlayer();
            errorTitle = "IOException: ";
            errorMessage = e.getMessage();
        } catch ( MediaException e ) {
            releasePlayer();
            errorTitle = "MediaException: ";
            errorMessage = e.getMessage();
        } catch ( SecurityException x ) {
            releasePlayer();
            errorTitle = "SecurityException: ";
            errorMessage = x.getMessage();
        }
        if ( null != this.errorTitle && null != this.errorMessage ) {
            new StringBuffer().append( this.errorTitle )
                .append( this.errorMessage )
                .toString();
        }
    }

    /**
     * Release the player and drop the video control.
     */
    private void releasePlayer() {
        if ( player != null ) {
            player.close();
            player = null;
        }
        videoControl = null;
    }

    /**
     * Scale the video to fit the canvas keeping its aspect ratio and center it.
     * Done only once.
     */
    private void fitVideoToCanvas() {
        // Locks on this canvas so the one-time sizing is not applied twice.
        synchronized( this ) {
            if ( null != this.videoControl && !this.sized ) {
                int dx = 0;
                int dy = 0;
                // The ratio tests cross-multiply, so no truncation decides the fit. The source
                // width and height must be nonzero, or the division throws outside the try below.
                if( this.canvasHeight >= this.canvasWidth ) {
                    if( this.canvasHeight * this.videoControl.getSourceWidth() < this.videoControl.getSourceHeight() * this.canvasWidth ) {
                        dx = this.videoControl.getSourceWidth() * this.canvasHeight / this.videoControl.getSourceHeight();
                        dy = this.canvasHeight;
                    } else {
                        // Canvas 240x320 with a 160x120 source: 320*160 < 120*240 is false, so dx =
                        // 240 and dy = 120*240/160 = 180.
                        dx = this.canvasWidth;
                        dy = this.videoControl.getSourceHeight() * this.canvasWidth / this.videoControl.getSourceWidth();
                    }
                } else {
                    if( this.canvasHeight * this.videoControl.getSourceWidth() <= this.videoControl.getSourceHeight() * this.canvasWidth ) {
                        dx = this.videoControl.getSourceWidth() * this.canvasHeight / this.videoControl.getSourceHeight();
                        dy = this.canvasHeight;
                    } else {
                        dx = this.canvasWidth;
                        dy = this.videoControl.getSourceHeight() * this.canvasWidth / this.videoControl.getSourceWidth();
                    }
                }
                if( dx >= this.canvasWidth ) this.displayX = 0; else this.displayX = ( this.canvasWidth - dx ) / 2;
                // Centers the picture; continuing the example, displayX = 0 and displayY =
                // (320-180)/2 = 70.
                if( dy >= this.canvasHeight ) this.displayY = 0; else this.displayY = ( this.canvasHeight - dy ) / 2;
                try {
                    this.videoControl.setDisplaySize( dx, dy );
                    this.videoControl.setDisplayLocation( this.displayX, this.displayY );
                    // sized is set only when both calls succeed, so a failure retries on the next
                    // paint.
                    this.sized = true;
                } catch( Exception e ) {
                }
            }
        }
    }

    /**
     * Paint this Canvas. This clears the background of the Canvas and displays
     * a message if the camera could not be accessed.
     *
     * @param g the <code>Graphics</code> object used for rendering
     */
    public final void paint( Graphics g ) {
        fitVideoToCanvas();
        // clear the Canvas first
        g.setColor( 0x00000000 );
        g.fillRect( 0, 0, getWidth(), getHeight());
        // draw border
        g.setColor( 120, 120, 120 );
        // The border frames the centred video.
        g.drawRect( this.displayX, this.displayY, this.canvasWidth - 2 * this.displayX - 1, this.canvasHeight - 2 * this.displayY - 1 );
        // If we couldn't access the camera, draw the accumulated error message
        if ( errorTitle != null ) {
            g.setColor( 0x00ffffff );
            g.drawString( errorTitle, 1, 1, Graphics.TOP | Graphics.LEFT );
            if ( errorMessage != null )
                g.drawString( errorMessage, 1, 1 + g.getFont().getHeight(),
                        Graphics.TOP | Graphics.LEFT );
        }
    }

    /**
     * Start the viewfinder, by asking the player to "start" and showing the
     * video in the VideoControl.
     */
    public final void startPreview() {
        if ( player != null ) {
            if ( !started ) {
                try {
                    player.start();
                    videoControl.setVisible( true );
                } catch ( MediaException e ) {
                    errorTitle = "Mediaexception:";
                    errorMessage = e.getMessage();
                } catch ( SecurityException x ) {
                    errorTitle = "SecurityException";
                    errorMessage = x.getMessage();
                }
                // started becomes true even when start throws, so later calls do not retry.
                started = true; // Ensure we set this so we can prevent more than
                // one running player
                this.thread = new Thread( this );
                this.thread.start(); 
            }
        }
    }
    
    public final void stopPreview() {
        if ( player != null ) {
            if ( started ) {
                try {
                    videoControl.setVisible( false );
                    player.stop();
                    player.close();
                    // A closed player cannot restart; nulling it makes later startPreview calls do
                    // nothing, and without the video control the polling thread ends.
                    player = null;
                    videoControl = null;
                } catch ( MediaException e ) {
                    errorTitle = "MediaException:";
                    errorMessage = e.getMessage();
                }
                started = false;
            }
        }
    }

    /**
     * Process a command action; Back is passed on to the listener.
     *
     * @param c the <code>Command</code> that was selected
     * @param d the <code>Displayable</code> on which the command was selected
     */
    public final void commandAction( final Command c, final Displayable d ) {
        // Back is forwarded to the listener as code 22; Capture takes a photo, as FIRE does.
        if ( c.equals( this.backCommand )) {
            if( null != this.listener )
                this.listener.handleEvent( new UiEvent( this, 22 ));
        } else if ( c.equals( this.captureCommand )) {
            capturePhoto();
        }
    }

    /**
     * Process user input, electing what to do based on what key was pressed.
     * This is used as an alternative to directly processing commands.
     *
     * @param keyCode the integer code corresponding to the user input device key
     * that was used.
     */
    public final void keyPressed( int keyCode ) {
        int action = getGameAction( keyCode );
        switch ( action ) {
            // FIRE is the game action that getGameAction maps from the device's key.
            case FIRE:
                capturePhoto();
                break;
        }
    }

    /*
     * Capture a JPEG snapshot from the VideoControl and pass it to the listener.
     */
    private void capturePhoto() {
        if ( player != null ) {
            try {
                // The JPEG bytes go to the listener as code 23 in a TimedData with byte 1 and
                // the current time in milliseconds.
                byte[] raw = videoControl.getSnapshot( "encoding=jpeg" );
                if( null != this.listener )
                    this.listener.handleEvent( new UiEvent( this, 23, new TimedData( raw, (byte) 1, Calendar.getInstance().getTime().getTime())));
            } catch ( MediaException e ) {
                errorTitle = "MediaException:";
                errorMessage = e.getMessage();
            } catch ( Exception e ) {
                errorTitle = "IOException:";
                errorMessage = e.getMessage();
            }
        }
    }

    // Idles while the video control exists, then clears the thread reference.
    public final void run() {
        final Thread ct = Thread.currentThread();
        // Only the thread created by startPreview runs the loop; a run() call from any other
        // thread returns at once.
        if( ct.equals( this.thread )) {
            // Polls every 5 seconds and ends only after releasePlayer clears videoControl.
            while( null != this.videoControl ) {
                try {
                    Thread.sleep( 5000 );
                } catch( Exception e ) {}
            }
            this.thread = null;
        }
    }

}
