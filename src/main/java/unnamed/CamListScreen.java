/*
 * Shows cameras as an implicit LCDUI list, each row a label plus a thumbnail, and turns menu
 * commands into numbered IndexedValue events for an EventHandler. Two structures track the rows:
 * itemsByKey maps each camera's key string to its CamListItem, and items holds the same items in
 * row order so that a list position can be turned back into a camera. Each item's index must equal
 * its row. setCams rebuilds everything from a sorted vector, updateCam rewrites or inserts one
 * row, and removeCam deletes one and shifts the indexes of later rows.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Device list screen
 *
 */
public final class CamListScreen extends List implements CommandListener {
  private static final Command exitCommand = new Command("Exit", Command.EXIT, 1);
  private static final Command signOutCommand = new Command("Sign out", Command.ITEM, 1);
  private static final Command startStopCamCommand = new Command("Start/Stop cam", Command.ITEM, 1);
  private static final Command showCamCommand = new Command("Show cam", Command.ITEM, 1);
  private static final Command camProfileCommand = new Command("Cam profile", Command.ITEM, 1);
  private static final Command broadcastCommand = new Command("Broadcast", Command.ITEM, 1);
  private static final Command showArchiveCommand = new Command("Show archive", Command.ITEM, 1);
  private static final Command settingsCommand = new Command("Settings", Command.ITEM, 1);
  private static final Command aboutCommand = new Command("About", Command.HELP, 1);

  /**
   * Status icons shared by every instance, indexed by CamInfo.status and filled by loadIcons; a
   * status outside 0 to 7 makes camPreview throw, and it then returns null.
   */
  private static final Image[] camIcons = new Image[8];

  private EventHandler listener = null;
  /**
   * Keyed by CamInfo.getKeyString(); holds the same CamListItem objects as items, so changing an
   * item's cam or index is seen through both.
   */
  private Hashtable itemsByKey = new Hashtable();
  /**
   * Items in row order: position i here must be the item shown at list row i, because selectedCam
   * reads it by the selected row.
   */
  private Vector items = new Vector();

  /**
   * When true, camLabel puts the converted camera name before the display name.
   */
  private boolean showNames = false;

  /**
   * Kept from the constructor and logged only; camPreview chooses its width from getWidth()
   * instead.
   */
  private int previewWidth = 0,
              previewHeight = 0;


  /**
   * Used as the thumbnail for cameras whose scaledThumbnail is null.
   */
  private Image blankPreview = null;

  public CamListScreen(EventHandler handler, int restoredPreviewWidth, int restoredPreviewHeight) {
    super("LiveStream", List.IMPLICIT);
    listener = handler;
    this.previewWidth = restoredPreviewWidth;
    this.previewHeight = restoredPreviewHeight;

    blankPreview = Util.loadImage("blank_preview.png");
    RemoteLogger.log("preferrred image size: "+previewWidth+"x"+previewHeight);
    RemoteLogger.log("cam list size: "+getWidth()+"x"+getHeight());

    addCommand(startStopCamCommand);
    addCommand(showCamCommand);
    addCommand(camProfileCommand);
    addCommand(broadcastCommand);
    addCommand(showArchiveCommand);
    addCommand(settingsCommand);
    addCommand(aboutCommand);
    addCommand(signOutCommand);
    addCommand(exitCommand);
    setCommandListener(this);
  }

  /**
   * Only commands from this screen are handled; each maps to a fixed event code, and the
   * camera-related ones carry selectedCam(), which is null when no row is selected.
   */
  public final void commandAction(Command c, Displayable s) {
    if(this.equals(s)) {
      if(c.equals(aboutCommand))
        fireEvent(new IndexedValue(this, 5));
      else if(c.equals(exitCommand))
        fireEvent(new IndexedValue(this, -1));
      else if(c.equals(signOutCommand))
        fireEvent(new IndexedValue(this, 10));
      else if(c.equals(List.SELECT_COMMAND))
        fireEvent(new IndexedValue(this, 9, selectedCam()));
      else if(c.equals(startStopCamCommand))
        fireEvent(new IndexedValue(this, 7, selectedCam()));
      else if(c.equals(showCamCommand))
        fireEvent(new IndexedValue(this, 8, selectedCam()));
      else if(c.equals(camProfileCommand))
        fireEvent(new IndexedValue(this, 26, selectedCam()));
      else if(c.equals(CamListScreen.broadcastCommand))
        fireEvent(new IndexedValue(this, 21, selectedCam()));
      else if(c.equals(CamListScreen.showArchiveCommand))
        fireEvent(new IndexedValue(this, 13));
      else if(c.equals(settingsCommand))
        fireEvent(new IndexedValue(this, 19));
    }
  }

