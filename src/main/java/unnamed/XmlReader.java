/*
 * Reads a character stream as XML and reports it to an XmlTagHandler as it goes: parse()
 * alternates parseText(), which hands the text before the next '<' to appendText, with parseTag(),
 * which splits a tag into name and attributes and calls push and/or closeElement. The first
 * opening tag's name becomes the root, and rootDepth counts open elements of that name. Closing
 * the outermost one throws ProtocolException to stop the loop, and running out of input stops it
 * the same way, while a malformed UTF-8 sequence surfaces as IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

public final class XmlReader {
    private Reader reader = null;
    private XmlTagHandler handler = null;
    private String rootTag = null;
    /**
     * Counts open elements named like the root; reaching zero on a close ends the document.
     */
    private int rootDepth = 0;
    /**
     * Selects byte-wise UTF-8 decoding in readCodePoint; when false, each read() value is returned
     * unchanged.
     */
    private boolean utf8Mode;
    /**
     * When false, tag names are lowercased before they reach the handler; the constructor sets it
     * to false.
     */
    private boolean caseSensitive;

    public XmlReader(XmlTagHandler handler) {
        this.handler = handler;
        caseSensitive = false;
    }

    /**
     * Returns the next character, or -1 at end of input or for a lead byte that matches none of
     * the UTF-8 patterns, such as a stray 10xxxxxx byte; callers treat -1 as end of input.
     */
    private int readCodePoint() throws IOException {
        int ch;
        if ((ch = reader.read()) == -1) { return -1; }
        if (utf8Mode == false) {
            return ch;
        } else {
            ch = ch & 0xFF;
            if ((ch & 0x80) == 0) { // single byte value
                return ch;
            } else if ((ch & 0xF8) == 0xF0) {
                // four byte
                int b0 = (ch & 0x1F) << 6;
                // If the stream ends inside a sequence, read() gives -1, which masks to 0xFF and
                // fails the 10xxxxxx continuation check, so truncated input throws IOException.
                int b1 = reader.read() & 0xFF;
                if ((b1 & 0xC0) != 0x80) { throw new IOException("Invalid UTF-8 format"); }
                b0 += (b1 & 0x3F) << 6;
                b1 = reader.read() & 0xFF;
                if ((b1 & 0xC0) != 0x80) { throw new IOException("Invalid UTF-8 format"); }
                b0 += (b1 & 0x3F) << 6;
                b1 = reader.read() & 0xFF;
                if ((b1 & 0xC0) != 0x80) { throw new IOException("Invalid UTF-8 format"); }
                b0 += b1 & 0x3F;
                return b0;
            } else if ((ch & 0xF0) == 0xE0) {
                // three byte
                int b0 = (ch & 0x1F) << 6;
                int b1 = reader.read() & 0xFF;
                if ((b1 & 0xC0) != 0x80) { throw new IOException("Invalid UTF-8 format"); }
                b0 += (b1 & 0x3F) << 6;
                b1 = reader.read() & 0xFF;
                if ((b1 & 0xC0) != 0x80) { throw new IOException("Invalid UTF-8 format"); }
                b0 += b1 & 0x3F;
                return b0;
            } else if ((ch & 0xE0) == 0xC0) {
                // two byte
                int b0 = (ch & 0x1F) << 6;
                int b1 = reader.read() & 0xFF;
                if ((b1 & 0xC0) != 0x80) { throw new IOException("Invalid UTF-8 format"); }
                b0 += b1 & 0x3F;
                return b0;
            }
        }
        return -1;
    }

    /**
     * Collects characters up to ch; input that is already empty at the first read throws
     * ProtocolException, which is how parse() detects end of input, while input that ends later
     * returns what was read.
     */
    private String readUntil(char ch) throws IOException, ProtocolException {
        StringBuffer tagBuffer = new StringBuffer();
        int current;

        if ((current = readCodePoint()) == -1) {
            throw new ProtocolException();
        }
        while ((current != -1) && (current != ch)) {
            tagBuffer.append((char) current);
            current = readCodePoint();
        }
        // A closing '<' or '>' is consumed but not kept in the result, nor is the end of input.
        if (current != -1 && !(current == '<' || (current == '>'))) {
            tagBuffer.append((char) current);
        }
        return tagBuffer.toString();
    }

    private static boolean isWhitespace(char c) {
        return ((c == ' ') || (c == '\t') || (c == '\r') || (c == '\n'));
    }

    /**
     * Splits the text after a tag name into name/value pairs: for id="a b" x=1 it yields id -> "a
     * b" and x -> "1". A quoted value runs to the matching quote and an unquoted one to the next
     * whitespace. Names are trimmed but values are not, a repeated name keeps its last value, and
     * trailing text with no '=' is dropped.
     */
    private Hashtable parseAttributes(String attributeString) {
        StringBuffer name;
        StringBuffer value;
        Hashtable attributes = new Hashtable();
        int len = attributeString.length();
        int i = 0;
        char currentChar;
        int openingChar;

        while (i < len) {
            name = new StringBuffer();
            value = new StringBuffer();

            currentChar = attributeString.charAt(i);
            while (isWhitespace(currentChar) && (i < len)) {
                i++;
                if (i == len) { break;}
                currentChar = attributeString.charAt(i);
            }
            if ((currentChar == '>') || (i == len)) {
                return attributes;
            }

            // Nunmehr: i < len
            while (currentChar != '=') {
                name.append(currentChar);
                i++;
                if (i == len) { break; }
                currentChar = attributeString.charAt(i);
            }
            if (i == len) {
                return attributes;
            }

            // Nunmehr: currentChar == '='
            i++;
            // A name with '=' and nothing after it gets an empty value.
            if (i == len) {
                attributes.put(name.toString().trim(), "");
                return attributes;
            }
            currentChar = attributeString.charAt(i);
            while (isWhitespace(currentChar) && (i < len)) {
                i++;
                if (i == len) { break; }
                currentChar = attributeString.charAt(i);
            }

            // The opening character picks the terminator below: 0 means whitespace, 1 a double
            // quote, 2 a single quote.
            openingChar = 0;
            if (currentChar == '"') {
                openingChar = 1;
            } else if (currentChar == '\'') {
                openingChar = 2;
            }
            // An unquoted value keeps its first character, which has already been read; quote
            // characters are never stored.
            if (openingChar == 0) {
                value.append(currentChar);
            }

            i++; // Nunmehr ins Zeichen hinter dem ersten Zeichen des Attributswerts
            // openingChar gibt uns den Abbruchcode:
            while (i < len) {
                currentChar = attributeString.charAt(i);
                i++;
                if (((openingChar == 0) && isWhitespace(currentChar))             // kein openingChar, whitespace
                    || ((openingChar == 1) && (currentChar == '"'))        // openingChar == "
                    || ((openingChar == 2) && (currentChar == '\'')) ) {   // openingChar == '
                        break;
                }
                value.append(currentChar);
            }

            // Nunmehr haben wir bei name, value einen potenziellen Namen und Wert
            // => ab damit in die Hashtable:
            attributes.put(name.toString().trim(), value.toString());
        } // while (i < len), auf zum nächsten!
        return attributes;
    }

    private void parseTag() throws IOException, ProtocolException {
        String tag = readUntil('>');
        String parseString;
        String tagName;
        Hashtable attributes = null;
        int nameLen;
        int parseStart;
        int parseEnd;
        boolean isOpeningTag = true;
        boolean isSelfClosing = false;

        // Tags such as <?xml ... ?> are skipped with no handler call.
        if (tag.startsWith("?")) { return; }
        parseString = tag;
        parseStart = 0;
        parseEnd = parseString.length();
        if (parseString.startsWith("/")) {
            isOpeningTag = false;
            parseStart++;
        }
        // A tag such as item a='1'/ both pushes and closes item, with attributes {a -> 1}.
        if (parseString.endsWith("/")) {
            isSelfClosing = true;
            parseEnd--;
        }
        parseString = parseString.substring(parseStart, parseEnd);
        for (nameLen = 0; nameLen < parseString.length(); nameLen++) {
            if (isWhitespace(parseString.charAt(nameLen))) { break; }
        }
        tagName = parseString.substring(0, nameLen);
        if (!caseSensitive) {
            tagName = tagName.toLowerCase();
        }
        // attributes stays null when nothing follows the name, so the handler receives null rather
        // than an empty table.
        if (nameLen != parseString.length()) {
            attributes = parseAttributes(parseString.substring(nameLen + 1));
        }

        if (isOpeningTag) {
            // The first opening tag becomes the root. Closing its outermost element throws
            // ProtocolException, which parse() treats as the normal end of the document.
            if (rootTag == null) {
                rootTag = tagName;
            }
            // Counts nested elements with the root's name: for <r><r/></r> the depth goes 1, then
            // 2, back to 1 on the self-closing r, and to 0 on </r>, which ends parsing.
            if (tagName.equals(rootTag)) { rootDepth++; }
            handler.push(tagName, attributes);
        }

        if (isSelfClosing || (!isOpeningTag)) {
            handler.closeElement(tagName);
            if ((rootTag != null) && (tagName.equals(rootTag)) && (--rootDepth == 0)) {
                throw new ProtocolException(); // End of XML doc
            }
        }
    }

    /**
     * Runs before every tag, so two adjacent tags produce an appendText call with an empty string.
     */
    private void parseText() throws IOException, ProtocolException {
        String value = readUntil('<');
        handler.appendText(value);
    }

    /**
     * rootTag and rootDepth are kept from any earlier call on the same instance.
     * ProtocolException, whether from a closed root or from end of input, ends the call normally,
     * while IOException propagates.
     */
    public final void parse(Reader reader) throws IOException {
        this.reader = reader;
        try {
            while (true) {
                parseText();
                parseTag();
            }
        } catch (ProtocolException pe) {}
    }
};
