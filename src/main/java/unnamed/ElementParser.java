/*
 * Builds an XmlElement tree from the callbacks XmlReader makes during parse. push opens a child of
 * the current top, appendText adds to it, and closeElement steps back to its parent.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

public final class ElementParser implements XmlTagHandler
{
    private XmlElement root;
    private XmlElement top = null;

    public final XmlElement parse(Reader r) throws IOException {
        XmlReader parser = new XmlReader(this);
        parser.parse(r);
        return this.root;
    }

    public final void push(String name, Hashtable attrs) {
        XmlElement node = new XmlElement(this.top, name, attrs);
        // Only the first push sees a null top, so later elements never replace the root that parse
        // returns.
        if (this.top == null) { this.root = node; }
        this.top = node;
    }

    public final void appendText(String text) {
        if (this.top != null) {
            this.top.appendText(text);
        }
    }

    public final void closeElement(String name) {
        // A close tag whose name differs from the open element leaves top unchanged.
        if (this.top.name.equals(name)) {
            this.top = this.top.parent;
        }
    }
}
