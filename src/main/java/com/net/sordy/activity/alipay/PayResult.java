/*
 * The answer is parsed once, in the constructor. Parts other than resultStatus and result, such as
 * memo, are skipped.
 */
package com.net.sordy.activity.alipay;

/**
 * A pay answer of the form "resultStatus={9000};result={...};memo={...}", split on ";" into
 * key={value} parts. A part that is missing stays null.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={")) {
				resultStatus = valueOf(part);
			} else if (part.startsWith("result={")) {
				result = valueOf(part);
			}
		}
	}

	private static String valueOf(String part) {
		// This takes the text between the first "={" and the last "}", so "resultStatus={9000}"
		// gives 9000. A part with no closing brace makes substring throw.
		return part.substring(part.indexOf("={") + 2, part.lastIndexOf('}'));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
