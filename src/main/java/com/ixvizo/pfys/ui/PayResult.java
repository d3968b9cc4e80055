/*
 * Splits the raw result on ";" and keeps the braced values of resultStatus and result. memo and
 * any other keys are ignored, and a missing key leaves its field null.
 */
package com.ixvizo.pfys.ui;

/**
 * 支付宝支付结果：解析 PayTask.pay 返回的 resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			}
			// The "=" stops resultStatus, which also starts with "result", from matching here.
			if (resultParam.startsWith("result=")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	/** 取 key={value} 中大括号之间的值 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		// resultStatus={9000} gives 9000; the value ends at the last "}" in the piece.
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
