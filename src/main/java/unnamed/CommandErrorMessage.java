package unnamed;

/**
 * A failed command pushed by the server, e.g. a recording that cannot be played (controller code
 * 25). Layout after the header: CommandError (text, command byte, error; strings with a one-byte
 * length).
 */
public final class CommandErrorMessage extends Packet {
    public CommandError error = new CommandError();

    public CommandErrorMessage(byte[] data) {
        parse(data);
    }

    public final int parse(byte[] data) {
        int pos = super.parse(data);
        if (pos > 0 && (pos = error.fromBytes(data, pos)) > 0) parsed = true;
        return pos;
    }
}
