/*
 * Singleton state that establishes the server connection. On code 0 it retries connectToServer,
 * backing off between attempts, until it succeeds or onStop sets finished. On success it switches
 * to the state carried in the message attachment and resends the message to it. Each attempt looks
 * up the service address over HTTP and tries a direct socket connection after a connectivity
 * check. If that fails and settings allow, it falls back to a WAP proxy handler, and the level
 * that worked is saved in LiveStreamSettings.
 */
package unnamed;

import net.bridalio.mobile.LiveStreamMidlet;

public final class ConnectingState extends unnamed.AppState
{
	public static AppState instance = null;

	private boolean finished = false;


	public final static AppState getInstance()
	{
		if (null == ConnectingState.instance)
			ConnectingState.instance = new ConnectingState();
		return (ConnectingState.instance);
	}


	public final void setMidlet(final LiveStreamMidlet midlet)
	{
		this.midlet = midlet;
		// This flag is reset on each activation because the instance is reused. Without the reset,
		// an earlier onStop would stop the retry loop before it starts.
		this.finished = false;
	}

	public final void onStop()
	{
		this.finished = true;
	}

	public final boolean handleMessage(final unnamed.Outcome m)
	{
		switch (m.code)
		{
		case 0:
			{
				long tries = 0;
				// The loop runs on the caller's thread. finished is also set by onStop, which ends
				// the loop between attempts.
				while (!finished)
				{
					tries++;
					if (connectToServer())
					{
						// send saved message
						midlet.setState(m.attachment);
						midlet.sendControllerMessage(m);
						finished = true;
					}
					else
					{
						// wait a while since since connection failed
						try
						{
							// Backoff is 2 s for attempts 1 to 9, 5 s for 10 to 19, and 30 s after
							// that. For example, the 12th failure waits 5 s.
							if (tries < 10)
								Thread.sleep(2 * 1000);
							else if ( 10 <= tries && tries < 20)
								Thread.sleep(5 * 1000);
							else
								Thread.sleep(30 * 1000);
						}
						catch (Exception ex) { }
					}
				}

				return true;
			}

		default:
		    return super.handleMessage(m);
		}
	}

	private boolean connectToServer()
	{
		boolean result = false;
		SplashScreen sp = midlet.setSplash(null);

		// discover service address
		sp.setMessage("discovering service...");
		String serviceAddress = Util.httpGet("http://service.example/mobutil?presence=ep");
		// An empty reply from the discovery lookup falls back to the built-in address.
		if (serviceAddress.length() == 0)
		{
			serviceAddress = "service.example:15000";
		}

		// disconnecting from previous server
		midlet.disconnect();

		// connect to server -> direct IP connection
		sp.setCommand(LiveStreamMidlet.CMD_CANCEL);
		result = false;
		RemoteLogger.log("connecting directly...");
		sp.setMessage("validating connectivity...");
		// The connectivity check gets a 15 s limit. Only if it passes is a direct handler created
		// and connected at the saved level.
		if ((new ConnectivityValidator()).validate(new SocketTransport(), new HostAddress(serviceAddress), 15 * 1000))
		{
			sp.setMessage("connecting...");
			result = midlet.createServerHandler(false).connect(new HostAddress(serviceAddress), LiveStreamSettings.getLevel());
		}

		if (result)
		{
			RemoteLogger.log("connected directly");
			// Level 0 records that a direct connection worked.
			LiveStreamSettings.setLevel((byte)0);
		}
		else
		{
			// check if it is allowed tried wap proxy
			if (LiveStreamSettings.isWapAllowed())
			{
				RemoteLogger.log("connecting via wap proxy...");
				sp.setMessage("validating connectivity...");
				final HostAddress ep = buildProxyAddress(serviceAddress);
				sp.setMessage("connecting...");
				// The assignment inside the condition makes result carry the proxy outcome back to
				// the caller.
				if (result = midlet.createServerHandler(true).connect(ep, (byte) 2))
				{
					RemoteLogger.log("connected via wap proxy");
					
					// save level
					LiveStreamSettings.setLevel((byte)2);

					// send wap proxy warning if first time
					if (LiveStreamSettings.shouldShowWapWarning())
					{
						midlet.infoAlert(LiveStreamSettings.getWapWarningText(), midlet.getDisplay().getCurrent());

						// sleep some while
						try {  Thread.currentThread().sleep(3000); }
						catch(Exception ex) { }

						// After the alert has been shown once with a 3 s pause, this setting is
						// turned off so it is not shown again.
						LiveStreamSettings.setWapCheckEnabled(false);
					}
				}
			}
		}

		return result;
	}

	private static HostAddress buildProxyAddress(final String serviceAddress)
	{
		final String defaultProxyUrl = "service.example/wap_proxy/sink?dest=presence&ep=";
		String proxyUrl = Util.httpGet("http://service.example/mobutil?presence=proxy");
		if (proxyUrl.length() == 0)
			proxyUrl = defaultProxyUrl;

		// The service address is appended to the proxy URL as the ep parameter, and the port is
		// fixed at 80.
		final String address = proxyUrl + serviceAddress;
		return (new HostAddress(address, 80));
	}
}
