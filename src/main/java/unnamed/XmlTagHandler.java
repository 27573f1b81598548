package unnamed;

import java.util.Hashtable;

/**
 * Receives what XmlReader reads: opened tags with their attributes (null when none), text runs
 * and closed tags.
 */
public interface XmlTagHandler {
    public void push(String name, Hashtable attributes);

    public void appendText(String text);

    public void closeElement(String name);
}
