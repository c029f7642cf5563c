/*
 * Splits the raw string on ';', keeps the text between "={" and the last '}' of each part, and
 * holds only resultStatus and result; memo and unknown keys are dropped. For
 * "resultStatus={9000}", open is 12 and close is 18, so the key is "resultStatus" and the value is
 * "9000".
 */
package com.zallarix.plugin;

/**
 * Alipay's answer to a payment, parsed from its result string
 * "resultStatus={9000};memo={...};result={...}".
 */
class PayResult {
	private String resultStatus;
	private String result;

	PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			int open = part.indexOf("={");
			int close = part.lastIndexOf("}");
			// Parts with no "={", or with no '}' after it, are skipped; a null raw string leaves
			// both fields null.
			if (open < 0 || close < open) {
				continue;
			}
			String key = part.substring(0, open);
			String value = part.substring(open + 2, close);
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			}
		}
	}

	String getResultStatus() {
		return resultStatus;
	}

	String getResultInfo() {
		return result;
	}
}
