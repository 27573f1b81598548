package unnamed;

/**
 * Tag text for the XML bodies of LoginMessage and LoginRequest2.
 */
public final class XmlTags {
    public static String open(String name) {
        return "<" + name + ">";
    }

    public static String close(String name) {
        return "</" + name + ">";
    }
}
