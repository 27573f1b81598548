/*
 * Stand-in for the phone's camera, microphone and speaker behind the MMAPI Manager (JSR 135).
 * MicroEmulator's own Manager has no devices (its createPlayer(String) gives null); this one comes
 * ahead of microemu-midp on the run and test classpath (target/classes before the dependencies)
 * and keeps the members LiveStream calls:
 * - "capture://video": a camera whose VideoControl returns a small PNG drawn from a counter;
 * - "capture://audio...": a microphone whose RecordControl records generated 8 kHz 16-bit mono
 *   PCM as a WAV;
 * - "audio/x-wav" players and tones: a speaker that reads what it is given and plays it nowhere.
 * It is compiled beside the app and left out of the MIDlet jar.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public final class Manager {
    private static final AudioFormat PCM = new AudioFormat(8000, 16, 1, true, false);

    /** Snapshots taken so far; each one shows the next number. */
    private static int snapshots = 0;

    /** The speaker's players, in the order they were made. */
    public static final java.util.List<Player> speakers = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator.startsWith("capture://video")) return new Device("image/png", new Camera(), Player.TIME_UNKNOWN);
        if (locator.startsWith("capture://audio")) return new Device("audio/x-wav", new Microphone(), Player.TIME_UNKNOWN);
        throw new MediaException("no device for " + locator);
    }

    /** The speaker: reads the whole WAV and knows its length, but plays it nowhere. */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (!"audio/x-wav".equals(type)) throw new MediaException("cannot play " + type);
        try (AudioInputStream in = AudioSystem.getAudioInputStream(new BufferedInputStream(stream))) {
            long frames = 0;
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) frames += n / in.getFormat().getFrameSize();
            Player speaker = new Device(type, null, frames * 1000000L / (long) in.getFormat().getFrameRate());
            speakers.add(speaker);
            return speaker;
        } catch (javax.sound.sampled.UnsupportedAudioFileException e) {
            throw new MediaException("not a WAV: " + e.getMessage());
        }
    }

    /** The speaker's tone: checked as a phone checks it, played nowhere. */
    public static void playTone(int note, int duration, int volume) throws MediaException {
        if (note < 0 || note > 127 || duration <= 0) throw new IllegalArgumentException("bad tone " + note + "/" + duration);
    }

    /** A player of one device; its only control is the device's. */
    private static final class Device implements Player {
        private final String type;
        private final Control control;
        private final long duration;
        private int state = UNREALIZED;

        Device(String type, Control control, long duration) {
            this.type = type;
            this.control = control;
            this.duration = duration;
        }

        public void realize() { if (UNREALIZED == state) state = REALIZED; }
        public void prefetch() { realize(); if (REALIZED == state) state = PREFETCHED; }
        public void start() { prefetch(); state = STARTED; }
        public void stop() { if (STARTED == state) state = PREFETCHED; }
        public void deallocate() { if (PREFETCHED == state) state = REALIZED; }
        public void close() { state = CLOSED; }
        public long setMediaTime(long now) { return 0; }
        public long getMediaTime() { return 0; }
        public int getState() { return state; }
        public long getDuration() { return duration; }
        public String getContentType() { return type; }
        public void setLoopCount(int count) { }
        public void addPlayerListener(PlayerListener listener) { }
        public void removePlayerListener(PlayerListener listener) { }
        public Control[] getControls() { return null == control ? new Control[0] : new Control[] {control}; }

        public Control getControl(String name) {
            for (Class<?> c : null == control ? new Class<?>[0] : control.getClass().getInterfaces()) {
                if (c.getName().equals(name) || c.getSimpleName().equals(name)) return control;
            }
            return null;
        }
    }

    /** The camera: a 160x120 picture of the snapshot's number. */
    private static final class Camera implements VideoControl {
        public Object initDisplayMode(int mode, Object arg) { return null; }
        public void setDisplayLocation(int x, int y) { }
        public void setDisplaySize(int width, int height) { }
        public void setVisible(boolean visible) { }
        public int getSourceWidth() { return 160; }
        public int getSourceHeight() { return 120; }

        public byte[] getSnapshot(String imageType) throws MediaException {
            int n;
            synchronized (Manager.class) {
                n = ++snapshots;
            }
            BufferedImage image = new BufferedImage(getSourceWidth(), getSourceHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.getHSBColor(n / 12f, 0.5f, 0.6f));
            g.fillRect(0, 0, getSourceWidth(), getSourceHeight());
            g.setColor(Color.WHITE);
            g.drawString("snapshot " + n, 10, 60);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new MediaException(e.getMessage());
            }
            return png.toByteArray();
        }
    }

    /** The microphone: a 440 Hz tone, as long as the recording lasted, written as a WAV on commit. */
    private static final class Microphone implements RecordControl {
        private OutputStream stream;
        private long started;

        public void setRecordStream(OutputStream stream) { this.stream = stream; }
        public void startRecord() { started = System.currentTimeMillis(); }

        public void commit() throws IOException {
            int samples = (int) (System.currentTimeMillis() - started) * 8;
            byte[] pcm = new byte[2 * samples];
            for (int i = 0; i < samples; i++) {
                short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
                pcm[2 * i] = (byte) s;
                pcm[2 * i + 1] = (byte) (s >> 8);
            }
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), PCM, samples), AudioFileFormat.Type.WAVE, stream);
        }
    }
}
