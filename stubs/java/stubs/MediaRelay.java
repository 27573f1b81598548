/*
 * Stand-in for the cam portal's media server and for the cams at the remote sites, which cannot be
 * had. Part of PortalServer's stand-in, one per PortalServer:
 * - every cam at the remote sites (made by PortalServer.newCam; a cam a phone announces is not one,
 *   its pictures come from the phone through BroadcastHub) is a plain device: while its status is
 *   running (3) it takes a picture (a small PNG drawn from its name and a frame counter, its size
 *   from the stream settings' bitrate) at its stream settings' frame rate and, while its audio is
 *   on, records a short chunk of a tone (8 kHz 16-bit PCM, media type 4) with each picture;
 * - the media server socket (length-prefixed packets, as the control server): a viewer's logon
 *   (SessionMessage 213) is answered with CamConnResp (302), then the cam's pictures and audio are
 *   relayed to every viewer logged on to it (MobileMediaFrame 219, fragmented where the 16-bit
 *   length does not hold them); frame acks (224) are counted and a viewer that stops acking gets
 *   no more until it catches up; end of session (225) drops the viewer;
 * - motion detection: with it on for a cam, each picture is compared with the one before and a
 *   differing one is pushed to the account's signed-in clients (ImageFrameMessage 231), at most
 *   once per hold-off;
 * - stream settings (AddressInfoResp 220 on the control connection): clamped to what the cams
 *   take, kept for the cam and answered with TextMessage 221;
 * - recordings: while capture is on for a running cam (CamInfo.captured), the frames it relays are
 *   kept as a recording of its device (name, start, duration, type); the archive request
 *   (CapturedFilesInfoReq 243) is answered with one CapturedFilesInfoResp (244) per device, and a
 *   viewer asking for a recording on its media connection (ChannelSetupMsg 234) is sent its frames
 *   at their pace, or, for a recording the device does not have, the account gets a
 *   CommandErrorMessage (235) on the control connection.
 * Not part of the MIDlet jar.
 */
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import unnamed.ArchiveEntry;
import unnamed.CamInfo;
import unnamed.CommandError;
import unnamed.CommandRecord;
import unnamed.HostAddress;
import unnamed.MobileMediaFrame;
import unnamed.SessionMessage;
import unnamed.StreamSettings;
import unnamed.Util;

public final class MediaRelay {

    /** A cam's device state, by cam key. */
    public static final class Device {
        public StreamSettings settings = new StreamSettings();
        public final List<Recording> recordings = new CopyOnWriteArrayList<>();
        /** The recording being kept while capture is on, else null. */
        public volatile Recording recording;
        int pictures;
        long samples, next, lastAlert = Long.MIN_VALUE / 2;
        byte[] last;
    }

    /** Frames kept while capture was on. */
    public static final class Recording {
        public final ArchiveEntry entry = new ArchiveEntry();
        final List<MobileMediaFrame> frames = Collections.synchronizedList(new ArrayList<>());
    }

    /** A viewer's media connection. */
    final class Viewer implements Runnable {
        final Socket socket;
        DataOutputStream out;
        volatile byte[] cam;
        volatile boolean audio;
        volatile boolean playback;
        volatile int maxSize = 0x7fff, unacked;

        Viewer(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try (Socket s = socket) {
                out = new DataOutputStream(s.getOutputStream());
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    byte[] p = new byte[in.readInt()];
                    in.readFully(p);
                    int id = Util.readShort(p, 0);
                    if (213 == id) logon(this, new SessionMessage(p));
                    else if (234 == id) play(this, p);
                    else if (224 == id) {
                        acks++;
                        unacked = Math.max(0, unacked - 1);
                    } else if (225 == id) break;
                }
            } catch (IOException e) {
                // the viewer went away
            } finally {
                viewers.remove(this);
            }
        }

