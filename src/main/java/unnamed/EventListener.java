package unnamed;

/**
 * Receives events of the application.
 */
public interface EventListener {

  /**
   * Handles a single event.
   */
  public void handleEvent(QueuedEvent event);
}
