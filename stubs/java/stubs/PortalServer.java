/*
 * Stand-in for the cam portal's servers, which cannot be had. One small working replacement:
 * - an HTTP proxy (the JVM's http.proxyHost/http.proxyPort point at it) that answers the
 *   "mobutil" queries of every portal host from its own state, pointing sockets at 127.0.0.1, and
 *   gives an empty body to anything else so the app's own fallbacks apply;
 * - the WAP proxy sink (/wap_proxy/sink) on that proxy: a POST without a cookie opens a session to
 *   the server at its "ep" (control server, media server or broadcast hub), passes its body on and
 *   streams back, as the response body, all that server sends while the session lasts; a POST
 *   with the session's cookie passes its body on; "action=exit" ends the session. The console's
 *   "direct off" refuses the phones' direct connections to the control server, the sink's aside;
 * - the control server on a socket: accounts, sign in, registration, the client's external
 *   address, the account's cam list, cam status changes pushed to every signed-in client of the
 *   account, ping replies (with the account's checks), settings flags (public cams need level 2),
 *   a user error for a request naming a cam the account does not have, notifications, and sign
 *   out. Its operator's console is PortalConsole.
 * It speaks the app's wire format (length-prefixed packets, see the packet classes in unnamed/),
 * building its replies with the app's own packet and record classes where they can be built.
 * Seed accounts and cams come from stubs/portal-data.txt. Not part of the MIDlet jar.
 */
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.CamInfo;
import unnamed.CamStatusListMessage;
import unnamed.CamStatusNotification2;
import unnamed.HostAddress;
import unnamed.OnlineModeMessage;
import unnamed.ProtocolFlags;
import unnamed.StreamSettings2;
import unnamed.Util;

public final class PortalServer {

    /** One portal account and its cams. */
    public static final class Account {
        public final String user;
        public String password;
        public int level = 1, header = 0, service = 1, update = 0;
        public final List<CamInfo> cams = new CopyOnWriteArrayList<>();
        public ProtocolFlags flags = new ProtocolFlags();

