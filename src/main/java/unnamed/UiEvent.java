/*
 * Bundles a source object, an integer code (-1 by default) and optional data for an event handler.
 */
package unnamed;

/**
 * Represents user interaction event
 *
 */
public final class UiEvent {
    public Object source = null;
    public int code = -1;
    public Object data = null;

    public UiEvent( Object src, int c ) {
        this.source = src;
        this.code = c;
    }

    public UiEvent( Object src, int c, Object data ) {
        this.source = src;
        this.code = c;
        this.data = data;
    }

    /**
     * Prints only the code when data is null, otherwise the code, ": " and the data's text.
     */
    public final String toString() {
        if ( null == this.data )
            return String.valueOf( this.code );
        return new StringBuffer().append( String.valueOf( this.code ))
               .append( ": " ).append( this.data.toString()).toString();
    }
}
