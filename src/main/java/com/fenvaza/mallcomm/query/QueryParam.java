/*
 * Holds one query parameter, a text or Integer value under a key, and renders it for a URL.
 */
package com.fenvaza.mallcomm.query;

import java.net.URLEncoder;

public class QueryParam {

	protected String key;
	private Object value;


	private QueryParam(String key, String value) {
		this.key = key;
		this.value = value;
	}


	private QueryParam(String key, Integer value) {
		this.key = key;
		this.value = value;
	}


	public static QueryParam centreId(int centreId) {
		return create("centreid", centreId);
	}


	public static QueryParam localId(int localId) {
		return create("localid", localId);
	}


	public static QueryParam create(String key, Integer value) {
		return new QueryParam(key, value);
	}


	public static QueryParam createText(String key, String value) {
		return new QueryParam(key, value);
	}


	public static QueryParam profileId(int profileId) {
		return create("profileid", profileId);
	}


	public static QueryParam roleId(int roleid) {
		return create("roleid", roleid);
	}


	public StringBuilder appendTo(StringBuilder builder) {
		builder.append(key);
		builder.append('=');
		builder.append(getEncodedValue());
		return builder;
	}


	public String getKey() {
		return key;
	}


	public Object getValue() {
		return value;
	}


	/**
	 * Returns the value in string form; text values are URL encoded.
	 *
	 * @return value in string form, text escaped with URL encoding.
	 */
	public String getEncodedValue() {
		// URLEncoder writes spaces as "+" and real pluses as "%2B", so the replace changes only
		// spaces: "a b+c" becomes "a%20b%2Bc". Integers, and text that fails to encode, go through
		// String.valueOf, so a null value gives "null".
		if (this.value instanceof String) {
			try {
				return URLEncoder.encode(this.value.toString(), "UTF-8").replace("+", "%20");
			} catch (Exception ex) {

			}
		}
		return String.valueOf(this.value);
	}


	@Override
	public String toString() {
		// Unlike appendTo, shows the raw value without encoding.
		return key + "=" + value;
	}
}
