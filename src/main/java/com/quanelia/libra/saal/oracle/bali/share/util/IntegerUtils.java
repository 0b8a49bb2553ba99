/*
 * Keeps two lazily filled 266-slot arrays, one holding Integer objects and one holding decimal
 * strings, for the values -10 through 255. The int overloads map a value to a slot, create the
 * entry on its first request and return that same instance on later calls. Values outside that
 * range get a new object on every call. The long and Integer overloads narrow or unbox their
 * argument and then reuse the int string path.
 */
package com.quanelia.libra.saal.oracle.bali.share.util;

/*
 * Caches Integer and String values for a small range of integers
 * (starting at -10) to avoid unnecessary memory allocations that
 * have to be reclaimed via gc.
 */

public final class IntegerUtils {

    public static Integer getInteger(int value) {
        // Subtracting the start value -10 moves the range to slots 0 to 265. For example, value 5
        // lands in slot 15, while 256 gives index 266 and fails the bound check.
        int index = value - -10;

        if (index < 266 && index >= 0) {
            Integer cached = _sCachedIntegers[index];

            if (cached == null) {
                cached = new Integer(value);
                _sCachedIntegers[index] = cached;
            }
            return cached;
        }
        return new Integer(value);
    }


    public static String getString(int value) {
        int index = value - -10;

        if (index < 266 && index >= 0) {
            String str = _sCachedStrings[index];

            if (str == null) {
                str = String.valueOf(value);
                _sCachedStrings[index] = str;
            }
            return str;
        }
        return String.valueOf(value);
    }


    public static String getString(long value) {
        // These bounds make the cast to int lossless. The int overload then checks its own slot
        // range, so values 256 to 266 still get fresh strings.
        if (value >= -10L && value <= 266L) {
            return getString((int) value);
        }

        return String.valueOf(value);
    }


    public static String getString(Integer value) {
        // Unboxing a null argument throws NullPointerException.
        return getString(value.intValue());
    }
    private static final int _START_INTEGER = -10;
    private static final int _NUM_CACHED = 266;
    private static Integer[] _sCachedIntegers = new Integer[266];

    private static String[] _sCachedStrings = new String[266];
}