        synchronized void send(byte[] packet) throws IOException {
            out.writeInt(packet.length);
            out.write(packet);
            out.flush();
        }
    }

    /** Frames a viewer may have unacknowledged before it gets no more. */
    public volatile int window = 10;
    /** Least time between two motion alerts of a cam, ms. */
    public volatile long motionHoldOff = 60000;
    /** Frame acks received so far. */
    public volatile int acks = 0;

    private final PortalServer portal;
    private final ServerSocket server;
    private final List<Viewer> viewers = new CopyOnWriteArrayList<>();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    /** The cams at the remote sites. */
    final Set<CamInfo> sites = ConcurrentHashMap.newKeySet();

    MediaRelay(PortalServer portal) throws IOException {
        this.portal = portal;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Starts accepting viewers and running the cams. */
    void start() {
        daemon("media-server", () -> {
            while (!server.isClosed()) {
                try {
                    Viewer v = new Viewer(server.accept());
                    viewers.add(v);
                    new Thread(v).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        daemon("cams", () -> {
            while (!server.isClosed()) {
                long now = System.currentTimeMillis();
                synchronized (portal.accounts) {
                    for (PortalServer.Account a : portal.accounts.values()) {
                        for (CamInfo cam : a.cams) {
                            if (!sites.contains(cam)) continue;
                            if (3 == cam.status) capture(a, cam, device(cam), now);
                            else device(cam).recording = null;
                        }
                    }
                }
                sleep(10);
            }
        });
    }

    void stop() {
        close(server);
        for (Viewer v : viewers) close(v.socket);
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public Device device(CamInfo cam) {
        return devices.computeIfAbsent(cam.getKeyString(), k -> new Device());
    }

    /** One tick of a running cam: a picture (and audio) when due, relayed and checked for motion. */
    private void capture(PortalServer.Account a, CamInfo cam, Device d, long now) {
        if (now < d.next) return;
        d.next = now + 1000 / d.settings.frameRate;
        if (!cam.captured) d.recording = null;
        else if (null == d.recording) {
            d.recording = new Recording();
            d.recording.entry.name = String.format("%s #%d %tF %<tT", cam.name, d.recordings.size() + 1, new Date(now));
            d.recording.entry.timestamp.setTime(new Date(now));
            d.recording.entry.type = 1;
            d.recordings.add(d.recording);
        }
        byte[] picture = picture(cam.name, ++d.pictures, d.settings.bitrate);
        relay(d, cam, new MobileMediaFrame(0, now, (byte) 1, (byte) 1, (byte) 1, picture));
        if (cam.streamSettings.audioEnabled) {
            relay(d, cam, new MobileMediaFrame(0, now, (byte) 1, (byte) 1, (byte) 4, tone(cam, d, 8000 / d.settings.frameRate)));
        }
        if (cam.streamSettings.motionDetection && null != d.last && !Arrays.equals(d.last, picture) && now - d.lastAlert >= motionHoldOff) {
            d.lastAlert = now;
            portal.push(a, PortalServer.packet(231, cam.key, Util.longToBytes(now), Util.intToBytes(picture.length), picture));
        }
        d.last = picture;
    }

    /** Sends a frame to every live viewer of the cam, and keeps it while recording. */
    private void relay(Device d, CamInfo cam, MobileMediaFrame frame) {
        for (Viewer v : viewers) {
            if (Util.sameBytes(cam.key, v.cam) && !v.playback && v.unacked < window && (1 == frame.flags || v.audio)) {
                send(v, frame);
            }
        }
        if (null != d.recording) {
            d.recording.frames.add(frame);
            d.recording.entry.duration = frame.timestamp - d.recording.entry.timestamp.getTime().getTime();
        }
    }

    /** The archive of a cam's device (244): its recordings, then the cam. */
    public byte[] archive(CamInfo cam) {
        List<Recording> recordings = new ArrayList<>(device(cam).recordings);
        byte[][] parts = new byte[recordings.size() + 2][];
        parts[0] = Util.shortToBytes((short) recordings.size());
        for (int i = 0; i < recordings.size(); i++) parts[i + 1] = recordings.get(i).entry.serialize();
        parts[parts.length - 1] = cam.toBytes();
        return PortalServer.packet(244, parts);
    }

    /** A viewer asks for a recording (234: cam address, CommandRecord): its frames at their pace. */
    private void play(Viewer v, byte[] p) {
        v.playback = true;
        HostAddress camId = new HostAddress(Util.readIpAddress(p, 3), Util.readShort(p, 7));
        CommandRecord asked = new CommandRecord();
        asked.parse(p, 9);
        Recording found = null;
        synchronized (portal.accounts) {
            for (PortalServer.Account a : portal.accounts.values()) {
                for (CamInfo cam : a.cams) {
                    if (!camId.equals(cam.camId)) continue;
                    for (Recording r : device(cam).recordings) {
                        if (r.entry.name.equals(asked.name)) found = r;
                    }
                    if (null == found) {
                        CommandError e = new CommandError();
                        e.text = asked.name;
                        e.command = asked.command;
                        e.error = "The recording " + asked.name + " is no longer kept!";
                        portal.push(a, PortalServer.packet(235, e.toBytes()));
                    }
                }
            }
        }
        if (null == found) return;
        Recording r = found;
        daemon("playback", () -> {
            while (null == v.cam && !v.socket.isClosed()) sleep(10); // until logged on
            long start = System.currentTimeMillis(), first = r.entry.timestamp.getTime().getTime();
            for (int i = 0; i < r.frames.size() && !v.socket.isClosed(); i++) {
                MobileMediaFrame f = r.frames.get(i);
                sleep(f.timestamp - first - (System.currentTimeMillis() - start));
                if (1 == f.flags || v.audio) send(v, f);
            }
        });
    }

    private static void send(Viewer v, MobileMediaFrame frame) {
        byte[] data = frame.payload;
        int n = Math.max(1, (data.length + v.maxSize - 1) / v.maxSize);
        try {
            for (int i = 0; i < n; i++) {
                int from = i * v.maxSize, len = Math.min(v.maxSize, data.length - from);
                v.send(new MobileMediaFrame(0, frame.timestamp, (byte) (i + 1), (byte) n, frame.flags, data, from, len).serialize());
            }
            v.unacked++;
        } catch (IOException e) {
            close(v.socket);
        }
    }

    private void logon(Viewer v, SessionMessage m) throws IOException {
        CamInfo cam = portal.camByKey(m.key);
        String refusal = null == cam ? "No such cam!" : 3 != cam.status && !v.playback ? "Cam is not running!" : "";
        if (refusal.isEmpty()) {
            v.maxSize = Math.max(1, Math.min(0x7fff, m.maxSize));
            v.audio = m.enabled;
            v.cam = m.key;
        }
        v.send(PortalServer.packet(302, new byte[] {(byte) (refusal.isEmpty() ? 1 : 0)}, PortalServer.text(refusal)));
    }

    /** The reply to new stream settings for a cam (220): the settings applied, clamped. */
    byte[] streamSettings(byte[] p) throws IOException {
        StreamSettings asked = new StreamSettings(), applied = new StreamSettings();
        asked.fromBytes(p, 3);
        applied.setFrameRate(asked.frameRate);
        applied.setBitrate(asked.bitrate);
        applied.key = asked.key;
        CamInfo cam = portal.camByKey(asked.key);
        boolean same = asked.frameRate == applied.frameRate && asked.bitrate == applied.bitrate;
        String text = null == cam ? "No such cam!" : same ? "" : "Limited to " + applied.frameRate + " fps, " + applied.bitrate + "%";
        if (null != cam) device(cam).settings = applied;
        return PortalServer.packet(221, applied.toBytes(), new byte[] {(byte) (text.isEmpty() ? 1 : 0)}, PortalServer.text(text));
    }

    /** A PNG showing the cam's name and the picture's number. */
    static byte[] picture(String name, int number, int bitrate) {
        int w = 40 + bitrate, h = w * 3 / 4;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0x7f7f7f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.drawString(name, 4, 14);
        g.drawString(String.valueOf(number), 4, h - 6);
        g.fillRect(number * 3 % w, h / 2, 6, 6);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    /** The next n samples of the cam's tone (its pitch from its name), 16-bit little-endian. */
    static byte[] tone(CamInfo cam, Device d, int n) {
        byte[] pcm = new byte[2 * n];
        double hz = 300 + (cam.name.hashCode() & 0x1ff);
        for (int i = 0; i < n; i++, d.samples++) {
            int s = (int) (8000 * Math.sin(2 * Math.PI * hz * d.samples / 8000));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(Math.max(0, ms));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
