/*
 * Singleton connected-state handler for the archive screen. It shows the archive list and reacts
 * to message codes: it refreshes from the server, merges newly received entries into the list, or
 * switches the midlet to playback or back to ConnectedState. Any other code goes to
 * ConnectedState.
 */
package unnamed;

import java.util.Vector;

import net.bridalio.mobile.LiveStreamMidlet;

public final class ArchiveState extends ConnectedState
{
	public static AppState instance = null;


	public final static AppState getInstance()
	{
		if (null == ArchiveState.instance)
			ArchiveState.instance = new ArchiveState();
		return (ArchiveState.instance);
	}


	public final void setMidlet(final LiveStreamMidlet midlet)
	{
		this.midlet = midlet;
		// Setting the midlet also puts the archive list on screen, so the midlet's display and
		// list must already be usable.
		this.midlet.getDisplay().setCurrent(this.midlet.getArchiveList());
	}

	public final void onStop()
	{
		super.onStop();
	}

	public final boolean handleMessage(final unnamed.Outcome m)
	{
		switch (m.code)
		{
		case 12:
			// show archive list again
			midlet.getDisplay().setCurrent(midlet.getArchiveList());
			return true;

		case 21:
			// refresh archive from server
			midlet.getArchiveList().clearItems();
			// The list is cleared first, so the entries that later arrive under code 22 are merged
			// into an empty list.
			midlet.setSplash(LiveStreamMidlet.CMD_CANCEL_ARCHIVE_RETRIEVAL).setMessage("retrieving archive...");
			midlet.getServerHandler().sendRequest(new unnamed.ServiceMessage(12));
			return true;

		case 22:
			// The detail must be a Vector here. An empty one leaves the list and the screen
			// unchanged.
			if (((Vector)m.detail).size() > 0)
			{
				final Vector entries = (Vector)m.detail;
				{
					// merge both lists
                    final Vector oldEntries = midlet.getArchiveList().getItems();
                    // Old items are appended after the received ones, so new entries come first,
                    // and the received vector itself becomes the list content.
                    for (int i = 0; i < oldEntries.size(); i++)
                        entries.addElement(oldEntries.elementAt(i));
				}

                midlet.getArchiveList().setItems(entries);
				midlet.getDisplay().setCurrent(midlet.getArchiveList());
			}
			return true;

		case 23:
			midlet.setState(ConnectedState.getInstance());
			return true;

		case 24:
			// The state switches to playback first, then the same message is forwarded so the new
			// state handles it.
			midlet.setState(PlaybackController.getInstance());
			midlet.sendControllerMessage(m);
			return true;

        case 27:
			midlet.setState(ConnectedState.getInstance());
			return true;

		default:
		    return super.handleMessage(m);
		}
	}
}
