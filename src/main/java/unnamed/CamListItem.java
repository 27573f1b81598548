package unnamed;

/**
 * List item that encloses a device
 *
 */
public final class CamListItem {
  public CamInfo cam = null;
  /**
   * Position in the owning list, -1 until set. CamListScreen keeps it in step with inserts and
   * deletes.
   */
  public int index = -1;

  public CamListItem(CamListScreen owner, CamInfo c, int index) {
    cam = c;
    this.index = index;
  }
}
