/*
 * Immutable pair of a raw response body string and its HTTP status code.
 */
package com.belrovia.core.web;

public class WebResponse {
	
	private int statusCode;
	private String entity;
	
	public String getEntity() {
		return entity;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public WebResponse(final String entity, final int statusCode){
		this.entity = entity;
		this.statusCode = statusCode;
	}

}
