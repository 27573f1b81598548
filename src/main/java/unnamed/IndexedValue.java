/*
 * Pairs a value with an index (default -1) and an optional extra; toString gives the index, plus
 * ": extra" when extra is set.
 */
package unnamed;

public final class IndexedValue {
  public Object value = null;
  public int index = -1;
  public Object extra = null;
  
  public IndexedValue ( Object v, int i ) {
    value = v; index = i;
  }
  public IndexedValue ( Object v, int i, Object x ) {
    value = v; index = i; extra = x;
  }

  public final String toString() {
    if( null == extra )
      return String.valueOf( index );
    return String.valueOf( index ) + ": " + extra.toString();
  }
}
