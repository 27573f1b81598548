/*
 * Implements the transport over a J2ME socket connection, holding the connection and its input and
 * output streams as shared state. connect first tears down any earlier connection, then opens the
 * socket and both streams. read and write use those streams and report failure as -1 or false
 * instead of throwing. close releases everything and clears the fields, which is what isConnected
 * tests.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Client-server communication channel implementation based on J2ME socket API.
 */
public final class SocketTransport extends Transport
{

    private SocketConnection connection = null;
    private InputStream input = null;
    private OutputStream output = null;
	
	public SocketTransport()
	{
	}
	
	/* (non-Javadoc)
	 * @see unnamed.Transport#connect(unnamed.HostAddress)
	 */
	public boolean connect(HostAddress addr)
	{
		disconnect();
		
		try
		{
			// The third argument asks for timeout exceptions. If opening the socket or either
			// stream fails, the catch closes whatever was already opened.
			connection = (SocketConnection)Connector.open ("socket://" + addr.toString(), Connector.READ_WRITE, true);
			input = connection.openInputStream();
			output = connection.openOutputStream();
			return true;
		}
		catch (Exception e)
		{
			disconnect();
			return false;
		}
	}
	
	private void disconnect() 
	{
		close();
	}
	
	/* (non-Javadoc)
	 * @see unnamed.Transport#close()
	 */
	public void close()
	{
		// Each resource is closed in its own try, so one failure does not stop the others from
		// closing.
		try 
		{	
			if (null != input) 
			{
				input.close();
			}
		} 
		catch (Exception e) 
		{	
		} 
		
		try 
		{	
			if (null != output) 
			{
				output.close();
			}
		} 
		catch (Exception e) 
		{	
		} 
		
		try 
		{	
			if (null != connection) 
			{
				connection.close();
			}
		} 
		catch (Exception e) 
		{	
		} 
		
		connection = null;
		input = null;
		output = null;
	}
	
	/* (non-Javadoc)
	 * @see unnamed.Transport#isConnected()
	 */
	public boolean isConnected()
	{
		return null != connection;
	}

	/* (non-Javadoc)
	 * @see unnamed.Transport#read(byte[])
	 */
	public int read(byte[] buff)
	{
		try 
		{
			if (null == input)
			{
				return -1;
			}

			// This call blocks until data arrives, and -1 here means either end of stream or an
			// error.
			return input.read (buff);
		} 
		catch (Exception e) 
		{
			// failed read from the socket
			return -1;
		}
	}

	/* (non-Javadoc)
	 * @see unnamed.Transport#write(byte[])
	 */
	public boolean write(byte[] buff) 
	{
		try 
		{
			if (null == output)
			{
				return false;
			}

			output.write (buff);
			output.flush();
			return true;
		} 
		catch (Exception e) 
		{
			// failed to write a message
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return getClass().getName();
	}

	/* (non-Javadoc)
	 * @see unnamed.Transport#getAddress()
	 */
	public HostAddress getAddress()
	{
		try 
		{
			if (null != connection)
			{
				return new HostAddress (connection.getAddress(), connection.getPort());
			}
		} 
		catch (Exception e) 
		{
			// failed to determine connection
		}
		// When not connected, or when the lookup fails, an empty host with port -1 is returned
		// instead of null.
		return new HostAddress ("", -1);
	}
}
