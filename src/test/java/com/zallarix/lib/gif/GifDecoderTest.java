/*
 * Builds minimal GIF89a files byte by byte and checks GifDecoder on them. The constructor reads
 * the header and the first frame, close() reads the remaining frames, frame delays come out in
 * milliseconds, and bytes that are not a GIF leave a format-error status. twoByTwoGif is public
 * and static so the GifView tests play the same images.
 */
package com.zallarix.lib.gif;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.channels.Channels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {

    /**
     * A 2x2 GIF89a with one frame per color, each frame filled with its color and shown for its
     * delay (in hundredths of a second).
     */
    public static byte[] twoByTwoGif(int[] colors, int[] delaysCs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('G'); out.write('I'); out.write('F'); out.write('8'); out.write('9'); out.write('a');
        writeShort(out, 2);
        writeShort(out, 2);
        // The top bit marks a global color table; the low bits 1 give 2^(1+1) = 4 entries.
        out.write(0x81); // global color table of 4 entries
        out.write(0);
        out.write(0);
        for (int i = 0; i < 4; i++) {
            // With fewer than four colors the last one repeats, so the table always holds 4
            // entries; frame f paints index f, so at most four colors fit.
            int c = colors[Math.min(i, colors.length - 1)];
            out.write(Color.red(c)); out.write(Color.green(c)); out.write(Color.blue(c));
        }
        for (int f = 0; f < colors.length; f++) {
            // Graphic control extension: introducer 0x21, label 0xF9 and block size 4, then a
            // packed byte whose bits 2-4 give disposal method 1.
            out.write(0x21); out.write(0xF9); out.write(4); out.write(0x04);
            writeShort(out, delaysCs[f]);
            // Transparent color index 0, then the block terminator.
            out.write(0); out.write(0);
            // Image descriptor covering the whole 2x2 canvas at the origin; the packed byte 0
            // means no local color table and no interlacing.
            out.write(0x2C);
            writeShort(out, 0); writeShort(out, 0); writeShort(out, 2); writeShort(out, 2);
            out.write(0);
            out.write(2); // LZW minimum code size: clear = 4, end = 5, 3-bit codes
            // A clear code before every second pixel keeps the table from growing past 3 bits.
            int[] codes = {4, f, f, 4, f, f, 5};
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            int bits = 0, count = 0;
            for (int code : codes) {
                // Codes are packed least significant bit first, 3 bits each, so 7 codes take 21
                // bits.
                bits |= code << count;
                count += 3;
                while (count >= 8) { data.write(bits & 0xFF); bits >>>= 8; count -= 8; }
            }
            // 21 bits give two full bytes plus 5 leftover bits, which are flushed as a third byte.
            if (count > 0) data.write(bits & 0xFF);
            // The data goes out as one sub-block with its length in front, followed by a
            // zero-length terminator block.
            out.write(data.size());
            out.write(data.toByteArray(), 0, data.size());
            out.write(0);
        }
        // GIF trailer byte.
        out.write(0x3B);
        return out.toByteArray();
    }

    /**
     * GIF stores 16-bit values little-endian: low byte first.
     */
    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v & 0xFF);
        out.write((v >> 8) & 0xFF);
    }

    @Test
    public void readsTheFirstFrameThenTheRestOnCloseWithDelaysAndPixels() throws Exception {
        byte[] gif = twoByTwoGif(new int[] {Color.RED, Color.GREEN}, new int[] {10, 25});

        GifDecoder decoder = new GifDecoder(new ByteArrayInputStream(gif));
        assertEquals(0, decoder.status);
        assertEquals(1, decoder.frameCount); // the first frame only; close() reads the rest

        decoder.close();
        assertEquals(2, decoder.frameCount);
        // Delays in hundredths of a second come out in milliseconds: 10 gives 100 and 25 gives
        // 250.
        assertEquals(100, decoder.frames.get(0).delay);
        assertEquals(250, decoder.frames.get(1).delay);
        assertEquals(Color.RED, decoder.getFrame(0).getPixel(1, 1));
        assertEquals(Color.GREEN, decoder.getFrame(1).getPixel(0, 0));
        // Index 2 of a two-frame GIF shows the first frame's red, so getFrame wraps the index
        // around the frame count.
        assertEquals(Color.RED, decoder.getFrame(2).getPixel(0, 1));
    }

    @Test
    public void decodesAStreamThatReportsNoBytesAvailable() throws Exception {
        byte[] gif = twoByTwoGif(new int[] {Color.BLUE}, new int[] {10});
        // A channel's stream, like a network stream, tells available() 0 before the bytes arrive.
        InputStream in = Channels.newInputStream(Channels.newChannel(new ByteArrayInputStream(gif)));
        assertEquals(0, in.available());

        GifDecoder decoder = new GifDecoder(in);
        assertEquals(0, decoder.status);
        assertEquals(Color.BLUE, decoder.getFrame(0).getPixel(1, 1));
    }

    @Test
    public void reportsAFormatErrorForBytesThatAreNoGif() throws Exception {
        GifDecoder decoder = new GifDecoder(new ByteArrayInputStream("PNG not a gif".getBytes("US-ASCII")));

        // Status 1 is the format error, and no frame is read.
        assertEquals(1, decoder.status);
        assertEquals(0, decoder.frameCount);
    }
}
