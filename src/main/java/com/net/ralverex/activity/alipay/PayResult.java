package com.net.sordy.activity.alipay;

/**
 * A pay answer of the form "resultStatus={9000};result={...};memo={...}". A part that is missing
 * stays null. A value may itself contain ";" or braces: it runs up to the "}" that is followed by
 * ";" and the next "key={", or by the end of the answer.
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = valueOf(rawResult, "resultStatus");
		result = valueOf(rawResult, "result");
		memo = valueOf(rawResult, "memo");
	}

	private static String valueOf(String raw, String key) {
		String prefix = key + "={";
		int start = -1;
		int from = 0;
		while (true) {
			int i = raw.indexOf(prefix, from);
			if (i < 0) {
				return null;
			}
			if (i == 0 || raw.charAt(i - 1) == ';') {
				start = i + prefix.length();
				break;
			}
			from = i + 1;
		}
		int end = raw.indexOf('}', start);
		while (end >= 0) {
			String rest = raw.substring(end + 1);
			if (rest.trim().isEmpty() || rest.matches("(?s);\\s*\\w+=\\{.*")) {
				return raw.substring(start, end);
			}
			end = raw.indexOf('}', end + 1);
		}
		return null;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
