/*
 * A single callback through which views such as CamSession report events to their owner.
 */
package unnamed;

public interface EventHandler {
	public void handleEvent(IndexedValue event);
}
