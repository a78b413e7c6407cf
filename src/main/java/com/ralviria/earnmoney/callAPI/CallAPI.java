/*
 * Sends HTTP requests to one fixed API base URL and reports results through a ResultCallBack. The
 * GET, POST and DELETE helpers each run the request in an AsyncTask. In each task, doInBackground
 * builds the connection, reads the body only for a 200 response and stores a ResponseModel, and
 * onPostExecute routes it to onSuccess for 200 or onFailure otherwise. Those three tasks write
 * into class-level static fields rather than locals. callPut instead performs the request on the
 * calling thread and invokes the callback directly.
 */
package com.ralviria.earnmoney.callAPI;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CallAPI {
	public static String strURL = "https://earnapi.example/project/earn_money/api/v1";
	/**
	 * Connect timeout in milliseconds, i.e. 20 seconds; it applies only to establishing the
	 * connection, not to reading the response.
	 */
	final static int CONNECTION_TIME_OUT = 20000;
	private static URL url;
	/**
	 * Result of the most recent async request; each task resets it to code 0 and an empty body
	 * before starting, so an exception leaves that default to be returned.
	 */
	private static ResponseModel apiResponse;
	private static String response = "";
	private static HttpURLConnection urlConnection;
	private static int responseCode;
	private static String TAG = "CAllAPI";

	// On a read or close error the collected text is replaced by the error description.
	private static String getResponseText(InputStream inStream) {
		StringBuilder sb = new StringBuilder();
		BufferedReader bReader = null;
		// A null stream yields an empty string.
		if (inStream != null) {
			try {
				bReader = new BufferedReader(new InputStreamReader(inStream));
				int cp;
				// Reads one character at a time until end of stream, appending each to the
				// builder.
				while ((cp = bReader.read()) != -1) {
					sb.append((char) cp);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sb = new StringBuilder("Message = " + e.getMessage() + "Cause = "
						+ e.getCause());
			} finally {
				if (bReader != null) {
					try {
						bReader.close();
						inStream.close();
					} catch (Exception e) {
						e.printStackTrace();
						sb = new StringBuilder("Message = " + e.getMessage() + "Cause = "
								+ e.getCause());
					}
				}
			}
		}
		return sb.toString();
	}

	public static void callGetAsync(final String token, final String methodName,
									final ResultCallBack resultCallBack) {
		new AsyncTask<Void, Void, ResponseModel>() {

			@Override
			protected ResponseModel doInBackground(Void... arg0) {
				try {
					// Preset to code 0 so that any exception below, including a connect timeout,
					// still returns a result that onPostExecute reports as onFailure with code 0.
					apiResponse = new ResponseModel(0, "");

					url = new URL(strURL + "/" + methodName);
					Log.i("CallAPI", "callGet: "+methodName);
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setConnectTimeout(CONNECTION_TIME_OUT);
					// The token travels in a custom authId header rather than in Authorization.
					urlConnection.setRequestProperty("authId", token);
					urlConnection
							.setRequestProperty("Content-Type", "application/json");
					urlConnection.setRequestProperty("Content-Language", "en-US");
					urlConnection.setRequestProperty("Accept", "application/json");
					urlConnection.setUseCaches(false);
					urlConnection.setRequestMethod("GET");
					responseCode = urlConnection.getResponseCode();
					response = "";

					// Only a 200 response has its body read; any other code leaves response empty,
					// so callers receive onFailure with that code and an empty string.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						response = getResponseText(urlConnection.getInputStream());
					}
					apiResponse = new ResponseModel(responseCode, response);
				} catch (SocketTimeoutException t) {
				} catch (Exception e) {
					e.printStackTrace();
				}
				return apiResponse;
			}

			@Override
			protected void onPostExecute(ResponseModel result) {
				try {
					// A 200 goes to onSuccess with the body. Every other code, including 0 from a
					// failed request, goes to onFailure with an empty string. An exception thrown
					// by a callback leads to a further onFailure with code 0.
					if (result.getResponseCode() == HttpURLConnection.HTTP_OK)
						resultCallBack.onSuccess(result.getResponseCode(), result.getResponse());
					else
						resultCallBack.onFailure(result.getResponseCode(), "");
				} catch (Exception e) {
					e.printStackTrace();
					resultCallBack.onFailure(0, "");
				}
			}
		}.execute();
	}
	public static void callPostAsync(final String token, final String methodName,final HashMap<String, String> data,
								   final ResultCallBack resultCallBack) {
		new AsyncTask<Void, Void, ResponseModel>() {

			@Override
			protected ResponseModel doInBackground(Void... arg0) {
				try {
					// Reset first so a failure anywhere below returns code 0.
					apiResponse = new ResponseModel(0, "");
					url = new URL(strURL+"/" + methodName);
					Log.i("CallAPI", "callPost: "+methodName);
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setConnectTimeout(CONNECTION_TIME_OUT);
					urlConnection.setUseCaches(false);
					urlConnection.setRequestMethod("POST");
					urlConnection.setDoOutput(true);


					OutputStream os = urlConnection.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					// An empty map sends a POST with no body; otherwise the entries are
					// form-encoded by getPostDataString.
					if (!data.isEmpty()) {
						writer.write(getPostDataString(data));
					}
					writer.flush();
					writer.close();
					os.flush();
					os.close();
					responseCode = urlConnection.getResponseCode();
					response = "";

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        response = getResponseText(urlConnection.getInputStream());
                    }
                    apiResponse = new ResponseModel(responseCode, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

				return apiResponse;
			}

			@Override
			protected void onPostExecute(ResponseModel result) {
				try {
					if (result.getResponseCode() == HttpURLConnection.HTTP_OK)
						resultCallBack.onSuccess(result.getResponseCode(), result.getResponse());
					else
						resultCallBack.onFailure(result.getResponseCode(), "");
				} catch (Exception e) {
					e.printStackTrace();
					resultCallBack.onFailure(0, "");
				}
			}
		}.execute();
	}
	/**
	 * Joins entries as key=value pairs separated by &, URL-encoding both sides as UTF-8; for
	 * example, a="x y" becomes "a=x+y". Pair order follows HashMap iteration, which is not
	 * defined, so it may differ from insertion order.
	 */
	public static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for(Map.Entry<String, String> entry : params.entrySet()){
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return result.toString();
	}
	public static void callDeleteAsync(final String token, final String methodName,
								   final ResultCallBack resultCallBack) {
		new AsyncTask<Void, Void, ResponseModel>() {

			@Override
			protected ResponseModel doInBackground(Void... arg0) {
				try {

					// Same flow as the GET task, but without a Content-Type header and without
					// logging the method name.
					apiResponse = new ResponseModel(0, "");
					url = new URL(strURL + "/" + methodName);
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setConnectTimeout(CONNECTION_TIME_OUT);
					urlConnection.setRequestProperty("authId", token);
					urlConnection.setRequestProperty("Content-Language", "en-US");
					urlConnection.setRequestProperty("Accept", "application/json");
					urlConnection.setUseCaches(false);
					urlConnection.setRequestMethod("DELETE");
					responseCode = urlConnection.getResponseCode();
					response = "";

					if (responseCode == HttpURLConnection.HTTP_OK) {
						response = getResponseText(urlConnection.getInputStream());
					}
					apiResponse = new ResponseModel(responseCode, response);
				} catch (SocketTimeoutException t) {
				} catch (Exception e) {
					e.printStackTrace();
				}
				return apiResponse;
			}

			@Override
			protected void onPostExecute(ResponseModel result) {
				try {
					if (result.getResponseCode() == HttpURLConnection.HTTP_OK)
						resultCallBack.onSuccess(result.getResponseCode(), result.getResponse());
					else
						resultCallBack.onFailure(result.getResponseCode(), "");
				} catch (Exception e) {
					e.printStackTrace();
					resultCallBack.onFailure(0, "");
				}
			}
		}.execute();
	}

	/**
	 * Runs synchronously, so it has to be called off the main thread, and the callback fires on
	 * that same calling thread.
	 */
	public static void callPut(String token, String methodName,
							   String content, boolean isJWTNeeded, ResultCallBack resultCallBack) {
		int responseCode = 0;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strURL + "/" + methodName);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(CONNECTION_TIME_OUT);
			// With isJWTNeeded, the token is sent as a bearer Authorization header; otherwise no
			// credential header is added.
			if (isJWTNeeded) {
				urlConnection.setRequestProperty("Authorization",
						"bearer " + token);
			}
			urlConnection.setRequestProperty("Content-Type",
					"application/json");
			urlConnection.setRequestProperty("Content-Language", "en-US");
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod("PUT");
			OutputStream os = urlConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(content);
			writer.flush();
			writer.close();
			os.close();
			responseCode = urlConnection.getResponseCode();
			// onSuccess receives any status that did not throw; for status codes of 400 and above,
			// HttpURLConnection throws from getInputStream, which sends control to the catch
			// block.
			resultCallBack.onSuccess(responseCode,
					getResponseText(urlConnection.getInputStream()));
		} catch (Exception e) {
			e.printStackTrace();
			// responseCode stays 0 if the failure happened before the status was read; the body
			// text comes from the error stream.
			resultCallBack.onFailure(responseCode,
					getResponseText(urlConnection.getErrorStream()));
		}
	}

	/**
	 * Receives request outcomes: onSuccess and onFailure take the HTTP status, or 0 when none was
	 * obtained, and the response text.
	 */
	public interface ResultCallBack {
		void onSuccess(int responseCode, String strResponse);

		void onFailure(int responseCode, String strResponse);

		void onCancelled();
	}
}
