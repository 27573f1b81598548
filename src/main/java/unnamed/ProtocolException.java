package unnamed;

/**
 * Thrown by XmlReader at the end of the input or of the root element.
 */
public final class ProtocolException extends Exception {
    public ProtocolException() {
        super();
    }
}
