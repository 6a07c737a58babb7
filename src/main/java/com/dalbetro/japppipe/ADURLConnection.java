/*
 * Performs one blocking HTTP request and reports the outcome to native code through callbacks
 * keyed by a deputy handle: a start notice, then either the response code with the whole body or
 * an error code. startRequest opens the connection, optionally writes a UTF-8 body, reads the
 * success or error stream into memory and then disconnects. Each failing step records an error
 * kind before rethrowing, and an outer catch routes any exception into the failure callback. The
 * static _activityRunning flag is checked between steps, and when it is false at a check the
 * method ends without a finish or fail callback.
 */
package com.dalbetro.japppipe;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ADURLConnection {	
	/**
	 * Static, so one flag gates every instance; while it is false, no further callbacks are sent.
	 */
	public static boolean _activityRunning = false;
	
	/**
	 * Handle passed to every native callback, so it should be set through setDeputy before
	 * startRequest.
	 */
	long _connectionDeputy = 0;
	/**
	 * Only ordinals reach native code: None 0, Generic 1, ConnectionUnavailable 2, so reordering
	 * the constants changes what the native side receives.
	 */
	public enum ADURLConnectionErrorType {
		ADURLConnectionError_None,
		ADURLConnectionError_Generic,
		ADURLConnectionError_ConnectionUnavailable;
	}
	
	public void startRequest(String urlString, String body){
		URL url;
		ADURLConnectionErrorType error = ADURLConnectionErrorType.ADURLConnectionError_None;
		if(_activityRunning){
			try {
				url = new URL(urlString);
			}catch (MalformedURLException malformed){
				ADLog.w(this, "asapppipe", "Malformed URL: " + urlString);
				error = ADURLConnectionErrorType.ADURLConnectionError_Generic;
				// A malformed URL fails with Generic before the start callback, so the native side
				// sees a failure with no preceding start.
				nativeConnectionDidFail(_connectionDeputy, error.ordinal());
				return;
			}
		if(_activityRunning){
			nativeConnectionDidStartLoading(_connectionDeputy);
			HttpURLConnection urlConnection = null;
			// The body is read in chunks of up to 1024 bytes into outbuf, which stays null unless
			// reading starts; the final success test relies on that.
			byte[] byteBuffer = new byte[1024];
			ByteArrayOutputStream outbuf = null;
			int read = 0;
			OutputStream out = null;
			int responseCode = 200;
				try {
					
					try {
						ADLog.i(this, "asapppipe","opening connection...");
						
						urlConnection = (HttpURLConnection) url.openConnection();
						ADLog.i(this, "asapppipe","...connection opened!");
					} catch (IOException e) {
						ADLog.w(this, "asapppipe", "Unable to open connection to URL: " + url);
						error = ADURLConnectionErrorType.ADURLConnectionError_ConnectionUnavailable;
						throw e;
					}
					// Caching is off, the connection closes after the answer, and compression is
					// refused, so the bytes read are the raw body.
					urlConnection.setUseCaches(false);
					urlConnection.setRequestProperty("connection", "close");
					urlConnection.setRequestProperty("Accept-Encoding", "identity");
					
					urlConnection.setDoInput(true);
					// 90000 ms gives 90 seconds for connecting and again for each wait on a read.
					urlConnection.setConnectTimeout(90000);
					urlConnection.setReadTimeout(90000);
					
					ADLog.i(this, "asapppipe","connection input mode set!");
										
					// With a null body nothing is written; otherwise the UTF-8 bytes set both
					// content-length and fixed-length streaming, e.g. "héllo" encodes to 6 bytes.
					if(body != null){
						byte[] postData ;
						
						try {
							postData = body.getBytes("UTF-8");
							urlConnection.setDoOutput(true);

							urlConnection.setRequestProperty("content-type","text/plain; charset=\"utf-8\"");
							urlConnection.setRequestProperty("content-length", "" + postData.length);
							urlConnection.setFixedLengthStreamingMode(postData.length);
							
							ADLog.i(this, "asapppipe","..going to write!");
							out =  new BufferedOutputStream(urlConnection.getOutputStream());
							out.write(postData);
							out.flush();
							
							ADLog.i(this, "asapppipe","Connection output mode and content set!");
							
						} catch (UnsupportedEncodingException e) {							
							error = ADURLConnectionErrorType.ADURLConnectionError_Generic;
							ADLog.i(this, "asapppipe", "Unable encode UTF8 string for body:\"" + body + "\"");
							throw e;
						} catch (ProtocolException protocolE) {
							ADLog.i(this, "asapppipe", "Unable to post request body:\"" + body + "\" to URL: " + url + " due to Protocol Exception");
							error = ADURLConnectionErrorType.ADURLConnectionError_ConnectionUnavailable;
							throw protocolE;
						}catch (IOException e) {
							ADLog.i(this, "asapppipe", "Unable to post request body:\"" + body + "\" to URL: " + url + " due to IOException");
							error = ADURLConnectionErrorType.ADURLConnectionError_ConnectionUnavailable;
							throw e;
						}finally {
							// The output stream is closed on both success and failure before the
							// response is read.
							if (out != null){
								out.close();
							}
						}					
					}					
					if(_activityRunning){
						if(error == ADURLConnectionErrorType.ADURLConnectionError_None){
							// connect() has no effect when writing the body has already connected.
							urlConnection.connect();
							
							BufferedInputStream in = null;
			
							try{
								ADLog.i(this, "asapppipe","trying getting input stream from connection...");
								
								in = new BufferedInputStream(urlConnection.getInputStream());
								ADLog.i(this, "asapppipe","...input stream got!");				
							}catch (IOException e) {
								// A 4xx or 5xx answer keeps its body on the error stream, and is
								// delivered with its response code like any other answer.
								if (urlConnection.getErrorStream() == null) {
									ADLog.i(this, "asapppipe","Unable to open response stream from URL: " + url);
									error = ADURLConnectionErrorType.ADURLConnectionError_Generic;
									
									throw e;
								}
								in = new BufferedInputStream(urlConnection.getErrorStream());
							}
							
							if (ADMainActivity.AD_DEBUG){
								//get response headers
								Map<String, List<String>> map = urlConnection.getHeaderFields();

								Set<String> keys = map.keySet( );
								for ( String key : keys ) {
									List<String> val = map.get( key );
									ADLog.i(this, "asapppipe", "Field: "+key+" val: ");
									Iterator<String> iterator = val.iterator();
									while(iterator.hasNext())
										ADLog.i(this, "asapppipe","" +iterator.next());
								}
							}
							
							// The code is read after a stream is open, so 4xx and 5xx answers
							// taken from the error stream keep their real code.
							responseCode = urlConnection.getResponseCode();
							outbuf = new ByteArrayOutputStream();
							try {								
								ADLog.i(this, "asapppipe","reading from input stream...");		

								//Read the response from the input stream
								while ((read = in.read(byteBuffer)) != -1) {
									outbuf.write(byteBuffer, 0, read);
								}					
							} catch (IOException e) {
								ADLog.i(this, "asapppipe","Error while reading response from  URL: " + url);
								error = ADURLConnectionErrorType.ADURLConnectionError_Generic;
								throw e;
							} finally {
								if (in != null) {
									in.close();
								}
							}
							if (ADMainActivity.AD_DEBUG){
								ADLog.i(this, "asapppipe","...input stream read with " + outbuf.size() + " bytes!");
							}
						}
					}
					else {
						// Returning inside the try still runs the finally, so the connection is
						// disconnected but no callback is sent.
						return;
					}
					
				} catch (Exception e) {
					//the failure is reported below through the error state; one thrown outside the
					//inner catches, by connect() or the response code lookup, means the connection failed
					if (error == ADURLConnectionErrorType.ADURLConnectionError_None) {
						// Exceptions from the inner steps keep the kind they recorded; only an
						// unclassified one becomes ConnectionUnavailable.
						error = ADURLConnectionErrorType.ADURLConnectionError_ConnectionUnavailable;
					}
				} finally {
					ADLog.i(this, "asapppipe","disconnecting...");
					if (urlConnection != null){
						urlConnection.disconnect();
					}
				}
			
			if(_activityRunning){
				// Success also requires that reading started.
				if(error == ADURLConnectionErrorType.ADURLConnectionError_None && outbuf != null){
					// The whole body is handed over as one array together with its length.
					nativeConnectionDidFinishLoading(_connectionDeputy, responseCode, outbuf.toByteArray(), outbuf.size());
				}
				else {
					// error.ordinal() carries the recorded kind; outbuf is null here when the
					// request failed before reading began.
					nativeConnectionDidFail(_connectionDeputy, error.ordinal());
				}
			}
			else {
				// A request whose activity stopped during transfer ends silently, with no finish
				// or fail callback.
				ADLog.i(this, "asapppipe","Returning because actvity has been terminated!");
				return;
			}
		}
		}
	}
	
	public void setDeputy(long deputy){
		_connectionDeputy = deputy;
	}
	
	public native void nativeConnectionDidStartLoading(long deputy);
	public native void nativeConnectionDidFinishLoading(long deputy, int responseCode, byte[] data, int length);
	public native void nativeConnectionDidFail(long deputy, int error);
}
