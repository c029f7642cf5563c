/*
 * Parses a GIF byte stream into a list of full-screen ARGB_4444 bitmaps, each with its delay. read
 * wraps the stream in a buffer, resets state, reads the header, logical screen and global color
 * table, and then reads blocks up to the first image; close resumes readFrames to decode the
 * remaining images and closes the stream. For each image, readFrame picks the local or global
 * color table, decodeLzw fills pixels with color indexes, and renderFrame draws them over the
 * previous frame according to that frame's disposal method. Decoding failures are recorded in
 * status rather than thrown, and a nonzero status stops the block loop.
 */
package com.zallarix.lib.gif;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * 解码gifFile文件的具体实现类
 * 
 */
public class GifDecoder {

	/**
	 * Stream used by every read helper; read sets it and close closes it.
	 */
	protected InputStream input;
	/**
	 * 状态（0表示GIF读取状态OK, 1表示格式错误或读取失败， 2表示输入流为空）
	 */
	protected int status;

	/**
	 * 图片总个数
	 */
	protected int frameCount;
	/**
	 * 当前GIF全宽
	 */
	protected int width;
	/**
	 * 当前GIF全高
	 */
	protected int height;
	/**
	 * 是否包含全局颜色表
	 */
	protected boolean hasGlobalColorTable;
	/**
	 * 全局颜色表大小
	 */
	protected int globalColorTableSize;
	/**
	 * 全局颜色表
	 */
	protected int[] globalColorTable;
	/**
	 * 本地颜色表
	 */
	protected int[] localColorTable;

	/**
	 * 当前有效颜色表
	 */
	protected int[] activeColorTable;
	/**
	 * 整个GIF背景颜色
	 */
	protected int backgroundColor;
	/**
	 * 上一帧背景颜色
	 */
	protected int previousBackgroundColor;

	/**
	 * 图像纵横比
	 */
	protected int pixelAspectRatio;
	/**
	 * 背景颜色在全局颜色表中的索引
	 */
	protected int backgroundColorIndex;

	/**
	 * GIF控制扩展块中的字段提供透明颜色索引值
	 */
	protected int transparentColorIndex;

	protected boolean hasLocalColorTable;

	/**
	 * 是否隔行扫描
	 */
	protected boolean interlaced;
	/**
	 * Entry count taken from the low three bits of the image flags, so bits 011 give 16 colors.
	 */
	protected int localColorTableSize;

	/**
	 * Position and size of the current image inside the logical screen; renderFrame clips them to
	 * width and height.
	 */
	protected int frameX;
	protected int frameY;
	protected int frameWidth;
	protected int frameHeight;

	/**
	 * Rectangle of the previous image, kept so that disposal method 2 clears exactly that area.
	 */
	protected int lastFrameX;
	protected int lastFrameY;
	protected int lastFrameWidth;
	protected int lastFrameHeight;

	protected Bitmap currentFrame;
	/**
	 * Disposal method of the previous frame, copied from disposalMethod by resetFrame; 0 means
	 * nothing is restored.
	 */
	protected int lastDisposalMethod = 0;

	// 循环次数
	protected int loopCount = 1;

	/**
	 * 当前数据块缓冲区
	 */
	protected byte block[] = new byte[256];
	/**
	 * Length of the last sub-block read; 0 marks the terminator that ends skipBlocks and
	 * readLoopExtension.
	 */
	protected int blockSize = 0;

	/**
	 * Rendered frames in file order; getFrame indexes into this list.
	 */
	protected Vector<GifFrame> frames;

	/**
	 * LZW string table: each code maps to a prefix code and a last byte, with room for all 4096
	 * codes of 12-bit width.
	 */
	protected short prefixes[];
	protected byte suffixes[];
	/**
	 * Holds a decoded string in reverse order; it is one entry larger than the table, so a full
	 * chain plus the first byte fits.
	 */
	protected byte pixelStack[];

	/**
	 * Color index of each pixel in the current image, row by row with frameWidth entries per row;
	 * the array is reused across frames when it is large enough.
	 */
	protected byte pixels[];

	/**
	 * 帧图像信息
	 */
	protected int disposalMethod = 0;
	protected boolean hasTransparency = false;
	protected int frameDelay = 0;

	protected Bitmap previousFrame;

	/**
	 * False during the constructor's read, which makes readFrames stop after the first image;
	 * after that it is true, so close decodes every remaining image.
	 */
	private boolean initialized = false;

	public GifDecoder(InputStream is) throws IOException {
		read(is);
	}

