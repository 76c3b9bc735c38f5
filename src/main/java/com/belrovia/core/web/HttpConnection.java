/*
 * Sends GET and POST requests through Apache HttpClient and turns the replies into response
 * objects. getInstance hands out one shared instance. Each send method asks getHttpClient for a
 * client and executes the request, then passes the HttpResponse to one of two extractors. The
 * extractors read the whole body as a string and pair it with the HTTP status. Errors are logged
 * and reach callers only as a null return, never as a thrown exception.
 */
package com.belrovia.core.web;

import android.util.Log;

import com.belrovia.core.util.IOUtility;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class HttpConnection {
	
	/**
	 * Holds the client most recently built by getHttpClient; each request replaces it with a fresh
	 * one.
	 */
	private HttpClient httpClient;
	private static HttpConnection instance;
	
	/**
	 * Creates the instance lazily on the first call and returns that same object afterwards.
	 */
	public static HttpConnection getInstance(){
		if (instance == null){
			
			instance = new HttpConnection();
		}
		return instance;
	}

	/**
	 * Posts to the URL with no body and wraps the reply as a WebResponse; returns null if the
	 * request fails or if body extraction fails.
	 */
	public WebResponse sendPostRequest(String urlString){
		
		HttpPost post = new HttpPost(urlString);
		try{
			HttpResponse response = getHttpClient().execute(post);
			return extractToResponseModel(response);
			
        }catch (Exception e) {
        	Log.e(getClass().getName() + "#sendPostRequest", "", e);
            return null;
        }
	}
	
public ServiceResponse sendPostRequestWithBody(String urlString, JSONObject body){
		
		HttpPost post = new HttpPost(urlString);
		Log.i("HttpConnection","service url is :: "+urlString);
		// If the encoding is rejected, the error is only logged and the request still goes out
		// with no entity.
		try {
			post.setEntity(new StringEntity(body.toString(),"UTF8"));
		} catch (UnsupportedEncodingException e) {
			Log.e("HttpConnection", "encoding not supported on device");
		}
		
		post.setHeader("Content-type", "application/json");
		try{
			HttpResponse response = getHttpClient().execute(post);
			// Uses the JSON-parsing ServiceResponse model, unlike the other send methods.
			return extractToNewResponseModel(response);
			
        }catch (Exception e) {
        	Log.e(getClass().getName() + "#sendPostRequest", "", e);
            return null;
        }
	}
	
	public WebResponse sendGetRequest(String urlString){
		try{
			HttpGet get = new HttpGet(urlString);
			HttpResponse response = getHttpClient().execute(get);
			return extractToResponseModel(response);
        }catch (Exception e) {
        	Log.e(getClass().getName() + "#sendGetRequest", "", e);
            return null;
        }
	}
	
	public HttpResponse sendGetRequestForRawResponse(String urlString){
		try{
			
			// HttpGet parses the string as a URI, which rejects a raw '>' character, so it is
			// percent-encoded first.
			urlString = urlString.replace(">", "%3E");
			HttpGet get = new HttpGet(urlString);
			// The response is returned unread, so the caller is responsible for consuming its
			// entity.
			return getHttpClient().execute(get);
			
        }catch (Exception e) {
        	Log.e(getClass().getName() + "#sendGetRequestForRawResponse", "", e);
            return null;
        }
	}
	
	public WebResponse extractToResponseModel(HttpResponse response){
		
		WebResponse responseModel = null;
		try{
			
			// Reads the full body into memory; a response without an entity throws here, and the
			// method then returns null.
			String entity = (IOUtility.convertStreamToString(response.getEntity().getContent()));
			responseModel = new WebResponse(entity, response.getStatusLine().getStatusCode());
            
		}catch (Exception e) {
			Log.e(getClass().getName().toString() + "#extractToResponseModel", "Error extracting response", e);	
		}
		
		return responseModel;
	}
	
	
	public ServiceResponse extractToNewResponseModel(HttpResponse response){
		
		ServiceResponse responseModel = null;
		try{
			
			String entity = (IOUtility.convertStreamToString(response.getEntity().getContent()));
			responseModel = new ServiceResponse(entity, response.getStatusLine().getStatusCode());
            
		}catch (Exception e) {
			Log.e(getClass().getName().toString() + "#extractToResponseModel", "Error extracting response", e);	
		}
		
		return responseModel;
	}
	
	/**
	 * Builds a new client with its own thread-safe connection manager on every call. It uses
	 * HTTP/1.1, ISO-8859-1 as the default content charset and 10 s (10 * 1000 ms) connect and read
	 * timeouts, with plain http on port 80 and SSL on 443.
	 */
	private HttpClient getHttpClient(){
		
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
       
		HttpParams params = new BasicHttpParams();
            
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		
		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		HttpConnectionParams.setSoTimeout(params, 10 * 1000);
		
		HttpProtocolParams.setUseExpectContinue(params, true);

		SchemeRegistry schReg = new SchemeRegistry();
			
	    schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", sf, 443));
		
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
		
		httpClient = new DefaultHttpClient(conMgr, params);
		
		return httpClient;
	}
	
}
