/*
 * Parses a JSON reply shaped as {status:{code, message}, response:{...}} into separate fields,
 * keeping the HTTP status alongside the status code reported in the body.
 */
package com.belrovia.core.web;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceResponse {
	
	private int statusCode;
	private int code;
	private String statusMessage;
	private JSONObject response;
	private String entity;
	
	public String getEntity() {
		return entity;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * code receives the HTTP status, while statusCode comes from status.code in the body. On
	 * invalid JSON every field keeps its default (0 or null). If only status is missing, response
	 * and code are already set when the exception is thrown.
	 */
	public ServiceResponse(final String entity, final int statusCode){
		
		Log.i("ServiceResponse","service response is :: "+entity);
		try {
			JSONObject json = new JSONObject(entity);
			this.response = json.optJSONObject("response");
			this.code = statusCode;
			this.statusCode = json.getJSONObject("status").optInt("code");
			this.statusMessage = json.getJSONObject("status").optString("message");
		} catch (JSONException e) {
			Log.e("ServiceResponse","there was an error parsing the response.");
		}
		
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public JSONObject getResponse() {
		return response;
	}

	public void setResponse(JSONObject response) {
		this.response = response;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

}
