/*
 * Tree node for an XML-like document: constructing with a parent links the node into that parent's
 * children, text accumulates in a buffer, getElementsByName searches the subtree depth-first, and
 * toString writes the subtree back as markup.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Document element
 * XML-like
 *
 */
public final class XmlElement {
  public Vector children;
  public XmlElement parent;
  public String name;
  private StringBuffer text;
  public Hashtable attributes;

  /**
   * Linking happens in the constructor, so the parent's child order is creation order; the
   * attributes table is held as given.
   */
  public XmlElement(XmlElement parent, String name, Hashtable attributes) {
    super();
    this.name = name;
    this.attributes = attributes;
    this.parent = parent;
    if(null!=this.parent)
      this.parent.addChild(this);
  }

  public final void appendText(String t) {
    if(null==this.text)
      this.text = new StringBuffer();
    this.text.append(t);
  }

  /**
   * Returns an empty string when no text was ever appended.
   */
  public final String getText() {
    String result = "";
    if(null!=this.text)
      result = this.text.toString();
    return result;
  }

  private void addChild(XmlElement e) {
    if(null==this.children)
      this.children = new Vector();
    this.children.addElement(e);
  }

  /**
   * The element itself is never included; a matching child comes before its own matching
   * descendants.
   */
  public final Vector getElementsByName(String name) {
    Vector result = new Vector();
    collectByName(name, result);
    return result;
  }
  private void collectByName(String name, Vector acum) {
    if(null==this.children)
      return;
    else {
      try {
        synchronized(this.children) {
          for(Enumeration e=this.children.elements(); e.hasMoreElements();) {
            XmlElement child = (XmlElement)e.nextElement();
            if(child.name.equals(name))
              acum.addElement(child);
            //  continue looking deeper
            child.collectByName(name, acum);
          }
        }
      }
      catch(NoSuchElementException e) {
      }
    }
  }

  /**
   * Attribute order follows Hashtable enumeration, so it can differ from the order they were
   * added.
   */
  public final String toString() {
    String key, value;

    String elementName = this.name;
    StringBuffer temp = new StringBuffer("<");
    temp.append(elementName);
    if(null!=attributes) {
      synchronized(attributes) {
        for(Enumeration e=attributes.keys(); e.hasMoreElements();) {
          key = (String)e.nextElement();
          value = (String)attributes.get(key);
          temp.append(' ');
          temp.append(key);
          temp.append("=\"");
          temp.append(value);
          temp.append('"');
        }
      }
    }

    // No children and no text gives a self-closing tag, e.g. "<a/>"; text "x" gives "<a>x</a>".
    // Text is always written before all children, so interleaved text and elements are not kept in
    // order.
    if(!(null!=this.children && 0!=this.children.size()) && !(null!=this.text && 0!=this.text.length())) {
      temp.append("/>");
      return temp.toString();
    }
    else {
      temp.append(">");
      if(null!=this.text)
        temp.append(this.text);
      if(null!=children) {
        synchronized(children) {
          for(Enumeration e=children.elements(); e.hasMoreElements();)
            temp.append(((XmlElement)e.nextElement()).toString());
        }
      }
      temp.append("</");
      temp.append(elementName);
      temp.append(">");
      return temp.toString();
    }
  }
}