        Account(String user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public volatile String latest = "1.0";
    public volatile long pingInterval = 20000;
    /** While false, pings go unanswered, as from a server that stopped responding. */
    public volatile boolean answerPings = true;
    /** While false, the proxy lookups are answered empty, as by a portal with no sink address set. */
    public volatile boolean proxyLookups = true;
    /** Pings received so far. */
    public volatile int pings = 0;
    /** Sign-ins accepted so far, in order (user names). */
    public final List<String> signIns = new CopyOnWriteArrayList<>();

    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final ServerSocket http;
    /** The control server at the address phones connect to directly; closed while direct is off. */
    private ServerSocket control;
    private final int controlPort;
    /** The control server as the WAP sink reaches it. */
    private final ServerSocket inside;
    /** The WAP sink's sessions by cookie. */
    private final Map<String, Socket> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger nextSession = new AtomicInteger();
    /** The media endpoint of phones broadcasting their camera and of their viewers. */
    public final BroadcastHub hub = new BroadcastHub(this);
    private int nextCamPort = 20000;
    /** The media server and the cams' devices. */
    public final MediaRelay relay = new MediaRelay(this);

    public PortalServer(String dataFile, int httpPort) throws IOException {
        load(dataFile);
        relay.start();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = new ServerSocket(httpPort, 50, loopback);
        control = new ServerSocket(0, 50, loopback);
        controlPort = control.getLocalPort();
        inside = new ServerSocket(0, 50, loopback);
        accept(http, true);
        accept(control, false);
        accept(inside, false);
    }

    public int httpPort() {
        return http.getLocalPort();
    }

    public int controlPort() {
        return controlPort;
    }

    /**
     * Lets phones connect to the control server directly (on) or refuses their connections (off),
     * as a network that lets only HTTP through; the WAP sink reaches it either way.
     */
    public synchronized void direct(boolean on) throws IOException {
        if (on != control.isClosed()) return;
        if (on) {
            control = new ServerSocket(controlPort, 50, InetAddress.getByName("127.0.0.1"));
            accept(control, false);
        } else {
            close(control);
        }
    }

    /** Points this JVM's HTTP at the stand-in. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(httpPort()));
    }

    public void stop() {
        close(http);
        close(control);
        close(inside);
        for (Socket session : sessions.values()) close(session);
        hub.stop();
        relay.stop();
        for (Client c : clients) close(c.socket);
    }

    private void load(String dataFile) throws IOException {
        try (BufferedReader in = new BufferedReader(new FileReader(dataFile))) {
            for (String line; null != (line = in.readLine()); ) {
                String[] f = line.trim().split("\\s+");
                if (f[0].startsWith("#") || f[0].isEmpty()) continue;
                switch (f[0]) {
                    case "latest": latest = f[1]; break;
                    case "ping": pingInterval = Long.parseLong(f[1]); break;
                    case "account":
                        Account a = new Account(f[1], f[2]);
                        a.level = Integer.parseInt(f[3]);
                        a.header = Integer.parseInt(f[4]);
                        a.service = Integer.parseInt(f[5]);
                        a.update = Integer.parseInt(f[6]);
                        accounts.put(a.user, a);
                        break;
                    case "cam":
                        accounts.get(f[1]).cams.add(newCam(f[2], (byte) Integer.parseInt(f[3]),
                            "1".equals(f[4]), "1".equals(f[5]), "1".equals(f[6]), "1".equals(f[7])));
                        break;
                    default: throw new IOException("unknown line: " + line);
                }
            }
        }
    }

    /** A cam at a remote site, run by the relay: status 3 running, 5 idle; fields as CamInfo.fromBytes fills them. */
    public synchronized CamInfo newCam(String name, byte status, boolean audio, boolean pub, boolean capture, boolean motion) {
        CamInfo c = new CamInfo();
        c.name = name;
        c.title = name;
        c.camId = new HostAddress("127.0.0.1", nextCamPort++);
        c.key = Util.longToBytes(name.hashCode() * 31L + c.camId.port);
        c.key = concat(c.key, Util.longToBytes(c.camId.port));
        c.status = status;
        c.streamUrl = "livestream://127.0.0.1:" + relay.port();
        c.streamSettings = new StreamSettings2(motion, 5, 1, audio, 1);
        c.isPublic = pub;
        c.captured = capture;
        relay.sites.add(c);
        return c;
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private void accept(final ServerSocket server, final boolean isHttp) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    if (isHttp) {
                        new Thread(() -> answerHttp(s)).start();
                    } else {
                        Client c = new Client(s);
                        clients.add(c);
                        new Thread(c).start();
                    }
                } catch (IOException e) {
                    return;
                }
            }
        }, isHttp ? "portal-http" : "portal-control");
        t.setDaemon(true);
        t.start();
    }

    private void answerHttp(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            String request = readLine(in);
            int length = 0;
            String cookie = null;
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                String name = h.replaceFirst(":.*", "").trim(), value = h.replaceFirst("^[^:]*:?", "").trim();
                if ("content-length".equalsIgnoreCase(name)) length = Integer.parseInt(value);
                if ("cookie".equalsIgnoreCase(name)) cookie = value;
            }
            String url = request.split(" ")[1];
            OutputStream out = socket.getOutputStream();
            if (url.contains("/wap_proxy/sink")) {
                byte[] posted = new byte[length];
                new DataInputStream(in).readFully(posted);
                sink(query(url), cookie, posted, out);
                return;
            }
            byte[] body = answer(url).getBytes("UTF-8");
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            // a broken request gets no answer
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; -1 != (b = in.read()) && '\n' != b; ) {
            if ('\r' != b) line.write(b);
        }
        return line.toString("ISO-8859-1");
    }

    /** The query parameters of url. */
    private static Map<String, String> query(String url) {
        Map<String, String> q = new HashMap<>();
        int at = url.indexOf('?');
        if (at >= 0) {
            for (String kv : url.substring(at + 1).split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) q.put(kv.substring(0, eq), kv.substring(eq + 1));
            }
        }
        return q;
    }

    /** The body for a GET of url; "" where the portal has nothing to say. */
    String answer(String url) {
        Map<String, String> q = url.contains("/mobutil") ? query(url) : new HashMap<>();
        if ("ep".equals(q.get("presence"))) return "127.0.0.1:" + controlPort();
        if ("broadcaster".equals(q.get("media")) || "spectator".equals(q.get("media"))) return "127.0.0.1:" + hub.port();
        if (proxyLookups && ("proxy".equals(q.get("presence")) || "proxy".equals(q.get("media")))) {
            // the sink on the host asked; the callers append the address
            return url.replaceFirst("^http://([^/]*)/.*", "$1") + "/wap_proxy/sink?dest="
                + (q.containsKey("presence") ? "presence" : "media") + "&ep=";
        }
        String client = q.getOrDefault("client", "");
        switch (client) {
            case "ping": return String.valueOf(pingInterval);
            case "version": return latest;
            case "wap_allowed":
            case "show_wap_warning": return "true";
            default: return "";
        }
    }

    /**
     * The WAP proxy sink. A POST without a cookie opens a session to the server at ep, passes the
     * body on, answers with the session's cookie and then streams back all that server sends until
     * either side ends the session; one with the cookie passes the body on; action=exit ends it.
     */
    private void sink(Map<String, String> q, String cookie, byte[] posted, OutputStream out) throws IOException {
        String head = "HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\n";
        if (null != cookie) {
            boolean exit = "exit".equals(q.get("action"));
            Socket session = exit ? sessions.remove(cookie) : sessions.get(cookie);
            if (exit) {
                if (null != session) close(session);
                System.out.println("WAP sink: exit of " + cookie + (null == session ? " (already ended)" : ""));
            } else if (null != session) {
                synchronized (session) {
                    session.getOutputStream().write(posted);
                }
            }
            out.write((head + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            return;
        }
        HostAddress ep = new HostAddress(q.getOrDefault("ep", ""));
        cookie = "session=" + nextSession.incrementAndGet();
        try (Socket session = new Socket("127.0.0.1", controlPort == ep.port ? inside.getLocalPort() : ep.port)) {
            sessions.put(cookie, session);
            session.getOutputStream().write(posted);
            out.write((head + "Set-Cookie: " + cookie + "; path=/\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            out.flush();
            session.getInputStream().transferTo(out);
        } catch (IOException e) {
            // the session ended
        } finally {
            if (null != sessions.remove(cookie)) System.out.println("WAP sink: " + cookie + " ended by the server");
        }
    }

    // ---- control server ---------------------------------------------------------------------

    private final class Client implements Runnable {
        final Socket socket;
        private DataOutputStream out;
        volatile Account account;

        Client(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try (Socket s = socket) {
                out = new DataOutputStream(s.getOutputStream());
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    byte[] p = new byte[in.readInt()];
                    in.readFully(p);
                    if (!handle(this, p)) break;
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                clients.remove(this);
            }
        }

        synchronized void send(byte[] packet) {
            try {
                out.writeInt(packet.length);
                out.write(packet);
                out.flush();
            } catch (IOException e) {
                close(socket);
            }
        }
    }

    /** Handles one request; false ends the session. */
    private boolean handle(Client c, byte[] p) throws IOException {
        int id = Util.readShort(p, 0);
        DataInputStream d = new DataInputStream(new java.io.ByteArrayInputStream(p, 3, p.length - 3));
        switch (id) {
            case 212: { // sign in: user, password, token
                String user = str(d), password = str(d);
                Account a = accounts.get(user);
                if (null == a || !a.password.equals(password)) {
                    c.send(reply(216, 0, "Wrong user name or password!"));
                } else {
                    c.account = a;
                    signIns.add(user);
                    c.send(reply(216, 1, ""));
                }
                return true;
            }
            case 79: { // registration: user, password, token
                String user = str(d), password = str(d);
                synchronized (accounts) {
                    if (user.isEmpty() || accounts.containsKey(user)) {
                        c.send(reply(81, 0, user.isEmpty() ? "A user name is required!" : "User name already taken!"));
                    } else {
                        accounts.put(user, new Account(user, password));
                        c.send(reply(81, 1, "Welcome, " + user + "!"));
                    }
                }
                return true;
            }
            case 245: // end of session
                return false;
        }
        Account a = c.account;
        if (null == a) return true; // nothing else before sign in
        switch (id) {
            case 1: // ping
                pings++;
                if (answerPings) {
                    long packed = (a.header & 0xff) | 1L << 8 | (long) (a.service & 0xff) << 16
                        | (long) (a.update & 0xff) << 24 | (long) (a.level & 0xff) << 40;
                    c.send(packet(2, Util.longToBytes(System.currentTimeMillis()), Util.longToBytes(packed)));
                }
                break;
            case 217: // the client's external address
                c.send(packet(94, c.socket.getInetAddress().getAddress(),
                    Util.shortToBytes((short) c.socket.getPort())));
                break;
            case 222: // cam list
                c.send(new CamStatusListMessage(0, new Vector<Object>(a.cams)).serialize());
                break;
            case 215: { // start or stop a cam: addr, level, enabled, verified, key
                d.skipBytes(6);
                byte level = d.readByte();
                d.skipBytes(2);
                CamInfo cam = camOf(c, a, key(d));
                if (null != cam) {
                    cam.status = (byte) (1 == level ? 5 : 3);
                    changed(a, cam, false, null);
                }
                break;
            }
            case 236: { // capture, public and audio of a cam: addr, mode, active, secure, key, flagged
                d.skipBytes(7);
                boolean captured = 0 != d.readByte(), pub = 0 != d.readByte();
                CamInfo cam = camOf(c, a, key(d));
                boolean audio = 0 != d.readByte();
                if (null != cam) {
                    cam.captured = captured;
                    cam.isPublic = pub;
                    cam.streamSettings.audioEnabled = audio;
                    changed(a, cam, false, null);
                }
                break;
            }
            case 304: { // motion settings: key, StreamSettings2
                CamInfo cam = camOf(c, a, key(d));
                if (null != cam) {
                    StreamSettings2 s = new StreamSettings2();
                    s.parseFrom(p, 3 + 16);
                    cam.streamSettings = s;
                    changed(a, cam, false, null);
                }
                break;
            }
            case 214: { // a client announces its own cam: removed, CamInfo
                CamInfo cam = new CamInfo();
                if (cam.fromBytes(p, 4) > 0) {
                    CamInfo old = camByKey(a, cam.key);
                    if (null != old) a.cams.remove(old);
                    a.cams.add(cam);
                    changed(a, cam, 0 != p[3], c);
                }
                break;
            }
            case 220: // stream settings for a cam
                c.send(relay.streamSettings(p));
                break;
            case 243: // the archive: one reply per device
                for (CamInfo cam : a.cams) c.send(relay.archive(cam));
                break;
            case 85: { // settings flags; public cams (flag 0) need account level 2
                ProtocolFlags flags = new ProtocolFlags();
                flags.readFrom(p, 3);
                OnlineModeMessage r = new OnlineModeMessage(0, flags);
                if (flags.publicCams && a.level < 2) {
                    r.flags = a.flags;
                    r.success = false;
                    r.text = "Public cams need a higher service level!";
                } else {
                    a.flags = flags;
                }
                c.send(r.serialize());
                break;
            }
        }
        return true;
    }

    /** Signed-in control sessions of the user. */
    public int sessionsOf(String user) {
        int n = 0;
        for (Client c : clients) {
            if (null != c.account && c.account.user.equals(user)) n++;
        }
        return n;
    }

    /** Pushes a cam's new status to every signed-in client of the account but skip. */
    public void changed(Account a, CamInfo cam, boolean removed, Object skip) {
        if (removed) a.cams.remove(cam);
        byte[] push = new CamStatusNotification2(0, cam, removed).serialize();
        for (Client c : clients) {
            if (a == c.account && c != skip) c.send(push);
        }
    }

    /** Pushes a packet to every signed-in client of the account. */
    public void push(Account a, byte[] packet) {
        for (Client c : clients) {
            if (a == c.account) c.send(packet);
        }
    }

    /**
     * Notifies the account's clients, e.g. that a viewer starts or stops watching its broadcast:
     * NotificationMessage (227) with no icon, duration 0 and type 0.
     */
    public void notify(Account a, String subject, String message, String command, String url) {
        byte[] m = message.getBytes(StandardCharsets.UTF_8);
        push(a, packet(227, text(subject), Util.shortToBytes((short) m.length), m, Util.intToBytes(0),
            text(command), text(url), Util.intToBytes(0), new byte[] {0}));
    }

    /** The account's cam with that key; a request naming a cam the account does not have gets a user error (238). */
    private static CamInfo camOf(Client c, Account a, byte[] key) {
        CamInfo cam = camByKey(a, key);
        if (null == cam) c.send(packet(238, text("This cam is not in your account!")));
        return cam;
    }

    /** The cam of any account with that key, or null. */
    CamInfo camByKey(byte[] key) {
        synchronized (accounts) {
            for (Account a : accounts.values()) {
                CamInfo cam = camByKey(a, key);
                if (null != cam) return cam;
            }
        }
        return null;
    }

    private static CamInfo camByKey(Account a, byte[] key) {
        for (CamInfo cam : a.cams) {
            if (Util.sameBytes(cam.key, key)) return cam;
        }
        return null;
    }

    private static byte[] key(DataInputStream d) throws IOException {
        byte[] key = new byte[16];
        d.readFully(key);
        return key;
    }

    private static String str(DataInputStream d) throws IOException {
        byte[] b = new byte[d.readUnsignedByte()];
        d.readFully(b);
        return new String(b, "UTF-8");
    }

    /** A reply of a code byte and a short text (AuthenticationResp, RegistrationResp). */
    private static byte[] reply(int id, int code, String text) {
        return packet(id, new byte[] {(byte) code}, text(text));
    }

    /** A short text on the wire: its UTF-8 length in one byte, then its bytes. */
    static byte[] text(String s) {
        byte[] t = s.getBytes(StandardCharsets.UTF_8);
        return concat(new byte[] {(byte) t.length}, t);
    }

    static byte[] packet(int id, byte[]... parts) {
        byte[] p = concat(Util.shortToBytes((short) id), new byte[] {0});
        for (byte[] part : parts) p = concat(p, part);
        return p;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Runs the stand-in alone: java stubs.PortalServer [data file] [HTTP proxy port]. */
    public static void main(String[] args) throws Exception {
        PortalServer s = new PortalServer(args.length > 0 ? args[0] : "stubs/portal-data.txt",
            args.length > 1 ? Integer.parseInt(args[1]) : 18080);
        System.out.println("portal stand-in: HTTP proxy 127.0.0.1:" + s.httpPort()
            + ", control server 127.0.0.1:" + s.controlPort() + ", media server 127.0.0.1:" + s.relay.port());
        PortalConsole.read(s, System.in);
        Thread.currentThread().join();
    }
}
