/*
 * Pairs a request type with an optional payload, plus a done flag that only complete sets.
 */
package unnamed;

public final class Request
{

	public int type = -1;
	public Object payload = null;
	public boolean done = false;

	public Request(int type)
	{
		this.type = type;
	}
	
	public Request(int type, Object payload)
	{
		this.type = type;
		this.payload = payload;
	}
	
	public final void complete()
	{
		done = true;
	}
	
}
