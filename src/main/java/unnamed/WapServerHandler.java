/*
 * Server handler that talks over HTTP. Each outgoing packet goes on a new HttpChannel carrying the
 * session cookie of the channel opened in connect. sendWithTimeout handles login, session and
 * acknowledgement types itself and starts the background reader once the session opens. For
 * request-response types it waits on the call object until the call is completed or the timeout
 * passes. Other types go to the parent class.
 */
package unnamed;

import java.util.Calendar;

public final class WapServerHandler extends StreamConnection
{
	public WapServerHandler(final unnamed.EventListener eh)
	{
		super(eh);
	}


	public final boolean connect(final HostAddress address, final byte type)
	{
		// Any earlier session is ended first, including its exit request.
		disconnect();

		connection = new HttpChannel();
		serverAddress = address;

		// The type argument is ignored here; this handler always opens an HttpChannel.
		if (connection.connect(address))
			this.state = 0;
		else
		{
			disconnect();
			return false;
		}

		return true;
	}

	public final void disconnect()
	{
		if (null != connection)
		{
			// send exit command
			HttpChannel exitChannel = new HttpChannel();
			// Exit is signalled by a separate request that appends action=exit to the host part,
			// reuses the same cookie and carries one zero byte.
			if (exitChannel.openWithCookie(new HostAddress(serverAddress.host + "&action=exit", serverAddress.port), ((HttpChannel)connection).cookie))
			{
				exitChannel.write(new byte[1]);
				exitChannel.close();
			}
		}

		RemoteLogger.log("stopping wap server handler...");
		super.disconnect();
		RemoteLogger.log("stopped wap server handler");
	}

	public final boolean sendRequest(final ServiceMessage call)
	{
		return sendWithTimeout(call, 10 * 1000);
	}

	public final boolean sendWithTimeout(final ServiceMessage call, final int timeout)
	{
		boolean result = false;
		boolean isReqResp = true;

		// Holding lock serialises sends, so other senders block until this call's reply arrives or
		// the timeout passes. The call is registered before it is sent and is removed again below
		// for types that get no reply.
		synchronized (lock)
		{
			// save and then send request
			pendingRequests.put(new Integer(call.type), call);

			switch (call.type)
			{
				case 0:
					{
						// The payload is a Pair of a string and a LoginRecord, and the record is
						// kept in credentials.
						credentials = (LoginRecord)((unnamed.Pair)call.payload).second;
						result = super.send(new unnamed.AuthenticationRequest(orig, ((LoginRecord)((unnamed.Pair)call.payload).second), (String)((unnamed.Pair)call.payload).first));
						if (result)
						{
							RemoteLogger.log("sent auth req");
							(new Thread(this)).start();
						}
					}
					break;

				case 4:
					isReqResp = false;
					result = send(new unnamed.AddressInfoResp(orig, localAddress, (StreamSettings)call.payload));
					break;

				case 6:
					{
						isReqResp = false;
						final AuthInfo sAuth = (AuthInfo)call.payload;
						result = super.send(new unnamed.SessionMessage(orig, 65535, sAuth.key, sAuth.name, sAuth.audioEnabled));
						// The reader starts only from state 0. Moving to state 2 keeps a later
						// session message from starting a second thread.
						if (result)
						{
							// start reading in background
							if (0 == state)
							{
								state = 2;
								(new Thread(this)).start();
							}
						}
					}
					break;

				case 7:
					{
						isReqResp = false;
						result = send(new unnamed.FrameAck(orig));
					}
					break;

				case 14:
					// the broadcaster's first session request opens the session, as the logon does
					if (0 == state)
					{
						isReqResp = false;
						final SessionRequest sReq = (SessionRequest)call.payload;
						result = super.send(new unnamed.CamAuthReq(orig, sReq.key, sReq.name, sReq.endpoint));
						if (result)
						{
							state = 2;
							(new Thread(this)).start();
						}
						break;
					}
					// later ones go on as the frames do

				default:
					// forward
					return super.sendWithTimeout(call, timeout);
			}

			// do not await all replies
			if (!isReqResp)
				pendingRequests.remove(new Integer(call.type));

			if (result && isReqResp)
			{
				result = false;
				synchronized (call)
				{
					try
					{
						final long millisecond1 = Calendar.getInstance().getTime().getTime();
						// Checking completed before waiting covers a reply that arrived earlier.
						// wait(timeout) returns either on notify or when the time runs out.
						if (!call.completed)
							call.wait(timeout);

						// receiving side changes wwo attribute of the call -> this way ensure success
						final long millisecond2 = Calendar.getInstance().getTime().getTime();
						// Success depends only on completed; the elapsed time is used only in the
						// log line.
						result = call.completed || ((millisecond2 - millisecond1) < timeout && call.completed);
						if (result)
							RemoteLogger.log("received resp to [" + call.payload.toString() + "] within " + String.valueOf(millisecond2 - millisecond1) + " ms");
						else
							RemoteLogger.log("failed to receive resp to [" + call.payload.toString() + "] within " + String.valueOf(millisecond2 - millisecond1) + " ms");
					}
					catch (Exception e)
					{
					}
				}
			}
		}

		return result;
	}

	public final synchronized boolean send(final Packet call)
	{
		try
		{
			// State 3 refuses every send, and all other states send.
			switch (state)
			{
				case 3:
					return false;

				default:
					{
						final byte[] encoded = call.serialize();

						// packet length prefix
						final byte[] prefix = Util.intToBytes(encoded.length);
						final byte[] packet = new byte[4 + encoded.length];
						System.arraycopy(prefix, 0, packet, 0, 4);

						// fill the rest bytes with encoded array
						System.arraycopy(encoded, 0, packet, 4, encoded.length);

						// send out packet
						HttpChannel sendChannel = new HttpChannel();
						// A fresh channel is opened for each packet, reusing the cookie of the
						// channel opened in connect.
						if (sendChannel.openWithCookie(serverAddress, ((HttpChannel)connection).cookie))
						{
							final boolean written = sendChannel.write(packet);
							sendChannel.close();
							if (!written)
								return false;
						}
						else
							return false;
					}
					break;
			}
		}
		catch (Exception e)
		{
		    return false;
		}

		 return true;
	}
}