  /**
   * Events are silently dropped when no handler was given.
   */
  private void fireEvent(IndexedValue e) {
    if(null!=listener)
      listener.handleEvent(e);
  }

  /**
   * Order follows Hashtable enumeration, not row order, so callers sort the result.
   */
  private Vector listCams() {
    Vector result = new Vector();
    for(Enumeration e=itemsByKey.elements(); e.hasMoreElements();)
      result.addElement(((CamListItem)e.nextElement()).cam);
    return result;
  }

  /**
   * List.append returns the new row's index, which is stored in the item, so after the loop every
   * item's index matches its row and the sorted order.
   */
  public final void setCams(Vector cams) {
    clearAll();
    Vector sorted = QuickSort.sort(cams);
    for(Enumeration e=sorted.elements(); e.hasMoreElements();) {
      CamInfo c = (CamInfo)e.nextElement();
      CamListItem i = new CamListItem(this, c, super.append(camLabel(c), camPreview(c)));
      itemsByKey.put(c.getKeyString(), i);
      items.addElement(i);
    }
  }

  /**
   * A known key rewrites its row in place; an unknown one is inserted at its sorted position.
   */
  public final void updateCam(CamInfo updated) {
    CamListItem good = (CamListItem)itemsByKey.get(updated.getKeyString());
    if(null!=good) {
      good.cam = updated;
      super.set(good.index, camLabel(good.cam), camPreview(good.cam));
    }
    else {
      // Provisional index only; it is overwritten at the end of this branch.
      CamListItem adding = new CamListItem(this, updated, size()>0 ? size()+1 : 0);
      itemsByKey.put(updated.getKeyString(), adding);

      // The new item is already in itemsByKey, so the sorted list includes it and its position
      // there is the row to use.
      Vector sorted = QuickSort.sort(listCams());
      int index = -1;
      for(int i=0; i<sorted.size(); i++) {
        CamInfo n = (CamInfo)sorted.elementAt(i);
        if(n.getKeyString().equals(updated.getKeyString())) {
          index = i;
          break;
        }
      }
      // size() counts itemsByKey, which already holds the new camera, so it is one more than the
      // row count. Example: 3 rows, new camera sorts to position 1: 2<4, so it is inserted at row
      // 1 and old rows 1 and 2 become 2 and 3. If it sorts last, index 3: 4<4 fails and it is
      // appended.
      if(index+1<size()) {
        super.insert(index, camLabel(updated), camPreview(updated));
        items.insertElementAt(adding, index);
        //  update index of all later devices
        for(int i=index+1; i<items.size(); i++) {
          CamListItem li = (CamListItem)items.elementAt(i);
          li.index++;
        }
      }
      else {
        index = super.append(camLabel(updated), camPreview(updated));
        items.addElement(adding);
      }
      adding.index = index;
    }
  }

  /**
   * The stored index removes the item from both items and the list; the loop then reaches the
   * items that followed it. Example: removing row 1 of 4 turns indexes 2 and 3 into 1 and 2.
   */
  public final void removeCam(CamInfo drop) {
    CamListItem i = (CamListItem)itemsByKey.remove(drop.getKeyString());
    if(null!=i) {
      items.removeElementAt(i.index);
      super.delete(i.index);

      //  update index of all later devices
      for(int j=i.index; j<items.size(); j++) {
        CamListItem li = (CamListItem)items.elementAt(j);
        li.index--;
      }
    }
  }

