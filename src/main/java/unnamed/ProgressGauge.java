package unnamed;

import javax.microedition.lcdui.Gauge;

/**
 * Gauge animated by its own thread until awaitCompletion has waited at least waitMillis since
 * construction.
 */
public final class ProgressGauge extends Gauge implements Runnable {

    /**
     * State to determine if progress-bar has finished.
     */
    private volatile boolean finished = false;

    /**
     * Current progress of progress-bar.
     */
    private int progress = 0;

    /**
     * Minimum time the gauge runs before awaitCompletion returns.
     */
    private int waitMillis;

    /**
     * Starting time of gauge.
     */
    private int startTime;

    /**
     * Constructs a new incremental gauge.
     * 
     * @param label    the label text.
     * @param waitMillis the minimum time the gauge runs before
     *                 awaitCompletion returns.
     */
    public ProgressGauge(String label, int waitMillis) {
        super(label, false, 100, 0);

        this.waitMillis = waitMillis;
        this.startTime = MyConstants.elapsedMillis();

        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Runs the gauge incrementally until it is finished.
     */
    public final void run() {
        while (!finished) {
            this.setValue(progress);

            // Wraps from 99 back to 0, so the bar cycles rather than ending.
            progress = (progress + 1) % 100;

            // Sleep a little
            try {
                Thread.sleep(300);
            } catch (InterruptedException err) {
            }
        }
    }

    /**
     * Waits until progress-bar has taken its time and has finished normally.
     */
    public final void awaitCompletion() {
        // With waitMillis 0 this returns at once and just stops the animation thread.
        while (MyConstants.elapsedMillis() < (startTime + waitMillis)) {
            // Sleep for 0.3 seconds
            try {
                Thread.sleep(300);
            } catch (Exception err) {
            }
        }

        // Indicate that gauge is finished taking its time
        finished = true;
    }
}
