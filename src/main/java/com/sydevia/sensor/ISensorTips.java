package com.sydevia.sensor;

/**
 * Turns a sub-device's InquiryStatus answer (the raw JSON, {"Name":"InquiryStatus",
 * "InquiryStatus":{"DevType","DevStatus"}}) into the tip shown under its name; null for none.
 */
public interface ISensorTips {

	String getTips(String arrTips);
}
