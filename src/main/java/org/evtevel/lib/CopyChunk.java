/*
 * Holds a start index, a per-item size and the item names; total is size times the item count, so
 * size 4 with 3 items gives 12.
 */
package org.evtevel.lib;

class CopyChunk {
	
	final int total;
	final int size;
	final int start;
	
	final String[] items;
	
	CopyChunk(int start, int size, String[] items) {
		this.start = start;
		this.size = size;
		this.total = size * items.length;
		this.items = items;
	}
}
