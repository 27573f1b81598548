/*
 * Callback type that receives UiEvent notifications; StreamingState implements it.
 */
package unnamed;

public interface CameraEventListener {

    public void handleEvent(UiEvent event);
}
