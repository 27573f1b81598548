package unnamed;

/**
 * Socket reader thread. Runs on the socket and listens for incoming messages
 * (both commands and data).
 */
public abstract class PacketConnectionReader implements Runnable,
        MessageListener {

    public Transport connection = null;
    // 3 means disconnected
    public int state = 3;
    public ChunkReader reader = null;
    public EventListener listener = null;
    public Thread readerThread = null;

    /**
     * Ctor.
     *
     * @param eventListener who and how to process events generated during connection
     */
    public PacketConnectionReader(final EventListener eventListener) {
        super();
        listener = eventListener;
        state = 3;
    }

    public void run() {

        RemoteLogger.log(">>> reader thread started");

        readerThread = Thread.currentThread();
        // Kind 0 is dispatched before the first read and kind 2 after the loop, so listeners see
        // both the start and the exit of every run.
        dispatchEvent(new QueuedEvent(this, 0));

        reader = new ChunkReader(this, connection.getAddress());

        try {

            // The loop ends when state becomes 3 or when close() clears the connection.
            while (3 != state && null != connection) {

                // Datagram transports read one nominal-size datagram per call. Stream transports
                // read only as many bytes as the chunk reader still needs.
                byte[] message = new byte[!(connection instanceof SocketTransport) &&
                        !(connection instanceof HttpChannel) ?
                            ((UdpCommHandler)connection).getNominalDatagramSize() :
                            reader.remaining()];

                final int count;
                // A count of zero or less ends the session and marks the state as disconnected.
                if ((count = connection.read(message)) <= 0) {
                    state = 3;
                    RemoteLogger.log("received " + String.valueOf(count) +
                            " bytes, STATE_DISCONNECTED");
                    break;
                } else if (connection instanceof SocketTransport ||
                        connection instanceof HttpChannel) {
                    // Stream bytes go to the chunk reader. Each datagram, by contrast, is parsed
                    // below as one whole packet.
                    reader.feed(message, 0, count);
                    continue;
                } else {
                    // The buffer is trimmed to the bytes actually received. A packet that fails to
                    // parse (null) is dropped.
                    byte[] data = new byte[count];
                    System.arraycopy(message, 0, data, 0, data.length);
                    final Packet packet = MessageFactory.createMessage(data);

                    if (null != packet) {
                        handle(new DispatchRecord(reader, packet,
                                connection.getAddress()));
                    }
                }
            }
        } catch (Exception ex) {
            // a failed read or handler ends the session as a closed stream does
            state = 3;
        }

        close();

        readerThread = null;
        RemoteLogger.log("<<< reader thread exited");
        dispatchEvent(new QueuedEvent(this, 2));
    }

    public final void close() {

        if (null != connection) {
            connection.close();
            connection = null;
        }
    }

    /**
     * Synchronized, so concurrent senders do not interleave writes. Returns false when
     * disconnected or on any exception.
     */
    public synchronized boolean send(final Packet request) {

        try {
            final byte[] message = request.serialize();
            byte[] serializedMessage = message;
            boolean result = false;

            switch (state) {
                case 3:
                    return false;
                default:
                    // stream transports need a length prefix
                    if (connection instanceof SocketTransport ||
                            connection instanceof HttpChannel) {
                        // For example, a 10-byte message becomes 14 bytes: the 4-byte length from
                        // Util.intToBytes, then the message.
                        serializedMessage = new byte[4 + message.length];
                        System.arraycopy(Util.intToBytes(message.length),
                                0, serializedMessage, 0, 4);
                        System.arraycopy(message, 0, serializedMessage,
                                4, message.length);
                    }

                    result = connection.write(serializedMessage);
                    break;
            }

            return result;

        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Push the event to who subscribed to it.
     *
     * @param event who generated the event and of what type it is
     */
    public final void dispatchEvent(final QueuedEvent event) {

        if (null != listener) {
            listener.handleEvent(event);
        }
    }
}
