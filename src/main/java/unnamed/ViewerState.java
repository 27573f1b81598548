package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

import net.bridalio.mobile.LiveStreamMidlet;

public class ViewerState extends ConnectedState implements EventListener, EventHandler, TickListener {

    /**
     * Created lazily by getInstance.
     */
    public static AppState inst = null;
    
	// connection
	public StreamConnection conn = null;
	
	// vars
	public CamSession session = null;
	public AudioRenderer audioRenderer = null;
	public ServiceMessage logonRequest = null;
	public TickTask ticker = null;

	public ViewerState() {
	}

	public static AppState getInstance() {
		if (null == inst) {
			inst = new ViewerState();
		}
		return inst;
	}

	public void setMidlet(LiveStreamMidlet midlet) {
		this.midlet = midlet;
	}


	/**
	 * The timer stops first so no resend tick follows. The connection, audio threads and session
	 * are then released before the parent state's cleanup.
	 */
	public void onStop() {
		SplashScreen splash = midlet.setSplash(null);
		splash.setMessage("disconnecting...");
		
		// stop timers
		stopTimer();
		
		// clean any residuals
		logonRequest = null;

		if (null != conn) {
			conn.disconnect();
			conn = null;
		}
		
		if (null != audioRenderer) {
			audioRenderer.stopThreads();
			audioRenderer = null;
		}
		
		if (null != session) {
			session.stopRendering();
			session = null;
		}
		
		// chain
		super.onStop();
		
	}


