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
 * An implementation of a Canvas that simply manages snapshot grabbing.
 *
 */
public final class VideoCaptureCanvas extends Canvas implements CommandListener, Runnable {
	
	/**
	 * Never assigned in this class, so commandAction matches only snapshotCommand for a snapshot.
	 */
	private Command command = null;
	private Player player = null;

	private VideoControl videoControl = null;
	/**
	 * Set once a start is attempted, even a failed one, so player.start runs at most once per
	 * player.
	 */
	private boolean previewStarted = false;

	private String errorTitle = null;
	private String errorMessage = null;
	
	public int displayX = 0;
	public int displayY = 0;
	public int canvasWidth = 0;
	public int canvasHeight = 0;
	
    public EventHandler listener = null;
    
    /**
     * Becomes true only after setDisplaySize and setDisplayLocation both succeed; until then every
     * paint tries the fit again.
     */
    public boolean displaySized = false;

	public static final Command backCommand = new Command("Back", Command.CANCEL, 1);
	public static final Command snapshotCommand = new Command("Snapshot", Command.SCREEN, 1);

	
	/**
	 * Creates instance of the object.
	 */
    public VideoCaptureCanvas(final EventHandler listener, final int w, final int h) {
    	
    	// keep handler
    	this.listener = listener;

    	// subscribe for commands
    	addCommand(backCommand);
		setCommandListener(this);	
		
		// create a player for the camera capture
        try {
        	// Any failure from here on releases the player and stores a title and message for
        	// paint to show; the snapshot command is then never added.
        	player = Manager.createPlayer("capture://video");
        	player.realize();
    	
        	// Initialize video control
        	this.videoControl = (VideoControl)player.getControl("VideoControl");
            if (videoControl == null) {
                releasePlayer();
                errorTitle = "Unsupported:";
                errorMessage = "Can't get video control";
            } else {
            	// Direct video draws into this canvas; this must come before the size and location
            	// calls.
            	videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
            	// resolution
            	int dw = videoControl.getSourceWidth();
            	int dh = videoControl.getSourceHeight();
            	RemoteLogger.log("canvas XY: " + w + "/" + h);
            	RemoteLogger.log("display XY: " + dw + "/" + dh);
                // The size comes from the caller, not getWidth/getHeight; fitVideoToCanvas scales
                // to these values.
                canvasWidth = w;
                canvasHeight = h;
            	// Both offsets are still 0 here; the centred location is set on the first
            	// successful paint.
            	videoControl.setDisplayLocation(displayX, displayY);
            	addCommand(snapshotCommand);
            }
        } catch (IOException e) {
            releasePlayer();
            errorTitle = "IO Exception: ";
            errorMessage = e.getMessage();
        } catch (MediaException e) {
            releasePlayer();
            errorTitle = "Media Exception: ";
            errorMessage = e.getMessage();
        } catch (java.lang.SecurityException e) {
            releasePlayer();
            errorTitle = "Security Exception: ";
            errorMessage = e.getMessage();
        }
        // if there's an error message, log it
        if (null != errorTitle && null != errorMessage) {
        	RemoteLogger.log(errorTitle + errorMessage);
        }
    }
    
    /**
     * Releases a player.
     */
    private void releasePlayer() {
        // Can be called repeatedly: a null player is skipped, and videoControl is cleared either
        // way, so later code sees no control.
        if (player != null) {
            player.close();
            player = null;
        }
        this.videoControl = null;
    }
	
	/**
	 * Sets video display size so that it fits on the canvas
	 */
	private void fitVideoToCanvas() {

    	// Locked so two paints cannot size the display at the same time.
    	synchronized (this) {

        	if (null != videoControl && !displaySized) {
        		int fittedWidth = 0;
        		int fittedHeight = 0;
        		// setup how to scale the video...
        		if (canvasHeight >= this.canvasWidth) {
        			// Needs a non-zero source width and height. The ratios are compared by
        			// cross-multiplying. Example: canvas 240x320 and source 176x144 give
        			// 320*176 > 144*240, so the width is fitted: 240 x (144*240/176 = 196).
        			if (canvasHeight * videoControl.getSourceWidth() < videoControl.getSourceHeight() * this.canvasWidth) {
        				fittedWidth = videoControl.getSourceWidth() * canvasHeight / videoControl.getSourceHeight();
        				fittedHeight = canvasHeight;
        			}
        			else {
        				fittedWidth = this.canvasWidth;
        				fittedHeight = videoControl.getSourceHeight() * this.canvasWidth / videoControl.getSourceWidth();
        			}
        		}
        		else {
        			// Landscape canvas: the same choice, but an equal ratio fits to height.
        			if (canvasHeight * videoControl.getSourceWidth() <= videoControl.getSourceHeight() * this.canvasWidth) {
        				fittedWidth = videoControl.getSourceWidth() * canvasHeight / videoControl.getSourceHeight();
        				fittedHeight = canvasHeight;
        			}
        			else {
        				fittedWidth = this.canvasWidth;
        				fittedHeight = videoControl.getSourceHeight() * this.canvasWidth / videoControl.getSourceWidth();
        			}
        		}
        		
        		// Centres the fitted video, and an oversize side is pinned at 0. For 240x196 on
        		// 240x320: x = 0, y = (320-196)/2 = 62.
        		displayX = (fittedWidth >= this.canvasWidth) ? 0 : (this.canvasWidth - fittedWidth) / 2;
        		displayY = (fittedHeight >= canvasHeight) ? 0 : (canvasHeight - fittedHeight) / 2;
        		try {
            		videoControl.setDisplaySize(fittedWidth, fittedHeight);
                	videoControl.setDisplayLocation(displayX, displayY);
                	displaySized = true;
        		}
        		catch (Exception x) {
        			// displaySized stays false, so the next paint retries.
        			RemoteLogger.log(this.getClass().getName() + ": " + x.getMessage());
        		}
        		
        	}
        	
    	}

	}

