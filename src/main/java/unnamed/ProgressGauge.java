/*
 * A non-interactive gauge that, when run on its own thread, adds step to its value once a second
 * until stop() is called or the next value would equal target.
 */
package unnamed;

import javax.microedition.lcdui.Gauge;

/**
 * Progress gauge used to indicate activity.
 */
public final class ProgressGauge extends Gauge
    implements Runnable {

    // target value
    private int target;

    // amount of increment/decrement
    private int step;

    private volatile boolean stopped = false;

    public ProgressGauge(final String label, final int maxValue,
            final int initialValue, final int target, final int step) {
        super(label, false, maxValue, initialValue);
        this.target = target;
        this.step = step;
    }

    public final void run() {
        while (!stopped) {
            final int candidate = getValue()+step;
            // The match must be exact. For example, starting at 0 with step 3 and target 10, the
            // loop never breaks and runs until stop().
            if (candidate == target) {
                break;
            } else {
                setValue(candidate);
            }
            try {
                Thread.currentThread().sleep(1000);
            } catch (InterruptedException ex) {
            }
        }
    }

    public final void stop() {
        stopped = true;
    }
}
