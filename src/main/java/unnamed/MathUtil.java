package unnamed;

/**
 * The arithmetic CLDC's Math lacks, from series.
 */
public final class MathUtil
{
    /**
     * ln 2, used to recombine log(m * 2^k) = log(m) + k ln 2.
     */
    private static final double LN2 = 0.6931471805599453;
    
    
    /**
     * x to the power n, for n >= 0.
     */
    public static double pow(double x, int n)
    {
        // n multiplications; for n <= 0 the result is 1.
        double result = 1.0d;
        for (int i = 0; i < n; i++) {
            result *= x;
        }
        return result;
    }
    
    
    /**
     * e to the power x, from the Taylor series (for negative x, 1 / exp(-x)).
     */
    public static double exp(double x)
    {
        if (x < 0) {
            // For positive x every series term is positive, so nothing cancels.
            return 1.0d / exp(-x);
        }
        double sum = 1.0d;
        double term = 1.0d;
        // Stops once a term no longer changes the sum; exp(1) takes 19 terms.
        for (int n = 1; term > sum * 1e-17; n++) {
            term = term * x / n;
            sum += term;
        }
        return sum;
    }
    
    
    /**
     * Natural logarithm of x > 0: x = m * 2^k with m in [1, 2), and log(m) = 2 atanh((m-1)/(m+1)).
     */
    public static double log(double x)
    {
        int k = 0;
        while (x >= 2.0d) {
            x /= 2.0d;
            k++;
        }
        // Only for x > 0: for zero or negative x this loop never ends.
        while (x < 1.0d) {
            x *= 2.0d;
            k--;
        }
        // For m in [1, 2), z is at most 1/3, so the odd-power series converges fast.
        double z = (x - 1.0d) / (x + 1.0d);
        double power = z;
        double sum = 0.0d;
        for (int n = 1; power > 1e-20; n += 2) {
            sum += power / n;
            power *= z * z;
        }
        return 2.0d * sum + k * LN2;
    }
    
    
    /**
     * Arc tangent in radians: reduced to |x| <= 1 and halved once before the Taylor series.
     */
    public static double atan(double x)
    {
        if (x < 0) {
            return -atan(-x);
        }
        if (x > 1.0d) {
            // For x > 0, atan(x) + atan(1/x) = pi/2.
            return Math.PI / 2 - atan(1.0d / x);
        }
        // atan(x) = 2 atan(x / (1 + sqrt(1 + x^2))), which brings x under 0.42
        double y = x / (1.0d + Math.sqrt(1.0d + x * x));
        double power = y;
        double sum = 0.0d;
        for (int n = 1; power > 1e-20; n += 2) {
            // (n / 2) % 2 alternates the sign: + for n = 1, 5, 9 and - for n = 3, 7.
            sum += ((n / 2) % 2 == 0 ? power : -power) / n;
            power *= y * y;
        }
        return 2.0d * sum;
    }
}
