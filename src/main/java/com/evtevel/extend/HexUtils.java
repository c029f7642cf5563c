/*
 * Converts bytes to lowercase hex, two digits each with a leading zero below 16, so {10, 255}
 * gives "0aff".
 */
package com.evtevel.extend;

public class HexUtils
{
	public static String toHex(byte[] in)
	{
		int len = in.length;
		StringBuilder buf;

		buf = new StringBuilder(len * 2);

		for (int i = 0; i < len; ++i)
		{
			if ((0xFF & in[i]) < 16)
				buf.append("0");
			buf.append(Integer.toHexString(0xFF & in[i]));
		}

		return buf.toString();
	}
}
