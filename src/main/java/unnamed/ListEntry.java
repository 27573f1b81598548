package unnamed;

/**
 * Simple metadata wrapper for an item in the list.
 */
public final class ListEntry {

	public ArchiveEntry item = null;

	/**
	 * The list and index arguments are not kept; only item is stored.
	 */
	public ListEntry(final MainMenuList list, final ArchiveEntry item, final int index) {
		super();
		this.item = item;
	}

}
