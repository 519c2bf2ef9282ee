/*
 * Collects query parameters in insertion order and renders them as "key=value" pairs joined by
 * "&", or as a JSON object of raw values.
 */
package com.fenvaza.mallcomm.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {

	private String basePath = "";
	private String subPath = "";
	private List<QueryParam> params;
	private Map<String, QueryParam> paramMap;


	private ApiRequest(QueryParam[] parameters) {
		this.params = new ArrayList<QueryParam>();
		this.paramMap = new HashMap<String, QueryParam>();

		for (QueryParam queryParam : parameters) {
			add(queryParam);
		}
	}


	/**
	 * basePath and subPath start empty and nothing shown sets them, so no '?' is added and the
	 * output is just the pairs. Example: of(centreId(3), createText("q", "a b")) gives
	 * "centreid=3&q=a%20b".
	 */
	public StringBuilder appendTo(StringBuilder o) {
		StringUtils.appendIfNotEmpty(o, basePath);
		StringUtils.appendWithSeparator(o, '/', subPath);
		int len = params.size();
		if (len > 0) {
			if (subPath.length() > 0) {
				StringUtils.appendCharOnce(o, '?');
			}
			params.get(0).appendTo(o);
			for (int i = 1; i < len; i++) {
				o.append("&");
				params.get(i).appendTo(o);
			}
		}
		return o;
	}


	public static ApiRequest of(QueryParam... parameters) {
		return new ApiRequest(parameters);
	}


	/**
	 * A repeated key keeps its first list entry, which appendTo and toJson read, while paramMap
	 * takes the new object.
	 */
	public ApiRequest add(QueryParam param) {
		if (!this.paramMap.containsKey(param.key)) {
			this.params.add(param);
		}
		this.paramMap.put(param.key, param);
		return this;
	}


	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		for (QueryParam param : this.params) {
			try {
				object.put(param.key, param.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object;
	}


	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		appendTo(builder);
		return builder.toString();
	}
}
