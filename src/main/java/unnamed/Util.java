package unnamed;

import java.nio.charset.Charset;

public final class Util {

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    //Throws ArrayIndexOutOfBoundsException if offset and byteCount don't fit in size
    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        // The OR is negative if either value is; size - offset < byteCount avoids the overflow
        // offset + byteCount could hit.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(
                    String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
        }
    }


    //Reverses the byte order of the given short.
    public static short reverseBytesShort(short s) {
        // For example 0x1234 becomes 0x3412.
        return (short) ((s & 0xff00) >>> 8 | (s & 0xff) << 8);
    }

    //Reverses the byte order of the given int.
    public static int reverseBytesInt(int i) {
        // >>> shifts in zeros, so the top byte doesn't sign-extend; 0x12345678 becomes 0x78563412.
        return (i & 0xff000000) >>> 24
                | (i & 0x00ff0000) >>> 8
                | (i & 0x0000ff00) << 8
                | (i & 0x000000ff) << 24;
    }

    //Rethrows any throwable without declaring it
    public static void sneakyRethrow(Throwable t) {
        // Binding T to Error makes the compiler treat the call as unchecked; the erased cast
        // throws the original throwable as is.
        Util.<Error>throwUnchecked(t);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwUnchecked(Throwable toThrow) throws T {
        throw (T) toThrow; // Throws a checked exception masquerading as an unchecked exception.
    }

    /**
     * Returns true if the range within {@code a} starting at {@code aOffset} is the same as the range
     * within {@code b} starting at {@code bOffset} for {@code byteCount} bytes.
     */
    public static boolean rangeEquals(
            byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        // Only array indexing bounds the ranges; a byteCount of zero or less returns true.
        for (int i = 0; i < byteCount; i++) {
            if (a[i + aOffset] != b[i + bOffset]) return false;
        }
        return true;
    }
}
