/*
 * Base for server connections. It picks a transport by type, connects it, and starts this object
 * on a background thread to read packets. Requests are tracked in pendingRequests, keyed by type.
 * A waiter blocks on the request object itself until wakeWaiter notifies it, and subclasses supply
 * sendWithTimeout.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Reads arriving packets in background.
 */
public abstract class ConnectionHandler extends PacketConnectionReader
{
	public int orig = 2;

	public LoginRecord credentials = new LoginRecord();

	public HostAddress serverAddress = null;

	public HostAddress localAddress = null;

	// requests sent to server and awaiting for response
	public Hashtable pendingRequests = new Hashtable();

	// sync all operations within handler
	public Object lock = new Object();


	public ConnectionHandler(final EventListener eh)
	{
		super(eh);
	}


	public boolean connect(final HostAddress address, byte type)
	{
		// Type 0 means socket and type 1 means UDP; any other type returns false at once. A failed
		// UDP attempt loops once more with type 0, while a failed socket attempt ends the loop.
		while (true)
		{
			try
			{
				// Any previous transport is closed first, so a handler holds at most one
				// connection.
				disconnect();
				switch (type)
				{
				case 0:
					connection = new SocketTransport();
					break;

				case 1:
					connection = new UdpCommHandler();
					break;

				default:
					return false;
				}

				serverAddress = address;
				if (connection.connect(address))
				{
					state = 0;

					// read in background
					final Thread readerThread = new Thread(this);
					readerThread.start();

					// success
					return true;
				}
			}
			catch (Exception e)
			{
			}

			// repeat attempt over sockets when udp failed
			if (1 != type)
				break;
			type = 0;
		}

		RemoteLogger.log("cannot open connection to " + address.toString());
		disconnect();
		return false;
	}

	public void disconnect()
	{
		close();
	}

	public static void wakeWaiter(final ServiceMessage call)
	{
		// notify needs the call's monitor. Waiters in sendWithTimeout wait on this same object.
		synchronized (call)
		{
			try
			{
				call.notify();
			}
			catch (Exception e)
			{
			}
		}
	}

	public boolean sendRequest(final ServiceMessage call)
	{
		return sendWithTimeout(call, 5 * 1000);
	}

    public abstract boolean sendWithTimeout(final ServiceMessage call, final int timeout);
}
