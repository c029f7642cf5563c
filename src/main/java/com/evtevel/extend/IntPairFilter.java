package com.evtevel.extend;

/**
 * Predicate over a pair of ints, named current and total.
 */
public interface IntPairFilter {
	public boolean matches(int current, int total);
}
