package cn.m4399.operate;

import java.io.UnsupportedEncodingException;

/**
 * Converts byte arrays to/from hexadecimal.
 */
public class HexCodec {
    /**
     * Lower-case digits table.
     */
    private static final char[] HEX_LOWER_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Upper-case digits table.
     */
    private static final char[] HEX_UPPER_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Converts an array of hexadecimal characters into binary data.
     *
     * @param data hexadecimal characters.
     * @return binary data from {@code data}.
     */
    public static byte[] decodeHex(final char[] data) {
        // Output is half the input length; decodeHexInto rejects odd lengths before writing.
        final byte[] out = new byte[data.length >> 1];
        try {
            decodeHexInto(data, out);
        } catch (UnsupportedEncodingException e) {
            // On odd length or a non-hex char, this returns the input's raw default-charset bytes,
            // e.g. "xyz" gives 3 bytes. Callers cannot tell decoded output from raw output.
            e.printStackTrace();
            //try to compatible with non-hex encode.
            return new String(data).getBytes();
        }
        return out;
    }

    /**
     * Converts an array of hexadecimal characters into binary data.
     *
     * @param data hexadecimal characters.
     * @return binary data from {@code data}.
     */
    public static byte[] decodeHex(final String data) {
        return decodeHex(data.toCharArray());
    }

    private static void decodeHexInto(final char[] data, final byte[] out)
            throws UnsupportedEncodingException {
        // two characters form the hex value.
        final int len = data.length;

        if ((len & 0x01) != 0) {
            throw new UnsupportedEncodingException("Odd number of characters.");
        }

        // With the len >> 1 sizing in decodeHex, this check always passes.
        if (out.length < len >> 1) {
            throw new UnsupportedEncodingException("Output array is not large enough to accommodate decoded data.");
        }

        // half of the length is the number of bytes
        for (int i = 0, j = 0; j < len; i++) {
            // High nibble first: "a5" gives 10 << 4 | 5 = 0xA5.
            int f = toDigit(data[j], j) << 4;
            j++;
            f = f | toDigit(data[j], j);
            j++;
            out[i] = (byte) (f & 0xFF);
        }
    }

    /**
     * Converts a hexadecimal character to an integer.
     *
     * @param ch    A character to convert to an integer digit.
     * @param index The index of the character in the source.
     * @return An integer.
     * @throws UnsupportedEncodingException Thrown if {@code ch} is an illegal hex character.
     */
    protected static int toDigit(final char ch, final int index)
            throws UnsupportedEncodingException {
        // Character.digit accepts upper-case and lower-case hex letters alike.
        final int digit = Character.digit(ch, 16);
        if (digit == -1) {
            throw new UnsupportedEncodingException("Illegal hexadecimal character " + ch + " at index " + index);
        }
        return digit;
    }

    /**
     * Converts binary data to an array of lowercase hexadecimal characters.
     *
     * @param data binary data.
     * @return lowercase hexadecimal characters.
     */
    public static char[] encodeHex(final byte[] data) {
        final char[] toDigits = HEX_LOWER_DIGITS;
        final int l = data.length;
        final char[] out = new char[l << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            // The mask runs after int promotion, so byte -1 gives index 15, never a negative one.
            // Output is lower-case, unlike AesCipher.bytesToHex.
            out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = toDigits[0x0F & data[i]];
        }
        return out;
    }
}
