package unnamed;

/**
 * Value tagged with an integer key, with an optional payload and owner.
 */
public final class TaggedValue
{

	public Object value = null;
	/**
	 * -1 marks a value created without a key.
	 */
	public int key = -1;
	public Object payload = null;
	
	public AppState owner = null;
	
	public TaggedValue (Object obj, int k)
	{
		value = obj;
		key = k;
	}
	
	public TaggedValue (Object obj, int k, Object o)
	{
		value = obj;
		key = k;
		payload = o;
	}
	
	public TaggedValue (Object obj, int k, Object o, AppState owner_)
	{
		value = obj;
		key = k;
		payload = o;
		owner = owner_;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// e.g. key 7 gives "7" alone, or "7: x" with payload "x".
		return null == payload ? 
			String.valueOf (key) :
			String.valueOf (key) + ": " + payload.toString();
	}
}
