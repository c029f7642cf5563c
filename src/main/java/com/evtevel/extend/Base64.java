package com.evtevel.extend;

/**
 * Base64 encoder and decoder using the standard alphabet with '=' padding.
 */
public final class Base64
{
    // lookup table to decode Base64 characters to values (0..63), -1 for invalid
    private static final byte DECODE_TABLE[] = new byte[128];

    // lookup table to encode values (0..63) to the Base64 alphabet
    private static final char ENCODE_TABLE[] = new char[64];

    /**
     * DECODE_TABLE covers only ASCII 0..127. Every other entry stays -1, including '='.
     */
    static
    {
        // initialize invalid lookup table to -1
        for (int i = 0; i < 128; i++)
        {
            DECODE_TABLE[i] = (byte) -1;
        }

        // 'A'..'Z' map to 0..25
        for (int i = 'Z'; i >= 'A'; i--)
        {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }

        // 'a'..'z' map to 26..51
        for (int i = 'z'; i >= 'a'; i--)
        {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }

        // '0'..'9' map to 52..61
        for (int i = '9'; i >= '0'; i--)
        {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }

        DECODE_TABLE['+'] = (byte) 62;
        DECODE_TABLE['/'] = (byte) 63;

        for (int i = 0; i <= 25; i++)
        {
            ENCODE_TABLE[i] = (char) (i + 'A');
        }

        int j = 0;
        for (int i = 26; i <= 51; i++, j++)
        {
            ENCODE_TABLE[i] = (char) (j + 'a');
        }

        j = 0;
        for (int i = 52; i <= 61; i++, j++)
        {
            ENCODE_TABLE[i] = (char) (j + '0');
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /*
     * Test a char for whitespace: space, carriage return, line feed or tab.
     *
     * If any other characters are encountered during the decode, the
     * result is considered invalid.
     */
    private static boolean isWhitespace(char ch)
    {
        return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
    }

    /*
     * test byte for padding.
     */
    private static boolean isPadding(char ch)
    {
        return ch == '=';
    }

    /*
     * test for Base64 bytes.
     */
    private static boolean isBase64Char(char ch)
    {
        // The ch < 128 test must come before the table lookup, so a non-ASCII char returns false
        // instead of indexing past the table.
        return ch < 128 && DECODE_TABLE[ch] != -1;
    }

    /**
     * Base64 encode a byte array.
     *
     * @param in  an array containing binary data
     * @return The encoded text, or null if the input is null.
     */
    public static String encode(byte in[])
    {
        if (in == null)
        {
            return null;
        }

        int bitsLeft = in.length * 8;
        if (bitsLeft == 0)
        {
            return "";
        }

        // Counts 4-char output groups, rounding up. For example, 4 bytes = 32 bits gives 2 groups,
        // or 8 chars.
        int resultSize = (bitsLeft % 24) == 0 ? (bitsLeft / 24) : (bitsLeft / 24 + 1);
        char out[] = new char[4 * resultSize];

        int inPos = 0;
        int outPos = 0;

        // encode input triples and then checks for 1 or 2 octet sequence.
        while (bitsLeft >= 24)
        {
            byte b1 = in[inPos++];
            byte b2 = in[inPos++];
            byte b3 = in[inPos++];

            /* Take the first byte and clear less significant 2 bits: this the first Base64
            alphabet. Shift bits to drop the padded zeros. Store Base64. Take the second byte;
            clear less significant 4 bits and store Base64. Take the next byte; clear less
            significant 6 bits and store Base64 byte. Take the next byte and perform an
            AND operation in order to take only last 6 bits for the last Base64 encode alphabet.
            */
            byte temp1 = (byte) (b2 & (byte) 0x0f);
            byte temp2 = (byte) (b1 & (byte) 0x03);
            // Java's >> sign-extends a negative byte, and the XOR clears the copied sign bits. For
            // b1 = 0xFF, b1 >> 2 gives 0xFF, and ^ 0xC0 gives 0x3F = 63.
            byte a = (b1 & (byte) 0x80) == 0 ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ (byte) 0xC0);
            // Same fix with four sign bits. For b2 = 0x80, b2 >> 4 gives 0xF8, and ^ 0xF0 gives
            // 0x08.
            byte b = (b2 & (byte) 0x80) == 0 ? (byte) (b2 >> 4) : (byte) ((b2 >> 4) ^ (byte) 0xF0);
            byte c = (b3 & (byte) 0x80) == 0 ? (byte) (b3 >> 6) : (byte) ((b3 >> 6) ^ (byte) 0xFC);

            out[outPos++] = ENCODE_TABLE[(int) a];
            // The low 2 bits of b1 move above the high 4 bits of b2 to form one 6-bit value.
            out[outPos++] = ENCODE_TABLE[(int) ((byte) (temp2 << 4) | b)];
            out[outPos++] = ENCODE_TABLE[(int) ((byte) (temp1 << 2) | c)];
            // Masking with 0x3f already gives 0..63, so no sign fix is needed.
            out[outPos++] = ENCODE_TABLE[(int) (b3 & 0x3f)];

            bitsLeft -= 24;
        }

        int k;
        switch (bitsLeft)
        {
            // One leftover byte gives 2 chars plus "==". For example, 0x4D splits into 19 and 16,
            // so it encodes as "TQ==".
            case 8: // 1 octet input available
                byte b1 = in[inPos];
                byte temp = (byte) (b1 & (byte) 0x03);
                k = (b1 & (byte) 0x80) == 0 ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ (byte) 0xC0);
                out[outPos++] = ENCODE_TABLE[k];
                // temp is 0..3, so temp << 4 stays within 0..48.
                out[outPos++] = ENCODE_TABLE[(int) (temp << 4)];
                out[outPos++] = '=';
                out[outPos++] = '=';
                break;
            // Two leftover bytes give 3 chars plus "=".
            case 16: // 2 octets input available
                b1 = in[inPos++];
                byte b2 = in[inPos];

                byte temp1 = (byte) (b2 & (byte) 0x0f);
                byte temp2 = (byte) (b1 & (byte) 0x03);
                byte a = (b1 & (byte) 0x80) == 0 ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ (byte) 0xC0);
                byte b = (b2 & (byte) 0x80) == 0 ? (byte) (b2 >> 4) : (byte) ((b2 >> 4) ^ (byte) 0xF0);

                out[outPos++] = ENCODE_TABLE[(int) a];
                out[outPos++] = ENCODE_TABLE[(int) ((byte) (temp2 << 4) | b)];
                out[outPos++] = ENCODE_TABLE[(int) (temp1 << 2)];
                out[outPos++] = '=';
                break;
        }
        return new String(out);
    }

    /**
     * Base64 decode a string.
     *
     * @param in  a string containing Base64 text
     * @return A newly allocated byte array containing the binary data
     *         decoded from the Base64 text.  If the text could not
     *         be decoded, the result is null.
     */
    public static byte[] decode(String in)
    {

        if (in == null)
        {
            return null;
        }

        // toCharArray returns a new array, so removeWhitespace can compact it in place without
        // touching in.
        char[] data = in.toCharArray();

        // drop whitespace
        int len = removeWhitespace(data);

        // Whitespace is not counted, so "QQ=" (length 3) returns null.
        if (len % 4 != 0)
        {
            // invalid base64 data
            return null;
        }
        int tri = len / 4;
        if (tri == 0)
            return new byte[]
                            {};

        // Sized for full groups. A padded last group returns a shorter copy instead.
        byte[] decodedData = new byte[tri * 3];

        int x = 0;
        int i = 0;
        int j = 0;

        // Every group except the last must be four alphabet chars; '=' in an earlier group returns
        // null.
        for (i = 0; i < tri - 1; i++)
        {
            char b1 = data[x++];
            char b2 = data[x++];
            char b3 = data[x++];
            char b4 = data[x++];
            if (!isBase64Char(b1) || !isBase64Char(b2) || !isBase64Char(b3) || !isBase64Char(b4))
            {
                // invalid base64 encode
                return null;
            }
            byte c1 = DECODE_TABLE[b1];
            byte c2 = DECODE_TABLE[b2];
            byte c3 = DECODE_TABLE[b3];
            byte c4 = DECODE_TABLE[b4];
            // c1..c4 are 0..63, so the right shifts bring in no sign bits. For "TWFu" (19, 22, 5,
            // 46) the first byte is 76 | 1 = 77, which is 'M'.
            decodedData[j++] = (byte) (c1 << 2 | c2 >> 4);
            // >> binds tighter than &, so this masks c3 >> 2 to its low 4 bits.
            decodedData[j++] = (byte) ((c2 & 0xf) << 4 | 0x0f & c3 >> 2);
            decodedData[j++] = (byte) (c3 << 6 | c4);
        }

        // process the last block
        char b1 = data[x++];
        char b2 = data[x++];
        if (!isBase64Char(b1) || !isBase64Char(b2))
        {
            // illegal base64 encode at last block
            return null;
        }
        byte c1 = DECODE_TABLE[b1];
        byte c2 = DECODE_TABLE[b2];

        // decode last block
        char b3 = data[x++];
        char b4 = data[x++];
        if (isBase64Char(b3) && isBase64Char(b4))
        {
            byte c3 = DECODE_TABLE[b3];
            byte c4 = DECODE_TABLE[b4];
            decodedData[j++] = (byte) (c1 << 2 | c2 >> 4);
            decodedData[j++] = (byte) ((c2 & 0xf) << 4 | 0x0f & c3 >> 2);
            decodedData[j++] = (byte) (c3 << 6 | c4);
        }
        else if (isPadding(b3) && isPadding(b4))
        {
            // "xx==" decodes to one byte. Any set bit in c2's low 4 bits makes the input
            // non-canonical, and it returns null.
            if ((c2 & 0xf) != 0)
            {
                // last 4 bits should be all zeros
                return null;
            }
            byte[] embedded = new byte[j + 1];

            System.arraycopy(decodedData, 0, embedded, 0, j);
            embedded[j] = (byte) (c1 << 2 | c2 >> 4);
            return embedded;
        }
        else if (isBase64Char(b3) && isPadding(b4))
        {
            byte c3 = DECODE_TABLE[b3];
            // "xxx=" decodes to two bytes. The low 2 bits of c3 must be zero.
            if ((c3 & 3) != 0)
            {
                // second last 2 bits should be all zeros
                return null;
            }
            byte[] embedded = new byte[j + 2];

            System.arraycopy(decodedData, 0, embedded, 0, j);
            embedded[j++] = (byte) (c1 << 2 | c2 >> 4);
            embedded[j] = (byte) ((c2 & 0xf) << 4 | 0x0f & c3 >> 2);
            return embedded;
        }
        else
        {
            // ('=', data) or other invalid characters in last block
            return null;
        }
        return decodedData;
    }

    /*
    * Remove all whitespace from the char array.
    */
    private static int removeWhitespace(char[] data)
    {
        // Shifts kept chars left and returns the new logical length. Entries past that length are
        // left unchanged.
        if (data == null)
        {
            return 0;
        }
        // input can only get shorter, not longer
        int idx = 0;
        for (int i = 0, ie = data.length; i < ie; i++)
        {
            if (!isWhitespace(data[i]))
            {
                data[idx++] = data[i];
            }
        }
        return idx;
    }
}
