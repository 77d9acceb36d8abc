/*
 * Swing button that shows elapsed seconds as hours:minutes:seconds, driven by a one-second Timer
 * whose ticks raise the count and refresh the label. pause() toggles the timer together with the
 * paused flag, and restart() zeroes the count.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Both the timer's ticks and this button's own clicks call actionPerformed, because the clock
 * listens to both; only a tick counts a second.
 */
public class Clock extends JButton implements ActionListener {

	protected Timer ticker = null;
	protected int seconds = 0;
	protected boolean paused = false;

	public Clock() {
		// The timer fires every 1000 ms into actionPerformed but is not started here, so start()
		// or restart() must be called.
		ticker = new Timer(1000, this);
		setHorizontalAlignment(SwingConstants.CENTER);
		addActionListener(this);
		paused = false;

	}

	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() != ticker)
			return;
		seconds++;
		setText(toString(seconds));
		repaint();
	}

	/**
	 * Fields are not zero-padded: 3725 gives h=1, m=(3725-3600)/60=2, s=5, so the result is
	 * "1:2:5". The shared buf is cleared and reused on each call.
	 */
	public String toString(int t) {
		int h = t / 3600;
		int m = (t - 3600 * h) / 60;
		int s = t - 3600 * h - 60 * m;
		buf.delete(0, buf.length());
		buf.append(h).append(':').append(m).append(':').append(s);
		return buf.toString();
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Returns true only when the timer actually changed state. If the flag and the timer disagree,
	 * nothing changes and the result is false.
	 */
	public boolean pause() {
		if (paused) {
			// do resume
			if (!ticker.isRunning()) {
				ticker.start();
				paused = !paused;
				return true;
			}
		} else {
			// do pause
			if (ticker.isRunning()) {
				ticker.stop();
				paused = !paused;
				return true;
			}
		}
		return false;
	}

	public void restart() {
		seconds = 0;
		paused = false;
		ticker.restart();
	}

	public void start() {
		ticker.start();
	}

	public void stop() {
		ticker.stop();
	}

	public boolean isRunning() {
		return ticker.isRunning();
	}

	// Instance fields
	private StringBuilder buf = new StringBuilder(8);
}
