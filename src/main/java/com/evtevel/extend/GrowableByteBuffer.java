/*
 * Collects bytes in an array that starts at 8 KB and doubles up to 5 MB. write appends at writePos
 * and returns 0 when the data would exceed the cap. drain returns everything between readPos and
 * writePos, then rewinds both to the front.
 */
package com.evtevel.extend;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class GrowableByteBuffer {
	/**
	 * The cap is 5 MiB, 5,242,880 bytes.
	 */
	static int MAX_SIZE = 5 * 1024 * 1024;

	int capacity = 8 * 1024;

	byte[] buffer = new byte[capacity];

	byte[] scratch = new byte[1024];

	ByteBuffer view = ByteBuffer.wrap(buffer);

	int readPos = 0;

	int writePos = 0;

	boolean grow() {
		if (capacity >= MAX_SIZE) {
			return false;
		}

		// Sizes go 8192, 16384, and so on up to 4,194,304, then are clamped to 5,242,880; after
		// that grow returns false.
		int newSize = capacity * 2;
		if (newSize > MAX_SIZE) {
			newSize = MAX_SIZE;
		}

		byte[] newBuffer = new byte[newSize];
		System.arraycopy(buffer, 0, newBuffer, 0, capacity);
		capacity = newSize;
		buffer = newBuffer;
		// The view is wrapped again because the old one points at the old array. Its position is
		// restored so drain reads from the same offset.
		view = ByteBuffer.wrap(buffer);
		((Buffer) view).position(readPos);

		return true;
	}

	/**
	 * A count of -1, the end-of-stream value of a read, is returned unchanged. A return of 0 means
	 * nothing was written because growing would pass MAX_SIZE.
	 */
	public int write(byte[] data, int count) {
		if (count == -1) {
			return count;
		}

		while (capacity - writePos < count) {
			if (!grow()) {
				return 0;
			}
		}

		System.arraycopy(data, 0, buffer, writePos, count);
		writePos += count;
		return count;
	}

	public byte[] drain() {
		int byteCount = writePos - readPos;

		byte[] bytes = new byte[byteCount];
		view.get(bytes, 0, byteCount);
		// All that was written is drained, so the next write starts at the front again.
		((Buffer) view).clear();

		// After clear() the position is 0, so both indexes go back to the start.
		readPos = view.position();
		writePos = readPos;

		return bytes;
	}
}
