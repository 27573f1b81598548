/*
 * UDP transport built on the MIDP datagram API. connect opens a datagram connection to the host
 * and rejects it if its nominal length is below 256 bytes. After that, each read or write moves
 * one datagram of at most that size. close drops the connection, and isConnected only reports
 * whether one is held.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.UDPDatagramConnection;

public final class UdpCommHandler extends Transport
{
	private final static int MAX_UDP_DATAGRAM_SIZE = 256;

	private UDPDatagramConnection connection = null;


	public final boolean connect(HostAddress serverAddress)
	{
		// Any previous connection is closed first, so a reconnect does not leave one open.
		resetConnection();
		try
		{
			final String connectionStr = "datagram://" + serverAddress.toString();

			this.connection = (UDPDatagramConnection)Connector.open(connectionStr);
			// A nominal length under 256 counts as unusable. The thrown exception reaches the
			// catch, which closes the connection and returns false.
			if (connection.getNominalLength() < MAX_UDP_DATAGRAM_SIZE)
				throw new Exception("camapp: buffer too small (" + connection.getNominalLength() + ")");

			try
			{
				RemoteLogger.log("UdpCommHandler.connect() nominal/max/selected buffer length: " + connection.getNominalLength() + "/" + connection.getMaximumLength() + "/" + getNominalDatagramSize());
			}
			catch (Exception e)
			{
			}

			return true;
		}
		catch (Exception e)
		{
			RemoteLogger.log("UdpCommHandler.connect() " + e.getMessage());
			resetConnection();

			return false;
		}
	}

	private void resetConnection()
	{
		close();
	}

	public final void close()
	{
		try
		{
			if (null != connection)
				connection.close();
		}
		catch (Exception e)
		{
			RemoteLogger.log("UdpCommHandler.cleanup() " + e.getMessage());
		}

		this.connection = null;
	}

	public final boolean isConnected()
	{
		return (null != connection);
	}

	public final int read(byte[] buf)
	{
		try
		{
			// A read receives at most min(buffer length, capped nominal size) bytes. For example,
			// a 1024-byte buffer on a connection with nominal length 512 gives 256.
			final int bufSize = Math.min(buf.length, getNominalDatagramSize());
			final Datagram data = connection.newDatagram(bufSize);
			connection.receive(data);
			// Only the received length is copied. Any failure, including having no connection,
			// returns -1.
			System.arraycopy(data.getData(), 0, buf, 0, data.getLength());
			return data.getLength();
		}
		catch (Exception e)
		{
			RemoteLogger.log("UdpCommHandler.readChunk() " + e.getMessage());
			return -1;
		}
	}

	public final boolean write(byte[] ac)
	{
		try
		{
			// The datagram is made on the bytes themselves: writing into an empty one of the same
			// size overflows in MicroEmulator.
			connection.send(connection.newDatagram(ac, ac.length));
			return true;
		}
		catch (Exception e)
		{
			RemoteLogger.log("UdpCommHandler.write() " + e.getMessage());
			return false;
		}
	}

	public final String toString()
	{
		return (getClass().getName());
	}

	public final HostAddress getAddress()
	{
		// Returns an empty host with port -1, so no local address is reported.
		return (new HostAddress("", -1));
	}

	public final int getNominalDatagramSize()
	{
		try
		{
			// The size is capped at 256, and is -1 when there is no connection.
			return (Math.min(MAX_UDP_DATAGRAM_SIZE, connection.getNominalLength()));
		}
		catch (Exception e)
		{
			RemoteLogger.log("UdpCommHandler.getNominalDatagramSize() ### " + e.getMessage());
			return -1;
		}
	}
}
