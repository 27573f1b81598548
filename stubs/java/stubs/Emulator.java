/*
 * Start of the MIDlet for a person: the portal stand-in (PortalServer) in this JVM as its HTTP
 * proxy, then MicroEmulator's window with the given arguments, then the stand-in's console on
 * stdin. Not part of the MIDlet jar.
 */
package stubs;

public final class Emulator {
    public static void main(String[] args) throws Exception {
        PortalServer server = new PortalServer("stubs/portal-data.txt", 0);
        server.useAsProxy();
        // MicroEmulator's window is on the run classpath only, not the compile one
        Class.forName("org.microemu.app.Main").getMethod("main", String[].class).invoke(null, (Object) args);
        PortalConsole.read(server, System.in);
    }
}
