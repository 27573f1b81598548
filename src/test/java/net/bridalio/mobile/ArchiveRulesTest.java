/*
 * Checks two rules directly, with no MIDlet running. First, QuickSort orders ArchiveEntry values
 * newest first and breaks ties by name. Second, a CapturedFilesInfoResp built by MessageFactory
 * from a relay's archive reply gives every entry its sending device and the timestamp as sent.
 */
package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.Test;

import stubs.MediaRelay;
import stubs.PortalServer;
import unnamed.ArchiveEntry;
import unnamed.CamInfo;
import unnamed.CapturedFilesInfoResp;
import unnamed.MessageFactory;
import unnamed.QuickSort;

/** The rules the archive rests on: entries newest first, each device's reply with its device. */
public class ArchiveRulesTest {

  @Test
  public void entriesSortNewestFirstAndByNameWhenAsOld() {
    Vector entries = new Vector();
    entries.addElement(entry("b", 1000));
    entries.addElement(entry("newest", 3000));
    entries.addElement(entry("a", 1000));
    entries.addElement(entry("middle", 2000));
    // The entries are b at 1000, newest at 3000, a at 1000 and middle at 2000. The sort puts 3000
    // before 2000, and the two entries at 1000 go in name order, a before b.
    QuickSort.sort(entries);
    String names = "";
    for (int i = 0; i < entries.size(); i++) names += ((ArchiveEntry)entries.elementAt(i)).name + " ";
    assertEquals("newest middle a b ", names);
  }

  @Test
  public void eachDevicesReplyCarriesItsEntriesWithThatDevice() throws Exception {
    PortalServer server = new PortalServer("stubs/portal-data.txt", 0);
    CamInfo garden = server.accounts.get("demo").cams.get(0), door = server.accounts.get("demo").cams.get(1);
    // The garden cam gets g1 and g2 at 5000 and the door cam gets d1 at 7000, so each reply has a
    // known count and content.
    for (String name : new String[] {"g1", "g2"}) server.relay.device(garden).recordings.add(recording(name, 5000));
    server.relay.device(door).recordings.add(recording("d1", 7000));

    TimeZone zone = TimeZone.getDefault();
    // A non-GMT default zone is set only while the replies are parsed, and finally restores it
    // even when parsing throws, so later tests see the old zone.
    TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
    CapturedFilesInfoResp fromGarden, fromDoor;
    try {
      fromGarden = (CapturedFilesInfoResp)MessageFactory.createMessage(server.relay.archive(garden));
      fromDoor = (CapturedFilesInfoResp)MessageFactory.createMessage(server.relay.archive(door));
    } finally {
      TimeZone.setDefault(zone);
    }
    assertEquals(2, fromGarden.files.size());
    ArchiveEntry g2 = (ArchiveEntry)fromGarden.files.elementAt(1), d1 = (ArchiveEntry)fromDoor.files.elementAt(0);
    assertEquals("g2", g2.name);
    // Both garden entries must share one device object, not merely equal ones.
    assertSame(g2.device, ((ArchiveEntry)fromGarden.files.elementAt(0)).device);
    assertEquals(garden.streamUrl, g2.device.streamUrl);
    assertEquals(door.camId, d1.device.camId);
    // read back as sent, whatever the phone's zone
    assertEquals(7000, d1.timestamp.getTime().getTime());
    server.stop();
  }

  private static ArchiveEntry entry(String name, long time) {
    ArchiveEntry e = new ArchiveEntry();
    e.name = name;
    // The timestamp takes a Date of the given milliseconds through setTime, and the test reads it
    // back through getTime.
    e.timestamp.setTime(new Date(time));
    return e;
  }

  private static MediaRelay.Recording recording(String name, long time) {
    MediaRelay.Recording r = new MediaRelay.Recording();
    r.entry.name = name;
    r.entry.timestamp.setTime(new Date(time));
    return r;
  }
}
