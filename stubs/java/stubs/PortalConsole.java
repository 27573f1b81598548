/*
 * Stand-in for the cam portal operator's console, which cannot be had: reads commands, one a line
 * (PortalServer.main reads them from stdin), and has the PortalServer push them to every
 * signed-in client of the user:
 *   notify <user> <subject> | <message> [| <command> | <url>]   a notification
 *   message <user> <text>                                       a text (SessionPacket)
 *   error <user> <text>                                         a user error (UserNameMessage)
 *   typed <user> <text>                                         a typed error, kind 7 (DeviceInfoPacket)
 *   direct off | direct on         refuses (or lets in again) the phones' direct connections to the
 *                                  control server, as a network that lets only HTTP through
 * Not part of the MIDlet jar.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class PortalConsole {

    /** Runs the commands of in until it ends, answering each on stdout. */
    public static void read(PortalServer s, InputStream in) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        for (String line; null != (line = r.readLine()); ) {
            System.out.println(run(s, line));
        }
    }

    /** Runs one command line; returns what the operator is told. */
    public static String run(PortalServer s, String line) throws IOException {
        String[] f = line.trim().split("\\s+", 3);
        if ("direct".equals(f[0]) && 2 == f.length) {
            s.direct("on".equals(f[1]));
            return "direct connections " + ("on".equals(f[1]) ? "let in" : "refused");
        }
        PortalServer.Account a = f.length < 3 ? null : s.accounts.get(f[1]);
        if (null == a) return "usage: notify|message|error|typed <user> <text>, direct on|off";
        switch (f[0]) {
            case "notify":
                String[] n = (f[2] + "|||").split("\\s*\\|\\s*", -1);
                s.notify(a, n[0], n[1], n[2], n[3]);
                break;
            case "message": s.push(a, packet(218, 0, f[2])); break;
            case "error": s.push(a, PortalServer.packet(238, PortalServer.text(f[2]))); break;
            case "typed": s.push(a, packet(89, 7, f[2])); break;
            default: return "unknown command: " + f[0];
        }
        return "sent to " + s.sessionsOf(a.user) + " session(s) of " + a.user;
    }

    /** SessionPacket (218) or DeviceInfoPacket (89): id 16, a flags or kind byte, the text. */
    private static byte[] packet(int id, int kind, String text) {
        return PortalServer.packet(id, new byte[16], new byte[] {(byte) kind}, PortalServer.text(text));
    }
}
