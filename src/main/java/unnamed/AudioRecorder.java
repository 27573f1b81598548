package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

/**
 * Microphone capture while broadcasting. A worker thread records about one second at a time and
 * hands each chunk to the listener as index 23, mu-law encoded (type 3), the way
 * VideoCaptureCanvas hands over snapshots.
 */
public final class AudioRecorder implements Runnable {

    /** 8 kHz 16-bit mono PCM, the format AudioRenderer's header plays. */
    private static final String LOCATOR = "capture://audio?encoding=pcm&rate=8000&bits=16&channels=1";

    private EventHandler listener = null;
    private MuLawEncoder encoder = new MuLawEncoder();
    private Thread worker = null;
    private boolean stopped = false;

    public AudioRecorder(final EventHandler listener) {
        this.listener = listener;
    }

    public final void start() {
        stopped = false;
        worker = new Thread(this);
        worker.start();
    }

    /**
     * The worker ends after the chunk in progress, which is then dropped.
     */
    public final void stop() {
        stopped = true;
    }

    public final void run() {
        Player player = null;
        try {
            player = Manager.createPlayer(LOCATOR);
            player.realize();
            RecordControl recorder = (RecordControl) player.getControl("RecordControl");
            player.start();
            while (!stopped) {
                // commit ends the recording, so each chunk needs a fresh stream and start.
                ByteArrayOutputStream chunk = new ByteArrayOutputStream();
                recorder.setRecordStream(chunk);
                recorder.startRecord();
                Thread.sleep(1000);
                recorder.commit();
                byte[] wav = chunk.toByteArray();
                int offset = dataOffset(wav);
                byte[] pcm = new byte[wav.length - offset];
                System.arraycopy(wav, offset, pcm, 0, pcm.length);
                if (!stopped && null != listener) {
                    listener.handleEvent(new IndexedValue(this, 23, new TimedData(encoder.encode(pcm),
                            (byte) 3, Calendar.getInstance().getTime().getTime())));
                }
            }
        } catch (Exception x) {
            RemoteLogger.log(this.getClass().getName() + ": " + x.getMessage());
        }
        if (null != player) player.close();
    }

    /**
     * Start of the samples: past the 'data' chunk header of a RIFF WAVE, or 0 for raw PCM.
     */
    private static int dataOffset(final byte[] wav) {
        if (wav.length < 12 || !"RIFF".equals(new String(wav, 0, 4))) return 0;
        int pos = 12;
        while (pos + 8 <= wav.length) {
            int size = (wav[pos + 4] & 0xff) | (wav[pos + 5] & 0xff) << 8
                    | (wav[pos + 6] & 0xff) << 16 | (wav[pos + 7] & 0xff) << 24;
            if ("data".equals(new String(wav, pos, 4))) return pos + 8;
            pos += 8 + size + (size & 1);
        }
        return wav.length;
    }
}
