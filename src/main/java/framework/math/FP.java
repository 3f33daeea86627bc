/*
 * Converts between ints that carry 8 fractional bits (the value times 256) and floats or decimal
 * text.
 */
package framework.math;

/**
 * Class for fixed point representation and conversion.
 */
public final class FP
{
    public static final int SHIFT = 8;

    public static final int PRECISION_POW = 1 << SHIFT;

    public static int fixedZero = 0 << SHIFT;
    public static int fixedOne = 1 << SHIFT;

    public static int fixedHundred = 100 << SHIFT;

    public final static float toFloat(final int number)
    {
        return (float)number / (float)PRECISION_POW;
    }

    /**
     * Accepts an optional '-', integer digits, an optional '.' and fractional digits; the sign is
     * applied last to the combined value. Example: "-3" gives 3 << 8 = 768 and returns -768.
     */
    public static final int fromString(String number)
    {
        int length = number.length();
        int dotIndex = number.indexOf('.');
        int intPartLength = dotIndex == -1?  length : dotIndex;
        int i = 0;

        boolean negative = number.charAt(i) == '-';
        i = negative?  i + 1 : i; //If it's negative i is 1, else it's 0

        int intPart = 0;
        int decPart = 0;

        while (i < intPartLength)
            intPart = intPart * 10 + number.charAt(i++) - 48; // 48 is an ASCII '0'
        
        // When there is no dot, i becomes length + 1 here, so decPartLength is -1 and the clamp
        // below turns it into 0.
        i++; //We omit '.'
        
        int decPartLength = length - i;
        decPartLength = decPartLength > 0?  decPartLength : 0;

        while (i < length)
            decPart = decPart * 10 + number.charAt(i++) - 48;

        intPart = intPart << SHIFT;
        // The fractional digits divided by the power of ten, in 256ths. The shift is done in a long,
        // so five or more digits (e.g. "2.71828") don't overflow.
        decPart = (int) (((long) decPart << SHIFT) / MathUtils.pow(10, decPartLength));

        int result = intPart + decPart;

        return negative?  -result : result;
    }
}
