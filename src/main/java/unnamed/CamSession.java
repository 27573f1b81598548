/*
 * Shows a camera's live stream on a canvas. Encoded frames arrive through enqueueFrame, a worker
 * thread started by startRendering decodes and scales them in run, and paint centers the latest
 * frame with status icons, an optional slider panel and overlay text. The worker drains a Vector
 * queue: exit, blink-tick and camera-status entries are inserted at the head so they overtake
 * pending frames, while frames are appended. Keys and commands do not edit camInfo; they send
 * IndexedValue events to the handler, and the worker copies a new CamInfo in when an
 * updateCamStatus entry is processed. The frame and blink icon are guarded by this, the logo by
 * camInfo and the queue by itself.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CamSession extends Canvas implements TickListener, CommandListener, Runnable {
	public CamInfo camInfo = null;
	public int width = 0;
	public int height = 0;
	public Image frame = null;
	public String overlayText = "";
	/**
	 * Starts from the saved profile. The constructor stamps the camera key on it, and
	 * applySettings then replaces it with a new StreamSettings built from it.
	 */
	public StreamSettings settings = LiveStreamSettings.loadProfile();
	public long bytesReceived = 0;
	public TickTask ticker = null;
	public EventHandler handler = null;
	public boolean settingsVisible = false;
	public Thread worker = null;
	/**
	 * Shared between the worker and the threads that enqueue, and used as their lock;
	 * startRendering swaps in a new Vector only after the previous worker has been joined.
	 */
	public Vector queue = new Vector();
	/**
	 * Time of the last recording-icon toggle, which the worker uses to keep blinks more than 500
	 * ms apart.
	 */
	public long lastBlinkTime = System.currentTimeMillis();
	public Image blinkIcon = null;
	public Image accessIcon = null;
	public Image audioIcon = null;
	public Displayable returnScreen = null;
	public long frameTimestamp = 0;

	public final static Command backCommand = new Command("Back", Command.BACK, 2);
	public final static Command showSettingsCommand = new Command("Show settings", Command.ITEM, 2);
	public final static Command hideSettingsCommand = new Command("Hide settings", Command.BACK, 1);
	public final static Command startCaptureCommand = new Command("Start capture", Command.ITEM, 3);
	public final static Command stopCaptureCommand = new Command("Stop capture", Command.ITEM, 3);
	public final static Command enableAudioCommand = new Command("Enable audio", Command.ITEM, 3);
	public final static Command disableAudioCommand = new Command("Disable audio", Command.ITEM, 3);
	public final static Command setPublicCommand = new Command("Set public", Command.ITEM, 3);
	public final static Command setPrivateCommand = new Command("Set private", Command.ITEM, 3);
	public final static Command enableMotionCommand = new Command("Enable motion detection", Command.ITEM, 3);
	public final static Command disableMotionCommand = new Command("Disable motion detection", Command.ITEM, 3);

	/**
	 * Index 0 shows the bitrate, 1 the frame rate and 2 the volume; keyReleased and moveSelection
	 * rely on this order, and moveSelection leaves exactly one slider selected.
	 */
	public Slider[] sliders = new Slider[3];

	/**
	 * The payload is the TimedData for a render entry and the new CamInfo for a status entry; exit
	 * and blink entries carry none.
	 */
	private final class QueueEntry {
		public static final int TYPE_EXIT = -1;
		public static final int TYPE_RENDER = 0;
		public static final int TYPE_UPDATE_CAM_STATUS = 1;
		public static final int TYPE_REC_ICON = 2;

		public int type = -1;
		public Object payload = null;

		/**
		 * Creates entry with the given type
		 */
		QueueEntry(int type) {
			this.type = type;
		}

		/**
		 * Creates entry with the given type and payload
		 */
		QueueEntry(int type, Object payload) {
			this.type = type;
			this.payload = payload;
		}

		public final String toString() {
			if (null == this.payload) return "" + this.type;
			else return this.type + ": " + this.payload.toString();
		}
	}

	/**
	 * One labeled row of the settings panel: value is a percentage that draw turns into a dotted
	 * bar, and selected brightens the row.
	 */
	private final class Slider {
		public int value = 0;
		private String label = "";
		public boolean selected = false;

		/**
		 * Creates labeled slider
		 */
		Slider(String label, boolean selected) {
			this.label = label;
			this.selected = selected;
		}

		private Font labelFont() {
			return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		}

		/**
		 * Text height plus 10 pixels of padding; paint sizes the panel and spaces the rows with
		 * this value.
		 */
		public final int rowHeight() {
			return labelFont().getHeight() + 10;
		}

		/**
		 * The bar steps across controlWidth pixels and paints green where the position, as a
		 * percentage of the canvas width, is below value. For width 240 the step is 2 pixels, and
		 * with value 50 the dot at i = 118 gives 49 and is green, while i = 120 gives 50 and is
		 * not.
		 */
		public final void draw(Graphics graphics, int offsetX, int offsetY, int controlWidth) {
			//At least one pixel per step, so narrow screens do not stall the loop
			int pixelsPerLine = Math.max(1, width / 100);

			if (this.selected) graphics.setColor(255, 255, 255);
			else graphics.setColor(200, 200, 200);

			graphics.setFont(labelFont());
			graphics.drawString(this.label + " [" + (String.valueOf(this.value)) + "%]", 2, offsetY, Graphics.TOP | Graphics.LEFT);
			offsetY += graphics.getFont().getHeight() + 2;

			for (int i = 0; i < controlWidth; i += pixelsPerLine) {
				if (100 * i / width < this.value) {
					if (this.selected) graphics.setColor(0, 255, 0);
					else graphics.setColor(0, 200, 0);
				} else if (100 * i / width >= this.value) {
					if (this.selected) graphics.setColor(255, 255, 255);
					else graphics.setColor(200, 200, 200);
				}
				// A zero-sized drawRect marks a single pixel, so these three calls make a dot
				// three pixels tall centered on offsetY.
				graphics.drawRect(i + offsetX, offsetY - 1, 0, 0);
				graphics.drawRect(i + offsetX, offsetY, 0, 0);
				graphics.drawRect(i + offsetX, offsetY + 1, 0, 0);
			}
		}
	}

	/**
	 * Creates a session view for the given camera.
	 */
	public CamSession(EventHandler handler, CamInfo camInfo, int width, int height, Displayable returnScreen) {
		// The key is stamped on the loaded profile before applySettings builds this.settings from
		// it.
		this.settings.key = camInfo.key;
		this.handler = handler;
		this.camInfo = camInfo;
		this.width = width;
		this.height = height;
		this.returnScreen = returnScreen;
		// The sliders must exist before applySettings and setVolume write their values; smoothness
		// starts selected.
		this.sliders[0] = new Slider("smoothness", true);
		this.sliders[1] = new Slider("framerate", false);
		this.sliders[2] = new Slider("volume", false);

		applySettings(this.settings);
		setVolume(LiveStreamSettings.getVolume());

		this.addCommand(backCommand);
		// setSettingsVisible also runs updateCommands, so the commands exist even before the icons
		// are loaded.
		setSettingsVisible(false);
		setCommandListener(this);

		// These calls read camInfo, so they come after it is stored.
		loadAccessIcon();
		loadAudioIcon();
		fetchLogo();
		updateCommands();
	}

	/**
	 * Sets stream settings
	 */
	public final void dispatchSettings(StreamSettings settings) {
		if (null != this.handler) {
			// Event 0 only proposes the settings; this.settings and the sliders stay as they are
			// until applySettings is called.
			this.handler.handleEvent(new IndexedValue(this, 0, settings));
		}
	}

	/**
	 * The captured flag also picks the Stop/Start capture command and the recording icon. This
	 * sends event 12 with only that flag flipped and leaves camInfo untouched.
	 */
	public void toggleCapture() {
		if (null != this.handler)
			this.handler.handleEvent(new IndexedValue(this, 12, new SessionState(this.camInfo.camId, this.camInfo.key, this.camInfo.getStatusCode(), !this.camInfo.captured, this.camInfo.isPublic, this.camInfo.streamSettings.audioEnabled)));
	}

	/**
	 * Same event as toggleCapture, with only streamSettings.audioEnabled flipped.
	 */
	public final void toggleAudio() {
		if (null != this.handler) {
			this.handler.handleEvent(new IndexedValue(this, 12, new SessionState(this.camInfo.camId, this.camInfo.key, this.camInfo.getStatusCode(), this.camInfo.captured, this.camInfo.isPublic, !this.camInfo.streamSettings.audioEnabled)));
		}
	}

	/**
	 * Sends the same event 12 as toggleCapture with only isPublic flipped, and leaves camInfo
	 * unchanged.
	 */
	public final void togglePublic() {
		if (null != this.handler) {
			this.handler.handleEvent(new IndexedValue(this, 12, new SessionState(this.camInfo.camId, this.camInfo.key, this.camInfo.getStatusCode(), this.camInfo.captured, !this.camInfo.isPublic, this.camInfo.streamSettings.audioEnabled)));
		}
	}

	/**
	 * Motion detection uses event 25: a new StreamSettings2 from streamSettings with motionDetection
	 * flipped, paired with the camera.
	 */
	public final void toggleMotion() {
		if (null != this.handler)
			this.handler.handleEvent(new IndexedValue(this, 25, new Pair(new StreamSettings2(!this.camInfo.streamSettings.motionDetection, this.camInfo.streamSettings.volume, this.camInfo.streamSettings.maxWidth, this.camInfo.streamSettings.audioEnabled, this.camInfo.streamSettings.maxHeight, this.camInfo.key), this.camInfo)));
	}

	/**
	 * Frame rate is shown against a scale of 50, so 25 fps gives 50%; bitrate is shown as its own
	 * value, so 60 gives 60%.
	 */
	public final void applySettings(StreamSettings settings) {
		this.settings = new StreamSettings(settings);
		this.sliders[1].value = (this.settings.frameRate * 100 / 50);
		this.sliders[0].value = (this.settings.bitrate * 100 / 100);
		repaint();
	}

	/**
	 * The volume is stored unchanged as the slider percentage.
	 */
	public final void setVolume(int volume) {
		this.sliders[2].value = volume;
		repaint();
	}

	/**
	 * Paints session content
	 */
	@Override
	public void paint(Graphics graphics) {
		//Clear background
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, width, height);

		// The worker replaces frame and blinkIcon under this lock. Icons and sliders are drawn only
		// once a frame exists, while the overlay text below is always drawn.
		synchronized (this) {
			if (null != frame) {
				//Calculate position to center image
				int x = (frame.getWidth() >= width) ? 0 : (width - frame.getWidth()) / 2;
				int y = (frame.getHeight() >= height) ? 0 : (height - frame.getHeight()) / 2;

				//Draw image
				graphics.drawImage(frame, x, y, Graphics.TOP | Graphics.LEFT);

				//Draw border
				graphics.setColor(120, 120, 120);
				graphics.drawRect(x, y, frame.getWidth() - 1, frame.getHeight() - 1);

				if (null != blinkIcon) graphics.drawImage(blinkIcon, 5, height - blinkIcon.getHeight() - 5, Graphics.TOP | Graphics.LEFT);

				// Icons are laid out right to left from 5 pixels inside the bottom-right corner,
				// and iconsRight tracks the next left edge.
				int iconsRight = width - 5;
				int iconsBottom = height - 5;

				//Draw camera's logo
				synchronized (camInfo) {
					if (null != camInfo.thumbnail) {
						iconsRight -= camInfo.thumbnail.getWidth();
						graphics.drawImage(camInfo.thumbnail, iconsRight, iconsBottom - camInfo.thumbnail.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
						iconsRight -= 5 + camInfo.thumbnail.getWidth();
					}
				}

				if (null != accessIcon) {
					// The first icon placed shifts left by its own width so its right edge sits at
					// width - 5; later icons start from the position the previous step left.
					if (iconsRight == width - 5)
						iconsRight -= accessIcon.getWidth();

					graphics.drawImage(accessIcon, iconsRight, iconsBottom - accessIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
					iconsRight -= 5 + accessIcon.getWidth();
				}

				if (null != audioIcon) {
					if (iconsRight == width - 5)
						iconsRight -= audioIcon.getWidth();

					graphics.drawImage(audioIcon, iconsRight, iconsBottom - audioIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
					iconsRight -= 5 + audioIcon.getWidth();
				}

				//Paint sliders
				if (this.settingsVisible) {
					// The volume row appears only when the audio setting and camera audio are both on;
					// moveSelection uses the same condition.
					boolean volumeVisible = LiveStreamSettings.isAudioEnabled() && camInfo.streamSettings.audioEnabled;
					// The panel is 2 or 3 rows plus 5 pixels per row, aligned to the bottom. With
					// a 24-pixel row and volume visible it is 87 pixels tall and starts at height
					// - 87.
					int sliderAreaHeight = sliders[0].rowHeight() * (volumeVisible ? 3 : 2);
					int sliderAreaStarts = height - (sliderAreaHeight + 5 * (volumeVisible ? 3 : 2));

					//Fill rect with background
					graphics.setColor(80, 80, 80);
					graphics.fillRect(0, sliderAreaStarts, width - 1, height - sliderAreaStarts - 1);

					//Draw border
					graphics.setColor(120, 120, 120);
					graphics.drawRect(0, sliderAreaStarts, width - 1, height - sliderAreaStarts - 1);

					//Draw seekbar
					for (int i = 0; i < this.sliders.length; i++) {
						// Skipping the volume row leaves no gap, because it is the last row.
						if (2 == i && !volumeVisible) continue;
						// Row i starts i * rowHeight + 10 pixels below the panel top.
						this.sliders[i].draw(graphics, 0, sliderAreaStarts + ((0 == i) ? 10 : i * this.sliders[0].rowHeight() + 10), width);
					}
				}
			}
		}

		graphics.setColor(120, 120, 120);
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// Drawn after the lock and outside it, so the text shows even before the first frame
		// arrives.
		graphics.drawString(this.overlayText, 2, 2, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Move selection from one slider to another
	 */
	public final void moveSelection(boolean moveDown) {
		//Get selected index
		int selectedIndex = -1;
		// selectedIndex stays -1 when no slider is selected; moving down then selects the first
		// row and moving up selects the last.
		for (int i = 0; i < this.sliders.length; i++)
			if (sliders[i].selected) {
				selectedIndex = i;
				break;
			}

		int maxIndex = this.sliders.length - 1;
		// When the volume row is hidden the last index is 1, so a selected volume slider moves to
		// row 0 going down or to row 1 going up.
		if (!LiveStreamSettings.isAudioEnabled() || !camInfo.streamSettings.audioEnabled) maxIndex--;

		//Move up or down
		if (moveDown) {
			// Selection wraps: down from the last row goes to 0, and up from 0 goes to the last.
			if (selectedIndex + 1 <= maxIndex) selectedIndex++;
			else selectedIndex = 0;
		} else {
			if (selectedIndex - 1 >= 0) selectedIndex--;
			else selectedIndex = maxIndex;
		}

		//Modify
		for (int i = 0; i < this.sliders.length; i++) this.sliders[i].selected = (i == selectedIndex);

		repaint();
	}

	/**
	 * Invoked when key released
	 */
	@Override
	public void keyReleased(int code) {
		StreamSettings settings = null;
		// Only game actions count, so any key the device maps to UP, DOWN, LEFT, RIGHT or FIRE
		// works; other keys just repaint.
		switch (getGameAction(code)) {
		case Canvas.UP:
			// Arrow keys need canView. While the panel is closed, UP or DOWN opens it instead of
			// moving the selection.
			if (!camInfo.canView) break;
			else if (this.settingsVisible) moveSelection(false);
			else setSettingsVisible(true);

			break;
		case Canvas.LEFT:
			if (!camInfo.canView) break;
			if (!this.settingsVisible) break;
			else if (this.sliders[0].selected) {
				// A bitrate or frame rate change goes into a new StreamSettings that is only
				// dispatched, leaving this.settings to applySettings. Bitrate moves by 10 and
				// frame rate by 5 per press, each 10% of its scale.
				StreamSettings _settings = new StreamSettings(this.settings);
				_settings.setBitrate(_settings.bitrate - 10);
				settings = _settings;
			} else if (this.sliders[1].selected) {
				StreamSettings _settings = new StreamSettings(this.settings);
				_settings.setFrameRate(_settings.frameRate - 5);
				settings = _settings;
			} else if (sliders[2].selected) {
				// Volume is applied locally at once and read back, so the slider shows whatever
				// value LiveStreamSettings kept.
				LiveStreamSettings.setVolume(sliders[2].value - 10);
				sliders[2].value = LiveStreamSettings.getVolume();
			}
			break;
		case Canvas.RIGHT:
			if (!camInfo.canView) break;
			if (!this.settingsVisible) break;
			else if (this.sliders[0].selected) {
				StreamSettings _settings = new StreamSettings(this.settings);
				_settings.setBitrate(_settings.bitrate + 10);
				settings = _settings;
			} else if (this.sliders[1].selected) {
				StreamSettings _settings = new StreamSettings(this.settings);
				_settings.setFrameRate(_settings.frameRate + 5);
				settings = _settings;
			} else if (sliders[2].selected) {
				LiveStreamSettings.setVolume(sliders[2].value + 10);
				sliders[2].value = LiveStreamSettings.getVolume();
			}
			break;
		case Canvas.DOWN:
			if (!camInfo.canView) break;
			if (this.settingsVisible) moveSelection(true);
			else setSettingsVisible(true);

			break;
		case Canvas.FIRE:
			// FIRE needs canCapture and toggles capture even while the panel is open.
			if (!camInfo.canCapture) break;
			toggleCapture();
			break;
		}

		//Notify handler about new settings
		if (null != settings) this.dispatchSettings(settings);
		repaint();
	}

	/**
	 * Frames are appended so they render in arrival order, behind any entries inserted at the
	 * head; notify wakes the worker if it is waiting.
	 */
	public final void enqueueFrame(TimedData timedData) {
		synchronized (queue) {
			queue.addElement(new QueueEntry(QueueEntry.TYPE_RENDER, timedData));
			RemoteLogger.log("RENDERER: added msg [RENDER] to queue, count: " + queue.size());
			try {
				queue.notify();
			} catch (Exception e) {
				RemoteLogger.log("RENDERER: exception on queue pulse after added msg [RENDER]: " + e.getMessage());
			}
		}
	}

	public final void startRendering() {
		// Any running worker and ticker are stopped first, so one worker and one ticker at a time
		// belong to this view.
		stopRendering();

		// The fresh Vector drops any entries left in the old queue.
		queue = new Vector();
		worker = new Thread(this);
		worker.start();

		ticker = new TickTask(this);
		ticker.startPeriodic(0, 500);
	}

	public final void stopRendering() {
		if (null != this.worker) {
			synchronized (queue) {
				// EXIT goes to the head, so the worker stops after its current entry without
				// rendering the queued frames.
				queue.insertElementAt(new QueueEntry(QueueEntry.TYPE_EXIT), 0);
				RemoteLogger.log("RENDERER: added msg [EXIT] to queue, count: " + queue.size());
				try {
					queue.notify();
				} catch (Exception e) {
					RemoteLogger.log("RENDERER: " + e.getMessage());
				}
				RemoteLogger.log("RENDERER: worker stopped");
			}

			try {
				RemoteLogger.log("RENDERER: waiting worker to stop...");
				// Blocks the caller until run returns.
				this.worker.join();
			} catch (Exception e) {
				RemoteLogger.log("RENDERER: " + e.getMessage());
			}
			this.worker = null;
		}

		if (null != ticker) {
			ticker.stop();
			ticker = null;
		}
	}

	public void run() {
		// Only the thread stored in worker processes the queue; a direct call from any other
		// thread returns at once.
		if (!Thread.currentThread().equals(this.worker)) return;
		boolean stop = false;

		while (!stop) {
			synchronized (queue) {
				// Waiting in a loop rechecks the size after every wake-up, and interrupts are
				// swallowed so the worker keeps waiting.
				while (queue.size() == 0) {
					try {
						queue.wait();
					} catch (Exception e) {
					}
				}

				//Get entry from queue and process it
				final QueueEntry entry = (QueueEntry) queue.firstElement();
				queue.removeElementAt(0);
				RemoteLogger.log("RENDERER removed msg [" + entry.type + "] from queue, count: " + queue.size());

				// Each entry is handled while the queue lock is held, so enqueueFrame, onTick,
				// updateCamStatus and stopRendering wait until a frame has been decoded and
				// scaled.
				switch (entry.type) {
				case QueueEntry.TYPE_RENDER:
					renderFrame((TimedData) entry.payload);
					break;
				case QueueEntry.TYPE_REC_ICON:
					final Image recIcon = loadRecIcon();
					if (null != recIcon) {
						// With a 500 ms ticker and this strict check, a tick that arrives 500 ms
						// or less after the last toggle leaves the icon as it is.
						long ticks = System.currentTimeMillis() - lastBlinkTime;
						if (ticks > 500) {
							synchronized (this) {
								blinkIcon = (null == blinkIcon) ? recIcon : null;
							}
							lastBlinkTime = System.currentTimeMillis();
						}
					} else {
						synchronized (this) {
							blinkIcon = null;
						}
					}
					repaint();
					break;
				case QueueEntry.TYPE_UPDATE_CAM_STATUS:
					// The new state is copied into the existing camInfo, so this.camInfo keeps its
					// identity as the object paint locks on; icons and commands are then rebuilt
					// from it.
					overlayText = "";
					final CamInfo camInfo = (CamInfo) entry.payload;
					this.camInfo.copyFrom(camInfo);
					loadAccessIcon();
					loadAudioIcon();
					updateCommands();
					RemoteLogger.log("RENDERER: processed msg [TYPE_UPDATE_CAM_STATUS] to queue, count: " + queue.size());
					break;
				case QueueEntry.TYPE_EXIT:
					// Entries behind EXIT stay in the queue until startRendering replaces it with
					// a new Vector.
					stop = true;
					break;
				}
			}
		}
	}

	public void renderFrame(TimedData timedData) {
		try {
			final byte[] bytes = timedData.data;
			// The timestamp is recorded before decoding, so it advances even for a frame that
			// fails to decode.
			this.frameTimestamp = timedData.timestamp;

			RemoteLogger.log("RENDERER: received image of " + bytes.length + " bytes");

			// Decoding and scaling run under the lock that paint takes, so paint waits until the
			// scaled image replaces frame.
			synchronized (this) {
				//Rescale image
				frame = scaleToFit(Image.createImage(bytes, 0, bytes.length));
			}

			// Counts only the bytes of frames that decoded and scaled; a failure skips this and
			// keeps the previous frame.
			this.bytesReceived += bytes.length;
			this.repaint();
		} catch (Exception exception) {
			RemoteLogger.log("RENDERER: image rescaling failed, " + exception.getMessage());
		}
	}

	public final Image scaleToFit(Image image) {
		//Keep the image unscaled in this mode
		if (camInfo.streamSettings.audioEnabled && LiveStreamSettings.isAudioEnabled() && !LiveStreamSettings.isVideoScaling()) {
			return image;
		}

		// Aspect ratios are compared by cross-multiplying, so no truncation decides the fit. In
		// portrait, a 320x240 image on a 240x320 screen fits the width at 240x180; in landscape an
		// equal ratio fits the height, so 640x480 on 320x240 gives 320x240.
		if (height >= width) {
			//Check ratio
			if (height * image.getWidth() < image.getHeight() * width)
				//Widen scaled image
				return Util.scaleImage(image, (image.getWidth() * height) / image.getHeight(), height);
		} else {
			if (height * image.getWidth() <= image.getHeight() * width)
				//Widen scaled image
				return Util.scaleImage(image, (image.getWidth() * height) / image.getHeight(), height);
		}

		//Heighten scaled image
		return Util.scaleImage(image, width, (image.getHeight() * width) / image.getWidth());
	}

	/**
	 * Invoked when canvas hidden from screen.
	 */
	@Override
	public void hideNotify() {
	}

	/**
	 * The recording icon exists only while the cam is captured.
	 */
	public Image loadRecIcon() {
		if (this.camInfo.captured) {
			return Util.loadImage("rec.png");
		}
		return null;
	}

	public final Image loadAccessIcon() {
		// Reloaded from the image resources on each call, so it matches the current isPublic flag.
		this.accessIcon = (this.camInfo.isPublic ? Util.loadImage("public.png") : Util.loadImage("private.png"));
		return this.accessIcon;
	}

	/**
	 * Fetches the logo once per CamInfo on a background thread. An empty response leaves
	 * thumbnail null and paint skips it; the assignment holds the camInfo lock that paint also
	 * takes.
	 */
	public final void fetchLogo() {
		if (null != this.camInfo.thumbnail) return;

		//Execute action in separate thread
		Thread worker = new Thread() {
			private final CamSession session;

			{
				session = CamSession.this;
			}

			public final void run() {
				// The camera id goes in the query string, and a non-empty response is decoded into
				// the logo.
				final String flag = Util.httpGet("http://media.example/mobutil?flag=" + session.camInfo.camId);
				if (flag.length() > 0) {
					Image logo = Util.decodeImage(flag);
					synchronized (session.camInfo) {
						session.camInfo.thumbnail = logo;
					}
				}
			}
		};
		worker.start();
	}

	/**
	 * The muted icon is shown unless camera audio and the audio setting are both on.
	 */
	public final Image loadAudioIcon() {
		this.audioIcon = (camInfo.streamSettings.audioEnabled && LiveStreamSettings.isAudioEnabled()) ? null : Util.loadImage("audio_off.png");
		return this.audioIcon;
	}

	/**
	 * Invoked when timer event occurs
	 */
	public void onTick(TickTask tick) {
		// Ticks from any ticker but the current one are ignored; blink entries go to the head so
		// the icon keeps time even when frames are queued.
		if (tick.equals(this.ticker)) {
			synchronized (this.queue) {
				queue.insertElementAt(new QueueEntry(QueueEntry.TYPE_REC_ICON), 0);
				try {
					queue.notify();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Invoked when size of screen changed.
	 */
	@Override
	public void sizeChanged(int width, int height) {
		// Only later paints and frames use the new size; the current frame keeps its old scale
		// until the next one is rendered.
		this.width = width;
		this.height = height;
		repaint();
	}

	public void updateCommands() {
		//Remove all commands
		removeCommand(startCaptureCommand);
		removeCommand(stopCaptureCommand);
		removeCommand(showSettingsCommand);
		removeCommand(hideSettingsCommand);
		removeCommand(enableAudioCommand);
		removeCommand(disableAudioCommand);
		removeCommand(setPublicCommand);
		removeCommand(setPrivateCommand);
		removeCommand(enableMotionCommand);
		removeCommand(disableMotionCommand);

		// Each permission adds one command of its pair, picked by the current state; the audio
		// pair also needs the audio setting.
		if (this.camInfo.canView) this.addCommand(this.settingsVisible ? hideSettingsCommand : showSettingsCommand);
		if (this.camInfo.canCapture) this.addCommand(this.camInfo.captured ? stopCaptureCommand : startCaptureCommand);
		if (this.camInfo.canPause && LiveStreamSettings.isAudioEnabled()) this.addCommand(this.camInfo.streamSettings.audioEnabled ? disableAudioCommand : enableAudioCommand);
		if (this.camInfo.canStop) this.addCommand(this.camInfo.isPublic ? setPrivateCommand : setPublicCommand);
		if (this.camInfo.canMonitor) this.addCommand(this.camInfo.streamSettings.motionDetection ? disableMotionCommand : enableMotionCommand);
	}

	/**
	 * Sets visibility for sliders
	 */
	public final void setSettingsVisible(boolean visible) {
		this.settingsVisible = visible;
		repaint();

		//Update commands
		updateCommands();
	}

	/**
	 * Invoked when user selects command
	 */
	public void commandAction(Command command, Displayable displayable) {
		// Event 1 carries the screen to return to, and the handler decides where to go.
		if (command.equals(backCommand)) {
			if (null != this.handler) this.handler.handleEvent(new IndexedValue(this, 1, this.returnScreen));
		} else if (command.equals(showSettingsCommand)) {
			setSettingsVisible(true);
		} else if (command.equals(hideSettingsCommand)) {
			setSettingsVisible(false);
		} else if (command.equals(startCaptureCommand)) {
			// Both commands of a pair call the same toggle; updateCommands decides which label is
			// showing.
			toggleCapture();
		} else if (command.equals(stopCaptureCommand)) {
			toggleCapture();
		} else if (command.equals(enableAudioCommand)) {
			toggleAudio();
		} else if (command.equals(disableAudioCommand)) {
			toggleAudio();
		} else if (command.equals(setPublicCommand)) {
			togglePublic();
		} else if (command.equals(setPrivateCommand)) {
			togglePublic();
		} else if (command.equals(enableMotionCommand)) {
			toggleMotion();
		} else if (command.equals(disableMotionCommand)) {
			toggleMotion();
		}
	}

	/**
	 * Creates queued message with the given status and updates this instance
	 * later
	 */
	public final void updateCamStatus(CamInfo camInfo) {
		synchronized (queue) {
			// Status updates go to the head so they are applied before any queued frames.
			queue.insertElementAt(new QueueEntry(QueueEntry.TYPE_UPDATE_CAM_STATUS, camInfo), 0);
			RemoteLogger.log("RENDERER: added msg [TYPE_UPDATE_CAM_STATUS] to queue, count: " + queue.size());
			try {
				queue.notify();
			} catch (Exception e) {
			}
		}
	}
}