	public final void startTimer() {
		// start server ticker
		ticker = new TickTask(this);
		// The first tick fires at once, then one every 2 seconds.
		ticker.startPeriodic(0L, 2000L);
	}

	
	public final void stopTimer() {
		// stop timer at disconnect
		if (null != ticker) {
			ticker.stop();
			ticker = null;
		}
	}

	
	/**
	 * Default handler for messages.
	 */
	public boolean handleMessage(final Outcome oe) {
		
		switch (oe.code) {
			
			case 2: {
				// connect to the selected cam
				connect(new CamSession(midlet
												, (CamInfo)oe.detail
												, midlet.getCamList().getWidth()
												, midlet.getCamList().getHeight()
												, midlet.getCamList()), midlet.getCamList(), ConnectedState.getInstance());
			}
			break;
			
			case 3: {
				// return to main menu
				midlet.setState(ConnectedState.getInstance());
			}
			break;
						
			case 6: {
				RemoteLogger.log("GEPPA ViewerState: Received cam status update");
				CamStatusNotification2 update = (CamStatusNotification2)oe.detail;
				// if this is for our cam session...
				if (null != session && Util.sameBytes(session.camInfo.key, update.status.key)) {
					boolean hasError = false;
					if (update.removed) {
						midlet.errorAlert("Cam inaccessible!", midlet.getCamList());
						hasError = true;
					}
					else if (!update.removed && update.status.status != 3) {
						midlet.errorAlert("Cam is offline!", midlet.getCamList());
						hasError = true;
					}
					else {
						session.updateCamStatus(update.status);
						RemoteLogger.log("GEPPA Renderer updated cam status");
					}
					if (hasError) {
						try {
							// Keeps the alert up for 3 seconds before leaving; the calling thread
							// is blocked meanwhile.
							Thread.sleep(3000L);
						}
						catch (Exception x) {}
						midlet.setState(ConnectedState.getInstance());
					}
				}
				// chain to UI state
				super.handleMessage(oe);
			}
			break;
			
			
			case 8: {
				// media failure reported by our connection
				if (oe.value.equals(conn)) {
					// conn is cleared before the state change, so onStop does not disconnect it.
					conn = null;
					midlet.errorAlert("Media inaccessible!", midlet.getCamList());
					try {
						Thread.sleep(3000L);
					}
					catch (Exception x) {}
					midlet.setState(ConnectedState.getInstance());
				}
				else {
					// chain to UI state
					super.handleMessage(oe);
				}
			}
			break;
			

				
			
			// Reply to the logon request: the pending request and its resend timer are cleared
			// whatever the result.
			case 10: {
				// pending request is dismissed
				logonRequest = null;
				// stop timeout timer
				stopTimer();
				Pair logon = (Pair)oe.detail;
				// first holds the success flag; on failure second holds the text shown in the
				// alert.
				if ((Boolean)logon.first) {
					// if the account allows recording and the cam has it enabled, send the stream settings
					if (midlet.getAccountLevel() != 2 && session.camInfo.captured) {
						midlet.sendControllerMessage(new Outcome(this, 4, session.settings));
					}
					// if viewer isn't on top, show the buffering splash
					if (!midlet.getDisplay().getCurrent().equals(session)) {
						midlet.setSplash(LiveStreamMidlet.CMD_LEAVE_CAM).setMessage("buffering...");
					}
					
				}
				else {
					midlet.errorAlert(String.valueOf(logon.second), midlet.getCamList());
					try {
						Thread.sleep(3000L);
					}
					catch (Exception x) {}
					midlet.setState(ConnectedState.getInstance());		
				}
			}
			break;
				
			case 17: {
				// resend cam logon request
				if (null != logonRequest) {
					// Triggered by the ticker every 2 seconds until a logon reply clears
					// logonRequest.
					conn.sendRequest(logonRequest);
				}
			}
			break;
			
			case 5: {
				Result res = (Result)oe.detail;
				StreamSettings settings = (StreamSettings)res.data;
				// The profile is saved and applied even when success is false; the message then
				// shows for 3 seconds.
				LiveStreamSettings.saveProfile(settings);
				session.applySettings(settings);
				if (!res.success) {
					midlet.alert(res.message, session, AlertType.INFO, 3000);
				}
			}
			break;
			
			
			case 4: {
				// send current setup
				if (null != session.camInfo) {
					ServiceMessage sm = new ServiceMessage(4, new Pair(session.camInfo.camId, oe.detail));
					// Sent through the midlet's server handler, not the stream connection.
					midlet.getServerHandler().sendRequest(sm);
				}
			}		
			break;
			
			case 11: {

				// if viewer isn't on top and no alert is shown, put it on
				if (!midlet.getDisplay().getCurrent().equals(session) && !(midlet.getDisplay().getCurrent() instanceof Alert)) {
					midlet.getDisplay().setCurrent(session);
				}
				
				// here we have a chunk of data to render...
				TimedData chunk = (TimedData)oe.detail;
				RemoteLogger.log("ViewerState: Received frame of " + chunk.type + " type, " + "size: " + (null != chunk.data ? chunk.data.length : 0) + " bytes");
				// based on the chunk type
				switch (chunk.type) {
					
					case 3:
					case 4:
						// audio chunk
						if (null == audioRenderer) {
							audioRenderer = new AudioRenderer();
							audioRenderer.startThreads();
						}
						//  enqueue audio chunk
						audioRenderer.enqueue(chunk);
						break;
					
					default:
						// render the captured chunk on session's canvas
						session.renderFrame(chunk);
						break;
				}
				
				// Every chunk received is answered with message 7 while a connection exists.
				if (null != conn) {
					ServiceMessage sig = new ServiceMessage(7); 
					conn.sendRequest(sig);
				}
				
			}
			break;
			
			case 20: {
				Message message = (Message)oe.detail;
				if (message.text.length() > 0) {
					midlet.infoAlert(message.text, session);
				}
			}
			break;
			
			// Consumed with no action, so they never reach the parent state.
			case 38:
			case 45:
			break;
			
			case 41: {
				UserName un = (UserName)oe.detail;
				if (un.name.length() > 0) {
					midlet.errorAlert(un.name, session);
				}
			}
			break;
			
			default:
				// Only unhandled codes return the parent's result; every case above returns true.
				return super.handleMessage(oe);
		}
		return true;
	}