	/**
	 * Builds a full-screen pixel array: it starts from previousFrame (or from zeros), applies the
	 * previous frame's disposal, and then draws the current image on top.
	 */
	protected void renderFrame() {
		int[] dest = new int[width * height];

		// fill in starting image contents based on last image's dispose code
		if (lastDisposalMethod > 0) {
			// Disposal 3 restores the frame two back. With frameCount 4 (this frame is already
			// counted), n is 2 and frame index 1 is used; with fewer than 3 frames the array
			// starts blank.
			if (lastDisposalMethod == 3) {
				// use image two frames back
				int n = frameCount - 2;
				if (n > 0) {
					previousFrame = getFrame(n - 1);
				} else {
					previousFrame = null;
				}
			}
			if (previousFrame != null) {
				previousFrame.getPixels(dest, 0, width, 0, 0, width, height);
				// copy pixels
				if (lastDisposalMethod == 2) {
					// fill last image rect area with background color
					int c = 0;
					// For a transparent frame the old rectangle is cleared to 0 (fully clear);
					// otherwise it is filled with the background color saved at the last
					// resetFrame.
					if (!hasTransparency) {
						c = previousBackgroundColor;
					}
					for (int i = 0; i < lastFrameHeight; i++) {
						int line = lastFrameY + i;
						// Rows outside the screen are skipped, and columns are clamped: lastFrameX
						// -5 with width 20 on a 10-wide screen clears columns 0 to 9.
						if (line < 0 || line >= height) {
							continue;
						}
						int rowStart = line * width;
						int n1 = rowStart + Math.max(lastFrameX, 0);
						int n2 = rowStart + Math.min(lastFrameX + lastFrameWidth, width);
						for (int k = n1; k < n2; k++) {
							dest[k] = c;
						}
					}
				}
			}
		}

		int pass = 1;
		int inc = 8;
		int iline = 0;
		for (int i = 0; i < frameHeight; i++) {
			int line = i;
			if (interlaced) {
				if (iline >= frameHeight) {
					pass++;
					switch (pass) {
					case 2:
						iline = 4;
						break;
					case 3:
						iline = 2;
						inc = 4;
						break;
					case 4:
						iline = 1;
						inc = 2;
						break;
					}
				}
				line = iline;
				iline += inc;
			}
			line += frameY;
			if (line < height) {
				int k = line * width;
				int dx = k + frameX; // start of line in dest
				int dlim = dx + frameWidth; // end of dest line
				// Clips the row at the right edge of the screen.
				if ((k + width) < dlim) {
					dlim = k + width; // past dest edge
				}
				int sx = i * frameWidth; // start of line in source
				while (dx < dlim) {
					// map color and insert in destination
					int index = ((int) pixels[sx++]) & 0xff;
					int c = activeColorTable[index];
					// An entry of 0 is either the transparent index masked by readFrame or an
					// unused table slot, so those pixels keep what dest already holds.
					if (c != 0) {
						dest[dx] = c;
					}
					dx++;
				}
			}
		}
		// create image for rendered frame
		currentFrame = Bitmap.createBitmap(dest, width, height, Bitmap.Config.ARGB_4444);
	}

	/**
	 * The index wraps modulo frameCount, so 5 with 3 frames gives frame 2; the result is null
	 * before any frame is decoded.
	 */
	public Bitmap getFrame(int n) {
		if (frameCount <= 0) {
			return null;
		}
		n = n % frameCount;
		return frames.elementAt(n).bitmap;
	}

	/**
	 * 读取GIF文件
	 * 
	 * @return 读取状态码
	 */
	public int read(InputStream inputStream) throws IOException {
		// Wraps an unbuffered stream, using a buffer that is the larger of the bytes available now
		// and 8192.
		if (inputStream != null) {
			if (!BufferedInputStream.class.isInstance(inputStream)) {
				inputStream = new BufferedInputStream(inputStream, Math.max(inputStream.available(), 8192));
			}
		}
		resetState();
		if (inputStream != null) {
			input = inputStream;
			readHeader();
			if (!isError()) {
				try {
					readFrames();
				} catch (Throwable e) {
					status = 1;
				}
				if (frameCount < 0) {
					status = 1;
				}
			}
		} else {
			status = 2;
		}
		// Marks the first pass as done, so later readFrames calls no longer stop after one image.
		initialized = true;
		return status;
	}

	/**
	 * Decodes every image left in the stream and then closes it. Both steps swallow exceptions, so
	 * a truncated file keeps the frames decoded up to that point.
	 */
	public void close() {
		try {
			readFrames();
		} catch (Throwable e) {
		}
		try {
			input.close();
		} catch (Exception e) {
		}
	}

