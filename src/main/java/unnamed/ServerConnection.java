/*
 * Sends every packet over a new HttpChannel opened with the session cookie of the main channel.
 * connect replaces any earlier session and sets state 0 on success. disconnect first sends a
 * one-byte exit request to the host with "&action=exit" appended. sendWithTimeout stores each
 * request in pendingRequests by type. It builds the matching packet for types 0, 9, 10 and 19,
 * starts the receive thread after a send without a cookie, and then waits on the message for its
 * completed flag.
 */
package unnamed;

import java.util.Calendar;

public final class ServerConnection extends Connection {
	public ServerConnection(EventListener listener) {
		super(listener);
	}

	public final boolean connect(HostAddress endpoint, byte type) {
		// close the previous session
		disconnect();

		// create a new one
		connection = new HttpChannel();
		this.serverAddress = endpoint;

		boolean result = connection.connect(endpoint);

		if (result) {
			state = 0;
			return true;
		}

		disconnect();

		return false;
	}

	public final void disconnect() {
		// tell the server that the session ends
		if (null != connection) {
			HttpChannel exitChannel = new HttpChannel();
			// The exit request reuses the current session cookie so the server can tell which
			// session is ending.
			if (exitChannel.openWithCookie(new HostAddress(serverAddress.host
					+ "&action=exit", serverAddress.port),
					((HttpChannel) connection).cookie)) {
				byte[] array = new byte[1];
				exitChannel.write(array);
				exitChannel.close();
			}
		}
		super.disconnect();
	}

	/**
	 * Sends the request with a timeout of 10 seconds.
	 */
	public final boolean sendRequest(ServiceMessage msg) {
		return sendWithTimeout(msg, 10000);
	}

	/**
	 * Sends the request and, where a response is expected, waits up to
	 * timeout ms for it.
	 *
	 * @return - true if sent and, where awaited, answered.
	 */
	public final boolean sendWithTimeout(ServiceMessage msg, int timeout) {
		synchronized (lock) {
			// Added to the map - If the message requires no response (false) it
			// gets removed from the map below again
			pendingRequests.put(new Integer(msg.type), msg);

			boolean result = false;
			boolean wait = true;

			switch (msg.type) {
			case 0:
				credentials = (LoginRecord) ((Pair) (msg.payload)).second;
				// With no cookie yet, the base send is used and the receiving thread is started.
				// Once a cookie exists, this class's send is used and no new thread is started.
				if (null == ((HttpChannel) connection).cookie) {
					result = super.send(new AuthenticationRequest(orig,
							(LoginRecord) ((Pair) msg.payload).second, (String) ((Pair) msg.payload).first));

					if (result) {
						RemoteLogger.log("sent auth req");

						// start receiving
						new Thread(this).start();
					}
				} else result = send(new AuthenticationRequest(orig, (LoginRecord) ((Pair) msg.payload).second,
						(String) ((Pair) msg.payload).first));
				break;
			case 9:
				result = super.send(new MobileRegistrationReq(orig, (LoginRecord) ((Pair) msg.payload).second,
						(String) ((Pair) msg.payload).first));
				if (result) {
					RemoteLogger.log("sent reg req");

					// start receiving
					new Thread(this).start();
				}
				break;
			case 10: {
				// Type 10 expects no reply, so it is removed from the pending map below and not
				// waited for.
				wait = false;
				result = send(new ServerAddressResp(orig,
						(HostAddress) msg.payload));
				break;
			}
			case 19:
				credentials = (LoginRecord) ((Pair) (msg.payload)).second;
				if (null == ((HttpChannel) connection).cookie) {
					result = super.send(new LoginRequest2((short) orig,
							(Version) ((Pair) msg.payload).first,
							credentials.user));

					if (result) {
						RemoteLogger.log("sent auth req");

						// start receiving
						new Thread(this).start();
					}
				} else result = send(new LoginRequest2((short) orig,
						(Version) ((Pair) msg.payload).first,
						credentials.user));
				break;
			default:
				// forward
				return super.sendWithTimeout(msg, timeout);
			}

			if (wait == false) pendingRequests.remove(new Integer(msg.type));

			if (result && wait) {
				result = false;

				synchronized (msg) {
					try {
						// wait for the response, bounded by the timeout
						long tStart = Calendar.getInstance().getTime().getTime();
						// The wait happens only if the reply has not already arrived. It ends on a
						// notify on msg or after timeout ms.
						if (!msg.completed) msg.wait(timeout);
						long tStop = Calendar.getInstance().getTime().getTime();

						// The result is true exactly when msg.completed is set; the measured time
						// is used only in the log lines.
						result = msg.completed || (tStop - tStart < timeout) && msg.completed;
						if (result)
							RemoteLogger.log("received resp to [" + msg.payload.toString() + "] within "
									+ String.valueOf(tStop - tStart) + " ms");
						else {
							RemoteLogger.log("failed to receive resp to [" + msg.payload.toString() + "] within "
									+ String.valueOf(tStop - tStart) + " ms");
						}
					} catch (Exception ex) {
					}
				}
			}

			return result;
		}
	}

	public final synchronized boolean send(Packet msg) {
		try {
			switch (state) {
			// State 3 refuses to send any packet.
			case 3:
				return false;
			default: {
				byte[] array = msg.serialize();
				// The body is prefixed with its 4-byte length. For example, a 20-byte body becomes
				// a 24-byte packet that starts with intToBytes(20).
				byte[] packet = new byte[4 + array.length];

				System.arraycopy(Util.intToBytes(array.length), 0, packet, 0, 4);
				System.arraycopy(array, 0, packet, 4, array.length);

				HttpChannel requestChannel = new HttpChannel();
				if (requestChannel.openWithCookie(serverAddress, ((HttpChannel) connection).cookie) && requestChannel.write(packet)) {
					RemoteLogger.log("sent  [" + String.valueOf(msg.id) + "]");
					requestChannel.close();
					return true;
				} else {
					RemoteLogger.log("failed to send  [" + String.valueOf(msg.id) + "]");
					requestChannel.close();
				}
			}
			break;
			}
		} catch (Exception e) {
			RemoteLogger.log("failed to send  [" + String.valueOf(msg.id) + "], " + "error: " + e.getMessage());
		}

		return false;
	}


}
