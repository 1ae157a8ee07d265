package unnamed;

/**
 * Shared state that is read by several polling threads, so the field is volatile.
 */
public class StateHolder {

    /**
     * Current application state; 0 means the application is closing.
     */
    public volatile int state;
}