  /**
   * getSelectedIndex() is -1 when nothing is selected, which yields null.
   */
  private CamInfo selectedCam() {
    if(super.getSelectedIndex()>=0) {
      CamListItem item = (CamListItem)items.elementAt(super.getSelectedIndex());
      if(null!=item)
        return item.cam;
    }
    return null;
  }

  /**
   * Counts cameras in itemsByKey, not list rows; updateCam relies on this while inserting.
   */
  public final int size() {
    return itemsByKey.size();
  }

  /**
   * All three structures are cleared together so that rows, items and keys stay in step.
   */
  public final void clearAll() {
    super.deleteAll();
    itemsByKey.clear();
    items.removeAllElements();
  }

  private String camLabel(CamInfo c) {
    if(this.showNames) {
      String name = Util.toDisplayName(c.name);
      return name+"-"+ c.getDisplayName();
    }
    else
      return c.getDisplayName();
  }

  /**
   * Width is chosen from screen width: at least 300 gives 64, at least 220 gives 48, at least 158
   * gives 32, else 24; height keeps the aspect ratio, e.g. a 160x120 thumbnail on a 240-wide
   * screen becomes 48x36. A grey border and the status icon at (3,3) are drawn on top. Any
   * exception gives null, a row without an image.
   */
  private Image camPreview(CamInfo c) {
    try {
      // Slot 0 works as the loaded marker; if loading failed it stays null and loading is tried
      // again on the next call.
      if(null==camIcons[0])
        loadIcons();
      Image preview = null!=c.scaledThumbnail ? c.scaledThumbnail : this.blankPreview;
      if(null!=preview) {
        int previewWidth = 0;
        if(300<=getWidth()) previewWidth = 64;
        else if(220<=getWidth()) previewWidth = 48;
        else if(158<=getWidth()) previewWidth = 32;
        else previewWidth = 24;

        RemoteLogger.log("selected preview width: "+previewWidth);
        Image scaledImage = Util.scaleImage(preview, previewWidth, previewWidth*preview.getHeight()/preview.getWidth());
        Image result = Image.createImage(scaledImage.getWidth(), scaledImage.getHeight());
        Graphics g = result.getGraphics();
        g.drawImage(scaledImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xc0, 0xc0, 0xc0);
        g.drawRect(0, 0, scaledImage.getWidth()-1, scaledImage.getHeight()-1);
        g.drawImage(camIcons[c.status], 3, 3, Graphics.LEFT | Graphics.TOP);

        // An immutable copy: List.set refuses mutable images in MicroEmulator.
        int[] rgb = new int[result.getWidth()*result.getHeight()];
        result.getRGB(rgb, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        // Passing false means no alpha channel; createRGBImage builds an immutable image from the
        // copied pixels.
        return Image.createRGBImage(rgb, result.getWidth(), result.getHeight(), false);
      }
      else
        return camIcons[c.status];
    }
    catch(Exception e) {
      return null;
    }
  }

  /**
   * Several statuses share the intermediate icon; an exception stops loading, leaving later slots
   * null.
   */
  private static void loadIcons() {
    try {
      camIcons[0] = Util.loadImage("cam_intermediate.png");
      camIcons[1] = Util.loadImage("cam_intermediate.png");
      camIcons[2] = Util.loadImage("cam_intermediate.png");
      camIcons[3] = Util.loadImage("cam_on.png");
      camIcons[4] = Util.loadImage("cam_starting.png");
      camIcons[5] = Util.loadImage("cam_off.png");
      camIcons[6] = Util.loadImage("cam_intermediate.png");
      camIcons[7] = Util.loadImage("cam_err.png");
    }
    catch(Exception e) {
    }
  }

  /**
   * An unknown key makes get return null, and reading cam then throws NullPointerException.
   */
  public final CamInfo getCam(String key) {
    return ((CamListItem)itemsByKey.get(key)).cam;
  }

    /**
     * Rebuilds only when the flag changes, re-sorting the cameras collected from itemsByKey so
     * every label is regenerated.
     */
    public final void setShowNames(boolean show) {
      boolean refresh = this.showNames!=show;
      this.showNames = show;
      if(refresh)
        setCams(listCams());
    }
}
