/*
 * Pairs a date string with log text and trims the text at its end marker the first time it is
 * read.
 */
package com.sydevia.data;

public class Logging{
	private String date;

	private String _log;

	private boolean _bFormat = true;


	public Logging(String date, String log) {

		_log = log;

		this.date = date;
	}


	public String getDate() {

		return date;

	}


	public void setDate(String date) {

		this.date = date;

	}


	public String getLog() {
		if(_bFormat){
			_bFormat = false;
			// The trim runs only once. For example, "abc---END_SIGNxyz" becomes "abc", and a
			// marker at index 0 is left in place.
			int nIndex = _log.indexOf("---END_SIGN");
			// 截取最后一段日志分隔符 
			if (nIndex > 0) {
				_log = _log.substring(0, nIndex);
			}
		}

		return _log;
	}

}
