package unnamed;

/**
 * Writes log lines to standard output.
 */
public final class Logger
{
    /**
     * Prints text as one line; error marks it as an error.
     */
    public static void log(boolean error, String text)
    {
        // Only errors get a prefix, so plain lines print as they are.
        System.out.println((error ? "ERROR " : "") + text);
    }
}