	@Override
	public final void run() {
	}


	/**
	 * Paints the object on specified graphics context.
	 * @param g
	 */
	public final void paint(final Graphics g) {

		// set display size to fit the canvas
		fitVideoToCanvas();
		
		// clear screen so video won't jam...
		g.setColor(0x00000000);	
		// Clears the whole canvas, not only the video area, before the outline is drawn.
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(120, 120, 120);
		// The outline frames the centred video.
		g.drawRect(displayX, displayY, this.canvasWidth - 2 * displayX - 1, this.canvasHeight - 2 * displayY - 1);

		// if there's an error message to show, show it
		if (null != errorTitle) {
			g.setColor(0x00FFFFFF);
			g.drawString(errorTitle, 1, 1, Graphics.TOP | Graphics.LEFT);
			// The message, where the error has one, goes one font height below the title.
			if (null != errorMessage)
				g.drawString(errorMessage, 1, 1 + g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}
	
	
	/**
     * Turns the viewfinder on.
     */
	public final void startPreview() {
		// Runs once per player. previewStarted is set even when the start fails, and stopPreview
		// closes the player, so after a stop this does nothing.
		if (player != null && !previewStarted) {
			try {
				// start viewfinder
				player.start();
				videoControl.setVisible(true);
			}
			catch (javax.microedition.media.MediaException x) {
				// Errors are only stored and appear on the next paint.
				errorTitle = "Mediaexception:";
				errorMessage = x.getMessage();		
			}
			catch (java.lang.SecurityException x) {
				errorTitle = "SecurityException";
				errorMessage = x.getMessage();		
			}
			previewStarted = true;
		}
	}
	
	
	/**
	 * Turns the viewfinder off.
	 */
	public final void stopPreview() {
		if (player != null && previewStarted) {
			try {
				// stop viewfinder
				videoControl.setVisible(false);
				// Stop, then close. The player is dropped, so the preview cannot be started again
				// on this canvas.
				player.stop();
				player.close();
				player = null;
			}
			catch (javax.microedition.media.MediaException x) {
				errorTitle = "MediaException:";
				errorMessage = x.getMessage();
			}
			// Reset even when stopping failed.
			previewStarted = false;
		}
	}

	

	@Override
	public final void commandAction(final Command command, final Displayable displayable) {
		
		
		// Back goes to the listener as index 22 with no payload; with no listener it is ignored.
		if (command.equals(backCommand)) {
			if (null != this.listener) {
				// leave the capture screen
				this.listener.handleEvent(new IndexedValue(this, 22));
			}
		}
		else if (command == snapshotCommand || command == this.command) {
			// if the command button was pressed, snapshot
			takeSnapshot();
		}
	}

	/**
	 * Takes a snapshot when the fire key is pressed.
	 */
	public final void keyPressed(final int key) {
		// if this is a game console button, snapshot
		if (getGameAction(key) == FIRE) {
			// The fire key acts like the snapshot command.
			takeSnapshot();
		}
	}
	
	/**
	 * Performs a frame grab
	 */
	private final void takeSnapshot() {

		// No player means construction failed or the preview was stopped; snapshot requests are
		// then ignored.
		if (player == null) return;
		// try to take a snapshot
		try {
			// capture image
			byte snapshot[] = videoControl.getSnapshot(null);
			// getSnapshot(null) asks for the platform's default image encoding.
			RemoteLogger.log("captured size: " + snapshot.length + "B");
			// pass the captured image to the listener
			if (null != listener) {
				// The image is sent as index 23, tagged with byte 1 and the capture time in
				// milliseconds since the epoch.
				listener.handleEvent(new IndexedValue(this, 23, new TimedData(snapshot
																									, (byte) 1
																									, Calendar.getInstance().getTime().getTime()
																									 )
													  ));
			}
		}
		catch (MediaException x) {
			errorTitle = "MediaException:";
			errorMessage = x.getMessage();
		}
		catch (Exception x) {
			// Any other failure, runtime ones included, is stored under this title.
			errorTitle = "IOException:";
			errorMessage = x.getMessage();
		}
	}

}
