/*
 * TimerTask that counts its runs and reports each one to a listener. Each start method creates its
 * own Timer for this task, and stop cancels that timer and resets the count.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public final class TickTask extends TimerTask
{
	private TickListener listener = null;
	private Timer timer = null;
	private long ticks = 0;
	public long period = 0;


	public TickTask(final TickListener listener)
	{
		this.listener = listener;
	}

	public final void run()
	{
		ticks++;
		if (null != listener)
			listener.onTick(this);
	}

	/**
	 * A TimerTask can be scheduled only once, so a second start on the same instance fails.
	 */
	public final void startPeriodic(final long timeout, final long period)
	{
		this.period = period;
		this.timer = new Timer();
		// At a fixed rate, runs keep to the schedule set by the first run and catch up after
		// delays.
		timer.scheduleAtFixedRate(this, timeout, period);
	}

	public final void startOnce(final long timeout)
	{
		this.timer = new Timer();
		timer.schedule(this, timeout);
	}

	public final void stop()
	{
		if (null != timer)
			timer.cancel();

		ticks = 0;
	}
}
