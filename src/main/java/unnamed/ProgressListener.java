package unnamed;

/**
 * Told by the tile cache's fetch thread when a tile request starts and ends.
 */
public interface ProgressListener
{
    /**
     * Request number n has started.
     */
    void onRequest(int n);
    
    /**
     * The running request has ended.
     */
    void onComplete();
}