	/**
	 * Connects to a cam session.
	 * @param cs
	 * @param retDisp
	 * @param state
	 */
	public final void connect(final CamSession cs, final Displayable retDisp, final AppState state) {
		// setup splash
		SplashScreen splash = midlet.setSplash(LiveStreamMidlet.CMD_LEAVE_CAM);
		splash.setMessage("connecting...");
		// setup connection
		switch (LiveStreamSettings.getLevel()) {
			
			case 2: {
				// handle connection through the proxy
				conn = new WapServerHandler(this);
				// Level 2 goes through an endpoint built from the channel text; other levels
				// connect to the channel directly. On success the session is opened, the logon
				// request is prepared and the resend timer starts.
				if (!conn.connect(makeEndpoint(cs.camInfo.getChannel().toString(), cs.camInfo.transport), cs.camInfo.transport)) {
					// On failure session stays unchanged and no logon request is prepared.
					midlet.errorAlert("Cannot open connection!", retDisp);
					try {
						Thread.sleep(3000L);
					}
					catch (Exception x) {}
					// return to previous state
					midlet.setState(state);
					return;
				}
			}
			break;
						
			default: {
				// handle connection
				conn = new StreamConnection(this);
				if (!conn.connect(cs.camInfo.getChannel(), cs.camInfo.transport)) {
					midlet.errorAlert("Cannot open connection!", retDisp);
					try {
						Thread.sleep(3000L);
					}
					catch (Exception x) {}
					// return to previous state
					midlet.setState(state);
					return;
				}
			}
			break;
		
		}
		
		// mark active session
		session = cs;
		// try to open the session
		session.startRendering();

		// waiting for caster to send the logon data
		splash.setMessage("acquiring media...");
		
		// prepare logon data for caster
		logonRequest = new ServiceMessage(6
										   , new AuthInfo(
		                                                    session.camInfo.key
		                                                    , session.camInfo.name
		                                                    , LiveStreamSettings.isAudioEnabled()
		                                                   )
		                                   );
		// start timer that resends the logon request
		startTimer();
	}
	
	
	public void handleEvent(QueuedEvent evt) {
		// simple event queue
		switch (evt.kind) {
			// Kind 2 becomes outcome 8. Kind 4 becomes 10 for a Pair or 11 for a TimedData; other
			// payloads are dropped.
			case 2:
				midlet.sendControllerMessage(new Outcome(evt.target, 8));
				break;
			case 4:
				if (evt.payload instanceof Pair) {
					midlet.sendControllerMessage(new Outcome(evt.target, 10, evt.payload));
				}
				else if (evt.payload instanceof TimedData) {
					midlet.sendControllerMessage(new Outcome(evt.target, 11, evt.payload));					
				}
				break;
				
		}
	}
	
	
	public void handleEvent(IndexedValue indexedValue) {
		// simple event queue
		switch (indexedValue.index) {
			// Only indices 0 and 1 are forwarded; others are ignored.
			case 0:
				midlet.sendControllerMessage(new Outcome(this, 4, indexedValue.extra));				
				break;
			case 1:
				midlet.sendControllerMessage(new Outcome(indexedValue.value, 3, indexedValue.extra));				
				break;
				
		}
	}

	
	public void onTick(TickTask task) {
		// Ticks from a replaced or stopped task are ignored.
		if (task.equals(ticker)) {
			if (null != logonRequest) {
				midlet.sendControllerMessage(new Outcome(this, 17));
			}
		}
	}
	

	public static HostAddress makeEndpoint(String channel, byte transport) {
		
		// A built-in template is used when the fetch yields empty text.
		String rqTemplate = Util.httpGet("http://proxy.example/mobutil?media=proxy");
		if (rqTemplate.length() == 0) {
			rqTemplate = "proxy.example/wap_proxy/sink?dest=media&ep=";
		}
		// channel and transport are appended to the end of the template.
		String request = rqTemplate + channel + "&transport=" + String.valueOf(transport);
		// The port is always 80.
		return new HostAddress(request, 80);
	}
	


}
