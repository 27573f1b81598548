/*
 * Abstract channel that subclasses implement to connect to a host, exchange raw bytes and close,
 * and toString names the concrete class.
 */
package unnamed;

/**
 * Client-server communication channel.
 */
public abstract class Transport
{
	public abstract boolean connect (HostAddress addr);
	public abstract void close();
	public abstract boolean isConnected();
	public abstract int read (byte[] b);
	public abstract boolean write (byte[] b);
	public abstract HostAddress getAddress();
	public String toString() { return this.getClass().getName(); }
}
