/*
 * Sends tracking requests with the Apache HttpClient bundled with Android, building a new client
 * for each call and shutting it down in the finally block. httpGet appends the parameter string as
 * the query and reports the outcome as a boolean. httpPost sends the parameter string as a UTF-8
 * body and returns the response text or null. Network failures are logged through TrackerLog
 * instead of being thrown.
 */
package com.alnonia.videotracker.util;

import com.alnonia.videotracker.debug.TrackerLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	private static final int _MAX_TRY_TIMES = 3;
	private static int _currentTime = 0;
	
	/**
	 * On the normal path the result is true only for status 200; the three named network
	 * exceptions give false.
	 */
	public static boolean httpGet(String url, String param){
		HttpClient httpClient = null;
		try {
			// param is appended after "?" without encoding, so it must already be a valid query
			// string.
			HttpGet getMethod = new HttpGet(url + "?" + param);
			HttpParams httpParams = new BasicHttpParams();
			// 10 s connect and read timeouts. A new client is built per call and shut down once
			// the call is over.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			httpClient = new DefaultHttpClient(httpParams);
			HttpResponse response = httpClient.execute(getMethod);
			int statusCode = response.getStatusLine().getStatusCode();
			return statusCode == HttpStatus.SC_OK;
		} catch (UnknownHostException ex) {
			TrackerLog.e("Error","HttpHelper.httpGet - UnknownHostException occurred while sending: "
					+ ex.getMessage(),ex);
			return false;
		} catch (ClientProtocolException ex) {
			TrackerLog.e("Error","HttpHelper.httpGet - ClientProtocolException occurred while sending: "
					+ ex.getMessage(),ex);
			return false;
		} catch (IOException ex) {
			TrackerLog.e("Error","HttpHelper.httpGet - IOException occurred while sending: " + ex.getMessage(),ex);
			return false;
		} catch (Exception ex) {
			TrackerLog.e("Error","HttpHelper.httpGet - Exception occurred while sending: " + ex.getMessage(),ex);
		} finally {
			// This runs on every path, including the early returns in the catch blocks, so the
			// connection is released each time.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return true;
	}

	/**
	 * Returns the body for any status below 400, so 3xx counts as success; 4xx, 5xx and every
	 * exception give null. The timeouts are 5 s, half of those in httpGet.
	 */
	public static String httpPost(String url, String param) {
		HttpClient httpClient = null;
		try {
			HttpPost postMethod = new HttpPost(url);
			StringEntity stringEntity = new StringEntity(param, HTTP.UTF_8);

			postMethod.setEntity(stringEntity);

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			httpClient = new DefaultHttpClient(httpParams);
			HttpResponse response = httpClient.execute(postMethod);
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode < 400) {
				// A streaming entity is read line by line, and readLine drops the line breaks, so
				// the body "a\nb" comes back as "ab". A non-streaming entity goes through
				// EntityUtils, which keeps the line breaks.
				if (response.getEntity().isStreaming()) {
					BufferedReader reader = new BufferedReader( 
					          new InputStreamReader(response.getEntity().getContent()));
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {	
					 sb.append(line);
					}
					reader.close();
					return sb.toString();
				}
				return EntityUtils.toString(response.getEntity());
			}
		} catch (UnknownHostException ex) {
			TrackerLog.e("Error","HttpHelper.httpGet - UnknownHostException occurred while sending: "
					+ ex.getMessage(),ex);
		} catch (ClientProtocolException ex) {
			TrackerLog.e("Error","HttpHelper.httpGet - ClientProtocolException occurred while sending: "
					+ ex.getMessage(),ex);
		} catch (IOException ex) {
			TrackerLog.e("Error","HttpHelper.httpGet - IOException occurred while sending: " + ex.getMessage(),ex);
		} catch (Exception ex) {
			TrackerLog.e("Error","HttpHelper.httpGet - Exception occurred while sending: " + ex.getMessage(),ex);
		} finally {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
}
