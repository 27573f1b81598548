package unnamed;

import java.util.Vector;

/**
 * Prints each log line; once a log URL is set, also sends it there as an HTTP GET of the URL plus
 * the url-encoded line, in order, from one background thread.
 */
public final class RemoteLogger implements Runnable
{

	private static String logUrl = "";
	// requests not yet sent; a sender thread runs while this is not empty
	private static final Vector pending = new Vector();

	private RemoteLogger()
	{
	}

	public static void setLogUrl(final String url)
	{
		logUrl = null == url ? "" : url;
	}

	public static void log(final String line)
	{
		System.out.println(line);
		if(logUrl.length() > 0)
			synchronized(pending)
			{
				pending.addElement(logUrl + Util.urlEncode(line));
				if(1 == pending.size())
					new Thread(new RemoteLogger()).start();
			}
	}

	public final void run()
	{
		String url;
		synchronized(pending)
		{
			url = (String)pending.elementAt(0);
		}
		while(null != url)
		{
			Util.httpGet(url);
			synchronized(pending)
			{
				pending.removeElementAt(0);
				url = pending.isEmpty() ? null : (String)pending.elementAt(0);
			}
		}
	}

}
