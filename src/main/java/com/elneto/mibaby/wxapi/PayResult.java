/*
 * Parses the whole string once, in the constructor, into three fields. A null or empty input
 * leaves all of them null, and so does any key that is absent.
 */
package com.elneto.mibaby.wxapi;

import android.text.TextUtils;

/**
 * 支付宝同步返回的结果：resultStatus={9000};memo={...};result={...}，按键取出花括号里的值
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			// resultStatus has to be tested before result, because it also starts with result and
			// would otherwise be stored as result.
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			} else if (resultParam.startsWith("memo")) {
				memo = getValue(resultParam, "memo");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes everything between the key's opening brace and the last closing brace of the part;
		// resultStatus={9000} starts at index 14 and gives 9000.
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
