/*
 * Holds a host string and a port, using an empty host and port -1 as the unset value. The
 * host:port string constructor falls back to that unset value on any parse error.
 */
package unnamed;

public final class HostAddress
{

	public String host = "";
	public int port = -1;

	public HostAddress()
	{
	}
	
	public HostAddress(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	public HostAddress(byte[] addrBytes, int port)
	{
		this.host = Util.readIpAddress(addrBytes, 0);
		this.port = port;
	}

	public HostAddress(String address)
	{
		try
		{
			this.host = address.substring(0, address.indexOf(":"));
			this.port = Integer.parseInt(address.substring(address.indexOf(":") + 1, address.length()));
		}
		catch(Exception oops)
		{
			this.host = "";
			this.port = -1;
		}
	}
	
	public final String toString()
	{
		return host + ":" + String.valueOf(port);
	}
	
	public final boolean equals(Object o)
	{
		if(!(o instanceof HostAddress) || !(((HostAddress)o).host.equals(this.host) && 
		        ((HostAddress)o).port == this.port))
			return false;
		else
			return true;
	}

	public final byte[] toIpBytes()
	{
		try
		{
			String[] array = Util.split(host, '.');
			
			// The result is null unless the host is four dot-separated numbers. Each number is
			// parsed as a short and then cast to a byte, so only the low byte is kept: 200 becomes
			// -56.
			if(array.length != 4)
				return null;
			else
			{
				byte ret[] = new byte[4];
				
				for(int i=0;i<4;i++)
					ret[i] = (byte)Short.parseShort(array[i]);
				
				return ret;
			}
		}
		catch(Exception oops)
		{
			return null;
		}
	}
	
}