	/**
	 * LZW解码当前帧的像素数据
	 */
	protected void decodeLzw() {
		// Decodes variable-width LZW codes, packed least significant bit first across sub-blocks,
		// into pixels. A clear code resets the table and end_of_information stops decoding.
		int NullCode = -1;
		int npix = frameWidth * frameHeight;

		int available;
		int clear;
		int code_mask;
		int code_size;
		int end_of_information;
		int in_code;
		int old_code;
		int bits;
		int code;
		int count;
		int i;
		int datum;
		int data_size;
		int first;
		int top;
		int bi;
		int pi;

		if ((pixels == null) || (pixels.length < npix)) {
			pixels = new byte[npix]; // allocate new pixel array
		}
		if (prefixes == null) {
			prefixes = new short[4096];
		}
		if (suffixes == null) {
			suffixes = new byte[4096];
		}
		if (pixelStack == null) {
			pixelStack = new byte[4097];
		}

		// Initialize GIF data stream decoder.

		data_size = readByte();
		if (data_size < 0 || data_size > 11) {
			// LZW code size may not exceed 12 bits
			status = 1;
			return;
		}
		// With data_size 8, clear is 256, end_of_information is 257, the first free code is 258,
		// and codes start 9 bits wide.
		clear = 1 << data_size;
		end_of_information = clear + 1;
		available = clear + 2;
		old_code = NullCode;
		code_size = data_size + 1;
		code_mask = (1 << code_size) - 1;

		// Decode GIF pixel stream.
		count = 0;
		datum = bits = 0;
		top = 0;
		first = 0;

		// Each code below clear stands for the single index equal to itself.
		for (code = 0; code < clear; code++) {
			prefixes[code] = 0;
			suffixes[code] = (byte) code;
		}

		for (i = 0, bi = 0, pi = 0; i < npix;) {
			// A new code is read only when the pixel stack is empty; otherwise the loop falls
			// through and pops one pixel. Bytes are added to datum one at a time until it holds a
			// whole code.
			if (top == 0) {

				if (bits < code_size) {
					if (count == 0) {
						// Load bytes until there are enough bits for a code.
						count = readBlock();
						if (count <= 0) {
							// End of frame block
							break;
						}
						bi = 0;
					}
					// Append the next byte to the bit buffer.
					datum += (((int) block[bi]) & 0xff) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}

				// Get the next code.
				code = datum & code_mask;
				datum >>= code_size;
				bits -= code_size;

				// Interpret the code

				if ((code > available) || (code == end_of_information)) {
					// A code above the next free slot is invalid, and end_of_information ends the
					// image; either one leaves the remaining pixels to be zeroed below.
					break;
				}
				if (code == clear) {
					// Reset decoder.

					// Starting code size.
					code_size = data_size + 1;
					code_mask = (1 << code_size) - 1;
					available = clear + 2;
					old_code = NullCode;
					continue;
				}
				// After a reset, the first code is emitted directly and becomes the base for the
				// next table entry.
				if (old_code == NullCode) {
					// First code after a reset
					pixelStack[top++] = suffixes[code];
					old_code = code;
					first = code;
					continue;
				}
				in_code = code;
				// The code being defined right now stands for the old string plus that string's
				// own first byte.
				if (code == available) {
					// Code not yet in the table
					pixelStack[top++] = (byte) first;
					code = old_code;
				}
				// Walks the prefix chain and pushes suffixes until it reaches a root code, so the
				// string lies reversed on the stack and is popped in order.
				while (code > clear) {
					pixelStack[top++] = suffixes[code];
					code = prefixes[code];
				}

				// Mask to unsigned
				first = ((int) suffixes[code]) & 0xff;
				// Add a new string to the string table
				if (available >= 0x1000) {
					// Decoding stops once all 4096 codes are defined.
					break;
				}
				pixelStack[top++] = (byte) first;
				prefixes[available] = (short) old_code;
				suffixes[available] = (byte) first;
				available++;
				// Codes widen when the next free code reaches a power of two: available 512 with
				// mask 511 switches to 10 bits and mask 1023.
				if (((available & code_mask) == 0) && (available < 0x1000)) {
					code_size++;
					code_mask += available;
				}
				old_code = in_code;
			}

			top--;

			// Pop a pixel from the stack
			pixels[pi++] = pixelStack[top];
			i++;
		}
		// Pixels the data did not cover get index 0.
		for (i = pi; i < npix; i++) {
			// Clear missing pixels
			pixels[i] = 0;
		}
	}

	protected boolean isError() {
		return status != 0;
	}

	/**
	 * 初始化或重置状态码
	 */

	protected void resetState() {
		status = 0;
		frameCount = 0;
		frames = new Vector<GifFrame>();
		globalColorTable = null;
		localColorTable = null;
	}

