/*
 * Declares one callback, onTick, which is passed a TickTask.
 */
package unnamed;

public interface TickListener {
  void onTick(TickTask timer);
}
