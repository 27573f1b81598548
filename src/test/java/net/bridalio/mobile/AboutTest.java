/*
 * Signs in against the test server and opens About from the cam list. It checks the first five
 * info rows, goes Back to the list, then reopens About and waits until Web adds the site URL to
 * the recorded platform requests.
 */
package net.bridalio.mobile;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

import unnamed.AboutCanvas;
import unnamed.CamListScreen;
import unnamed.Pair;

/** About shows the JAD's product, version and vendor, the user and the site; Web opens the site. */
public class AboutTest {

  @Test
  public void aboutShowsTheJadAndUserAndWebOpensTheSite() throws Exception {
    MidletHarness.startServer();
    LiveStreamMidlet midlet = MidletHarness.start();
    CamListScreen list = MidletHarness.signIn(midlet, "demo", "demo");
    MidletHarness.press(list, "About");
    AboutCanvas about = (AboutCanvas)MidletHarness.awaitScreen(midlet, AboutCanvas.class, 10000);
    // The rows are read by reflection from the private infoRows field.
    Field f = AboutCanvas.class.getDeclaredField("infoRows");
    f.setAccessible(true);
    Vector rows = (Vector)f.get(about);
    // Each row is a Pair whose first and second are joined with one space. Row i must equal
    // shown[i], and rows after the fifth are not checked.
    String[] shown = {"product LiveStream", "version 1.0.0", "user demo", "vendor Bridalio", "website vendor-site.example"};
    for (int i = 0; i < shown.length; i++) {
      Pair row = (Pair)rows.elementAt(i);
      assertEquals(shown[i], row.first + " " + row.second);
    }
    MidletHarness.press(about, "Back");
    MidletHarness.awaitScreen(midlet, CamListScreen.class, 10000);

    MidletHarness.press(list, "About");
    about = (AboutCanvas)MidletHarness.awaitScreen(midlet, AboutCanvas.class, 10000);
    // The vector is fetched before Web is pressed, and the await then polls this same vector.
    Vector<String> opened = MidletHarness.platformRequests();
    MidletHarness.press(about, "Web");
    MidletHarness.await("the browser request", 10000, () -> opened.contains("http://vendor-site.example"));
  }
}