	/**
	 * 读取一个字节
	 * 
	 */
	protected int readByte() {
		// On an exception, status becomes 1 and 0 is returned; at end of stream the -1 from read
		// is passed through unchanged.
		int curByte = 0;
		try {
			curByte = input.read();
		} catch (Exception e) {
			status = 1;
		}
		return curByte;
	}

	/**
	 * 读块
	 * 
	 */

	protected int readBlock() {
		// Reads one sub-block: a length byte, then that many bytes into block, looping because
		// read may return fewer. A short block sets status 1. Returns the count read, which is 0
		// for the terminator.
		blockSize = readByte();
		int n = 0;
		if (blockSize > 0) {
			try {
				int count = 0;
				while (n < blockSize) {
					count = input.read(block, n, blockSize - n);
					if (count == -1) {
						break;
					}
					n += count;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (n < blockSize) {
				status = 1;
			}
		}
		return n;
	}

	/**
	 * 读颜色表
	 */
	protected int[] readColorTable(int ncolors) {
		// Each color takes three bytes, so 16 colors read 48 bytes, and each color becomes opaque
		// 0xffRRGGBB.
		int nbytes = 3 * ncolors;
		int n = 0;
		int[] tab = null;
		byte[] c = new byte[nbytes];
		try {
			n = input.read(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (n < nbytes) {
			status = 1;
		} else {
			tab = new int[256]; // max size to avoid bounds checks
			int i = 0;
			int j = 0;
			while (i < ncolors) {
				int r = ((int) c[j++]) & 0xff;
				int g = ((int) c[j++]) & 0xff;
				int b = ((int) c[j++]) & 0xff;
				tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return tab;
	}

	protected void readFrames() {
		// read GIF file content blocks
		boolean done = false;
		// Loops over top-level blocks until the trailer or an error; an unknown introducer byte
		// sets status 1.
		while (!(done || isError())) {
			int code = readByte();
			switch (code) {
			case 0x2C: // image separator
				readFrame();
				// 初始读取时只解码第一帧，其余帧在close()中读取
				if (!initialized) {
					return;
				}
				break;
			case 0x21: // extension
				code = readByte();
				switch (code) {
				case 0xf9: // graphics control extension
					readGraphicControl();
					break;
				case 0xff: // application extension
					readBlock();
					// The application identifier is the first 11 bytes of the block just read.
					String app = "";
					for (int i = 0; i < 11; i++) {
						app += (char) block[i];
					}
					if (app.equals("NETSCAPE2.0")) {
						readLoopExtension();
					} else {
						skipBlocks();
					}
					break;
				case 0xfe:// comment extension
					skipBlocks();
					break;
				case 0x01:// plain text extension
					skipBlocks();
					break;
				default: // uninteresting extension
					skipBlocks();
				}
				break;
			case 0x3b: // terminator
				done = true;
				break;
			default:
				status = 1;
			}
		}
	}

	/**
	 * 读图形控制信息
	 */
	protected void readGraphicControl() {
		readByte(); // block size
		// Disposal comes from bits 2-4 of the packed byte, with 0 treated as 1, and bit 0 flags a
		// transparent index. The delay field is in hundredths of a second, so 5 becomes 50 ms.
		int packed = readByte();
		// disposal method
		disposalMethod = (packed & 0x1c) >> 2;
		// no disposal specified
		if (disposalMethod == 0) {
			disposalMethod = 1;
		}
		// if disposal is 2 or 3, image deleted OR image data restored
		// LastDisposalMethod use to set previousFrame.
		hasTransparency = (packed & 1) != 0;
		frameDelay = readShort() * 10; // delay in milliseconds
		transparentColorIndex = readByte();
		readByte(); // block terminator
	}

	/**
	 * 读文件头和全局信息
	 * 
	 */
	protected void readHeader() {
		// Accepts any six-byte signature that starts with GIF; the version is not checked.
		String id = "";
		for (int i = 0; i < 6; i++) {
			id += (char) readByte();
		}
		// 如果不是GIF文件头，返回错误
		if (!id.startsWith("GIF")) {
			status = 1;
			return;
		}
		readLogicalScreen();
		if (hasGlobalColorTable && !isError()) {
			// read global color table
			globalColorTable = readColorTable(globalColorTableSize);
			// The background index is used only if it falls inside the table.
			if (globalColorTable != null && backgroundColorIndex >= 0 && backgroundColorIndex < globalColorTable.length) {
				backgroundColor = globalColorTable[backgroundColorIndex];
			}
		}
	}

	/**
	 * Reads one image descriptor and its data, renders it, and appends it to frames. The
	 * transparent entry is zeroed in the active table for rendering and restored afterwards,
	 * because the global table is shared by later frames.
	 */
	protected void readFrame() {
		int color = 0;
		frameX = readShort(); // (sub)image position & size
		frameY = readShort();
		frameWidth = readShort();
		frameHeight = readShort();
		int packed = readByte();
		// Rejects negative sizes and sizes whose pixel count overflows int.
		if (frameX < 0 || frameY < 0 || frameWidth < 0 || frameHeight < 0
				|| (long) frameWidth * frameHeight > Integer.MAX_VALUE) {
			status = 1;
		}

		hasLocalColorTable = (packed & 0x80) != 0; //true is local 是局部颜色表

		// 局部颜色表中的颜色个数是2^(n+1)
		localColorTableSize = (int) Math.pow(2, (packed & 0x07) + 1);
		// 隔行扫描标志
		interlaced = (packed & 0x40) != 0;

		if (hasLocalColorTable) {
			// read table
			localColorTable = readColorTable(localColorTableSize);
			activeColorTable = localColorTable;
		} else {
			activeColorTable = globalColorTable;
			// With the global table, a background index equal to the transparent index makes the
			// background 0.
			if (backgroundColorIndex == transparentColorIndex) {
				backgroundColor = 0;
			}
		}
		boolean maskTransparent = hasTransparency && activeColorTable != null
				&& transparentColorIndex >= 0 && transparentColorIndex < activeColorTable.length;
		if (maskTransparent) {
			color = activeColorTable[transparentColorIndex];
			activeColorTable[transparentColorIndex] = 0;
		}
		if (activeColorTable == null) {
			status = 1;
		}

		if (!isError()) {
			decodeLzw();
			skipBlocks(); //跳过每个子块，每个子块开头是有剩下的长度及子块数据data sub-blocks
			if (!isError()) {
				frameCount++;
				currentFrame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
				renderFrame();
				frames.addElement(new GifFrame(currentFrame, frameDelay));
				if (maskTransparent) {
					activeColorTable[transparentColorIndex] = color;
				}
				resetFrame();
			}
		}
	}

	/**
	 * 读逻辑屏幕前7个字节
	 */
	protected void readLogicalScreen() {
		// Reads the logical screen: two little-endian shorts for the size, then a packed byte, the
		// background index and the aspect ratio.
		width = readShort(); // logical screen size
		height = readShort();
		if (width < 0 || height < 0 || (long) width * height > Integer.MAX_VALUE) {
			status = 1;
		}
		int packed = readByte();
		// The low three bits n give 2 << n entries, so n of 7 gives 256.
		hasGlobalColorTable = (packed & 0x80) != 0; // 1 : global color table flag

		// 全局颜色表中的颜色个数是2^(n+1)
		globalColorTableSize = 2 << (packed & 7);

		backgroundColorIndex = readByte();
		pixelAspectRatio = readByte(); 
		// pixel aspect ratio
	}

	/**
	 * 读取NETSCAPE2.0扩展中的循环次数
	 */
	protected void readLoopExtension() {
		do {
			readBlock();
			// Sub-block id 1 carries a little-endian loop count, so bytes 0x0A 0x00 give 10;
			// reading continues to the terminator.
			if (block[0] == 1) {
				//循环次数，low byte first
				int b1 = ((int) block[1]) & 0xff;
				int b2 = ((int) block[2]) & 0xff;
				loopCount = (b2 << 8) | b1;
			}
		} while ((blockSize > 0) && !isError());
	}

	/**
	 * Bytes 0x40 0x01 give 320.
	 */
	protected int readShort() {
		// 小端序，低字节在前
		return readByte() | (readByte() << 8);
	}

	/**
	 * Saves this frame's disposal, rectangle, bitmap and background for the next renderFrame, then
	 * clears the per-frame control values so that a frame without its own control extension gets
	 * defaults.
	 */
	protected void resetFrame() {
		lastDisposalMethod = disposalMethod;
		lastFrameX = frameX;
		lastFrameY = frameY;
		lastFrameWidth = frameWidth;
		lastFrameHeight = frameHeight;
		previousFrame = currentFrame;
		previousBackgroundColor = backgroundColor;

		disposalMethod = 0;
		hasTransparency = false;
		frameDelay = 0;
		localColorTable = null;
	}

	/**
	 * 跳过变长扩展块（每个子块开头是有剩下的长度及子块数据data sub-blocks）
	 */
	protected void skipBlocks() {
		do {
			readBlock();
		} while ((blockSize > 0) && !isError());
	}
}
