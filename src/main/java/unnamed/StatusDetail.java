/*
 * Holds a numeric status code and optional text; toString gives "3 (busy)", or just "3" when the
 * message is empty, so message must not be null.
 */
package unnamed;

/**
 * Status code with optional descriptive text.
 */
public final class StatusDetail
{
	public int code = 1;
	public String message = "";
    
	public StatusDetail (int code, String message)
	{
		this.code = code;
		this.message = message;
	}

	public String toString()
	{
		return String.valueOf (code) + (message.length() > 0 ? (" (" + message + ")") : "");
	}

}
