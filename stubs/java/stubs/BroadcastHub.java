/*
 * Stand-in for the portal's broadcast hub, which cannot be had: the media endpoint a phone
 * broadcasts its own camera to, and where viewers of that phone cam watch it. One port, on TCP
 * (length-prefixed packets) and UDP (a packet per datagram); a peer's packets say its role:
 * - a broadcaster sends its session request (CamAuthReq 306: the key of the cam it announced)
 *   every 2 s and its frames (MobileMediaFrame 219), which are joined with the app's StreamBuffer;
 * - a viewer logs on (SessionMessage 213 with the cam's key) and is answered with CamConnResp 302:
 *   accepted while that cam has a broadcaster. It then gets each joined frame of the cam (audio
 *   only when its logon asked for it), cut in fragments no larger than it asked for.
 * The end of a video session (225) or a closed socket ends a peer. Not part of the MIDlet jar.
 */
package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.MobileMediaFrame;
import unnamed.SessionMessage;
import unnamed.StreamBuffer;
import unnamed.TimedData;
import unnamed.Util;

public final class BroadcastHub {

    /** A broadcaster or viewer on TCP (socket) or UDP (address). */
    private final class Peer {
        final Socket socket;
        final SocketAddress address;
        DataOutputStream out;
        byte[] key;
        String user;
        boolean broadcaster, viewer, audio;
        int maxSize;
        final Map<Byte, StreamBuffer> frames = new HashMap<>();

        Peer(Socket socket, SocketAddress address) {
            this.socket = socket;
            this.address = address;
        }

        synchronized void send(byte[] packet) {
            try {
                if (null == socket) {
                    udp.send(new DatagramPacket(packet, packet.length, address));
                } else {
                    out.writeInt(packet.length);
                    out.write(packet);
                    out.flush();
                }
            } catch (IOException e) {
                gone(this);
            }
        }
    }

    private final ServerSocket tcp;
    private final DatagramSocket udp;
    private final List<Peer> peers = new CopyOnWriteArrayList<>();
    private final Map<SocketAddress, Peer> udpPeers = new ConcurrentHashMap<>();

    private final PortalServer server;

    public BroadcastHub(PortalServer server) throws IOException {
        this.server = server;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        tcp = new ServerSocket(0, 50, loopback);
        udp = new DatagramSocket(tcp.getLocalPort(), loopback);
        daemon(this::acceptTcp);
        daemon(this::receiveUdp);
    }

    public int port() {
        return tcp.getLocalPort();
    }

    public void stop() {
        udp.close();
        try {
            tcp.close();
            for (Peer p : peers) {
                if (null != p.socket) p.socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "broadcast-hub");
        t.setDaemon(true);
        t.start();
    }

    private void acceptTcp() {
        while (!tcp.isClosed()) {
            try {
                Socket s = tcp.accept();
                daemon(() -> {
                    Peer p = new Peer(s, null);
                    peers.add(p);
                    try (Socket socket = s) {
                        p.out = new DataOutputStream(socket.getOutputStream());
                        DataInputStream in = new DataInputStream(socket.getInputStream());
                        while (true) {
                            byte[] packet = new byte[in.readInt()];
                            in.readFully(packet);
                            if (!handle(p, packet)) break;
                        }
                    } catch (IOException e) {
                        // the peer went away
                    }
                    gone(p);
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void receiveUdp() {
        DatagramPacket d = new DatagramPacket(new byte[65536], 65536);
        while (!udp.isClosed()) {
            try {
                udp.receive(d);
                Peer p = udpPeers.computeIfAbsent(d.getSocketAddress(), a -> {
                    Peer n = new Peer(null, a);
                    peers.add(n);
                    return n;
                });
                if (!handle(p, Arrays.copyOf(d.getData(), d.getLength()))) gone(p);
            } catch (IOException e) {
                return;
            }
        }
    }

    private void gone(Peer p) {
        if (peers.remove(p) && p.viewer) watching(p.key, "stopped");
        if (null == p.socket) udpPeers.remove(p.address);
    }

    /** Handles one packet of a peer; false ends the peer. */
    private boolean handle(Peer p, byte[] packet) throws IOException {
        switch (Util.readShort(packet, 0)) {
            case 306: // broadcaster session: key, user, endpoint
                p.broadcaster = true;
                p.key = Arrays.copyOfRange(packet, 3, 19);
                p.user = new String(packet, 20, packet[19] & 0xff, "UTF-8");
                break;
            case 213: { // viewer logon
                SessionMessage logon = new SessionMessage(packet);
                boolean live = null != broadcasterOf(logon.key);
                p.key = logon.key;
                p.audio = logon.enabled;
                p.maxSize = Math.min(logon.maxSize, Short.MAX_VALUE);
                if (live && !p.viewer) watching(logon.key, "started");
                p.viewer = live;
                p.send(PortalServer.packet(302, new byte[] {(byte) (live ? 1 : 0)}, PortalServer.text(live ? "" : "Cam is offline!")));
                break;
            }
            case 219: { // a broadcaster's frame or fragment
                MobileMediaFrame f = new MobileMediaFrame(packet);
                if (!p.broadcaster) break;
                TimedData data = p.frames.computeIfAbsent(f.flags, t -> new StreamBuffer(null, t)).accept(f);
                if (null != data) relay(p, data);
                break;
            }
            case 225: // end of video session
                return false;
        }
        return true;
    }

    /** Tells the broadcaster's account that a viewer started or stopped watching. */
    private void watching(byte[] key, String what) {
        Peer b = broadcasterOf(key);
        PortalServer.Account a = null == b ? null : server.accounts.get(b.user);
        if (null != a) server.notify(a, "Viewer", "A viewer " + what + " watching your broadcast", "", "");
    }

    private Peer broadcasterOf(byte[] key) {
        for (Peer p : peers) {
            if (p.broadcaster && Arrays.equals(p.key, key)) return p;
        }
        return null;
    }

    /** Sends a joined frame to the viewers of the broadcaster's cam, in fragments each can take. */
    private void relay(Peer from, TimedData data) {
        for (Peer v : peers) {
            if (!v.viewer || !Arrays.equals(v.key, from.key) || (1 != data.type && !v.audio)) continue;
            int count = (data.data.length + v.maxSize - 1) / v.maxSize;
            for (int i = 0; i < count; i++) {
                int offset = i * v.maxSize;
                v.send(new MobileMediaFrame(0, data.timestamp, (byte) (i + 1), (byte) count, data.type,
                    data.data, offset, Math.min(v.maxSize, data.data.length - offset)).serialize());
            }
        }
    }
}
