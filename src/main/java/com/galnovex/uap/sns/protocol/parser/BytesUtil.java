package com.galnovex.uap.sns.protocol.parser;

import java.util.Arrays;

public class BytesUtil {

    /**
     * @return a followed by b; a copy of a when b is null
     */
    public static byte[] arraycat (byte[] a, byte[] b) {
        // A null b still yields a new array, never a itself, so callers may change the result.
        if (b == null) {
            return Arrays.copyOf(a, a.length);
        }
        // Pads with zeros to the full length, e.g. 3 plus 2 bytes gives 5, and arraycopy then
        // fills the tail.
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
