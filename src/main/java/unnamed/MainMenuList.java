package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Presents the archive entries to the user.
 */
public final class MainMenuList extends List implements CommandListener {

	private static final Command exitCommand = new Command("Exit", Command.EXIT, 1);
	private static final Command signOutCommand = new Command("Sign out", Command.ITEM, 1);
	private static final Command playCommand = new Command("Play", Command.ITEM, 1);
	private static final Command settingsCommand = new Command("Settings", Command.ITEM, 1);
	private static final Command backCommand = new Command("Back", Command.CANCEL, 1);
	private static final Command aboutCommand = new Command("About", Command.HELP, 1);

	private static Image itemIcon = null;

	private EventHandler listener = null;

	/**
	 * Keyed by ArchiveEntry.name. A duplicate name replaces the earlier map entry, but both rows
	 * stay in entryList.
	 */
	private Hashtable entriesByKey = new Hashtable();

	/**
	 * Runs parallel to the visible rows: element i is the entry for list index i.
	 */
	private Vector entryList = new Vector();

    /**
     * Creates an instance of archive entry list.
     */
    public MainMenuList(final EventHandler listner) {

		// call constructor of the base class
		super("CamViewer", List.IMPLICIT);
		
		// keep the handler
		this.listener = listner;
		
		// configure controller commands
		addCommand(playCommand);
		addCommand(settingsCommand);
		addCommand(backCommand);
		addCommand(aboutCommand);
		addCommand(signOutCommand);
		addCommand(exitCommand);
		
		setCommandListener(this);
    }

	
    /**
     * Handles menu commands.
     */
	public final void commandAction(final Command c, final Displayable d) {
		// Only commands from this list are handled.
		if (this.equals(d)) {
			if (c.equals(aboutCommand)) {
				dispatch(new IndexedValue(this, 5, this));
			}
			else if (c.equals(exitCommand)) {
				dispatch(new IndexedValue(this, -1));
			}
			else if	(c.equals(signOutCommand)) {
				dispatch(new IndexedValue(this, 10));
			}
			else if (c.equals(SELECT_COMMAND)) {
				// Select and Play send the same event; the item is null when nothing is selected.
				dispatch(new IndexedValue(this, 18, getSelectedItem()));
			}
			else if (c.equals(playCommand)) { 
				dispatch(new IndexedValue(this, 18, getSelectedItem()));
			}
			else if (c.equals(backCommand)) { 
				dispatch(new IndexedValue(this, 14));
			}
			else if (c.equals(settingsCommand)) { 
				dispatch(new IndexedValue(this, 19));
			}
			
		}
		
	}

	private void dispatch(IndexedValue qe) {
		if (null != this.listener) {
			this.listener.handleEvent(qe);
		}
	}
	
	
	
	/**
	 * Returns list model.
	 * @return The item list model.
	 */
	public final Vector getItems() {
		// The order follows the hashtable, not the sorted order on screen.
		Vector ret = new Vector();
		Enumeration values = entriesByKey.elements();
		while (values.hasMoreElements()) {
			ListEntry le = (ListEntry)values.nextElement(); 
			ret.addElement(le.item);
		}
		return ret;
	}


	/**
	 * Sets list model.
	 * @param items The items to set in the list model.
	 */
	public final void setItems(final Vector items) {
		// first remove what's there
		clearItems();
		// then create and add entries to the list
		Enumeration e = QuickSort.sort(items).elements();
		while (e.hasMoreElements()) {
			ArchiveEntry item = (ArchiveEntry)e.nextElement();
			// Rows are appended in sorted order, which keeps entryList indices aligned with the
			// List.
			ListEntry le = new ListEntry(this, item, append(labelOf(item), getItemIcon()));
			entriesByKey.put(item.name, le);	
			entryList.addElement(le);
		}
	}


	/**
	 * Gets currently selected file.
	 * @return Archive entry or null if no file is selected.
	 */
	private ArchiveEntry getSelectedItem() {
		if (getSelectedIndex() >= 0) {
			ListEntry le = (ListEntry)entryList.elementAt(getSelectedIndex());
			return null != le ? le.item : null;
		}
		return null;
	}


	/**
	 * Gets the size of the list.
	 * @return Number of rows in the list.
	 */
	public final int size() {
		// Counts distinct names, so it can be lower than the number of visible rows.
		return entriesByKey.size();
	}


	/**
	 * Clears the list.
	 */
	public final void clearItems() {
		// All three stores are cleared together so they stay aligned.
		this.deleteAll();
		entriesByKey.clear();
		entryList.removeAllElements();
	}


	/**
	 * Generates screen label for an archive item.
	 * @param item The archive entry.
	 * @return The entry's name.
	 */
	private static String labelOf(final ArchiveEntry item) {
		return item.name;		
	}

	
	private static Image getItemIcon() {
		try {
			// Loaded once and cached. After a failed load itemIcon stays null, every call retries,
			// and rows show text only.
			if (null == itemIcon) {
				loadItemIcon();
			}
			return itemIcon;
		}
		catch (Exception x) {
			return null;
		}
	}


	private static void loadItemIcon() {
		try {
			itemIcon = Util.loadImage("archive_item.png");
		}
		catch (Exception x) {}
	}


	/**
	 * Gets the ArchiveEntry stored under the given key.
	 * @param locationKey The entry's key.
	 * @return The archive entry.
	 */
	public final ArchiveEntry getItem(final String locationKey) {
		// The key must exist: an unknown key yields null and the field access throws
		// NullPointerException.
		return ((ListEntry)entriesByKey.get(locationKey)).item;
	}

	
}
