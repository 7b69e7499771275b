/*
 * Sends request data to a server over HTTPS and returns the server's reply as a string. Most send
 * methods share one path: openConnection creates a connection with 30-second timeouts,
 * setHttpHeader adds JSON and device headers and selects POST, the request's JSON is written to
 * the output stream, and getResponseData reads the body. sendCertInfo and sendReportInfo instead
 * build a multipart POST with the Apache HTTP client, attaching optional files beside a JSON part.
 * A send method returns IS_TIME_OUT on a socket timeout and null on other caught I/O failures, and
 * the HTTPS path also returns null for any status other than 200, so callers must check for both
 * values before using the result.
 */
package daldedor.icraft.android.http;

import daldedor.icraft.android.http.data.req.AuthRequestInfo;
import daldedor.icraft.android.http.data.req.CertRequestInfo;
import daldedor.icraft.android.http.data.req.ImageResRequestInfo;
import daldedor.icraft.android.http.data.req.NoticeListRequestInfo;
import daldedor.icraft.android.http.data.req.NoticeRequestInfo;
import daldedor.icraft.android.http.data.req.ReportRequestInfo;
import daldedor.icraft.android.http.data.req.ServiceAgreeRequestInfo;
import daldedor.icraft.android.http.data.req.ServiceHistoryRequestInfo;
import daldedor.icraft.android.http.data.req.UserActionRequestInfo;
import daldedor.icraft.android.utill.DLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceClient {
	/**
	 * Log tag used by DLog in the methods that build their JSON inline.
	 */
	private static final String TAG = ServiceClient.class.getSimpleName();

	/**
	 * Sentinel returned in place of a response body when a socket timeout occurs, so callers can
	 * tell a timeout apart from a null failure by comparing against it.
	 */
	public static final String IS_TIME_OUT = "colorzip_brandsafer_server_timeout";

	/**
	 * Must run before connect, because request properties and the method cannot be changed once
	 * the connection is open. setRequestMethod can throw ProtocolException, an IOException, which
	 * is only printed and leaves the connection with whatever was set before it.
	 */
	public void setHttpHeader(HttpsURLConnection conn) {
		try {
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("BS-VERSION", "2.0.1;01.00.01");

			// BS-INFO is built as device model, "Android" and OS release, each followed by a
			// semicolon, then a fixed last field; a model X on release 10 gives "X;Android;10;"
			// plus that field.
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append(android.os.Build.MODEL).append(";");
			sBuilder.append("Android").append(";");
			sBuilder.append(android.os.Build.VERSION.RELEASE).append(";");
			sBuilder.append("AYCA199999");

			conn.setRequestProperty("BS-INFO", sBuilder.toString());

			conn.setRequestMethod("POST");
			// setDoOutput(true) is what lets the send methods obtain getOutputStream and write the
			// JSON body.
			conn.setDoOutput(true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the body only for HTTP 200; any other status, or an IOException while reading,
	 * yields null. The request body must be fully written before this is called, since
	 * getResponseCode completes the request.
	 */
	public String getResponseData(HttpsURLConnection conn) {
		String sResult = null;
		try {
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = conn.getInputStream();
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();

				// Copies the stream in 1024-byte chunks until read returns -1; a 2500-byte body
				// takes reads of 1024, 1024 and 452 bytes.
				byte[] byteBuffer = new byte[1024];
				byte[] byteData = null;
				int nLength = 0;
				while ((nLength = inStream.read(byteBuffer, 0, byteBuffer.length)) != -1) {
					outStream.write(byteBuffer, 0, nLength);
				}
				byteData = outStream.toByteArray();
				inStream.close();

				// Decodes with the platform default charset.
				sResult = new String(byteData);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sResult;
	}

	/**
	 * Posts the auth request's JSON and returns the response body, IS_TIME_OUT or null.
	 */
	public String sendAuthInfo(String strServer, AuthRequestInfo objAuthInfo) {
		String rResult = null;
		try {
			URL url = new URL(strServer);
			HttpsURLConnection conn = openConnection(url);
			setHttpHeader(conn);

			// connect comes after setHttpHeader because headers cannot be added to an open
			// connection.
			conn.connect();
			conn.setInstanceFollowRedirects(true);

			OutputStream out = conn.getOutputStream();
			// The body is the request object's JSON text, encoded with the platform default
			// charset.
			out.write(objAuthInfo.getJSONObject().toString().getBytes());
			out.flush();

			rResult = getResponseData(conn);
		} catch (SocketTimeoutException e) {
			rResult = ServiceClient.IS_TIME_OUT;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rResult;
	}

	/**
	 * Same sequence as sendAuthInfo, for the service agreement request.
	 */
	public String sendAgreeInfo(String strServer, ServiceAgreeRequestInfo objAgreeInfo) {
		String rResult = null;
		try {
			URL url = new URL(strServer);
			HttpsURLConnection conn = openConnection(url);
			setHttpHeader(conn);

			conn.connect();
			conn.setInstanceFollowRedirects(true);

			OutputStream out = conn.getOutputStream();
			out.write(objAgreeInfo.getJSONObject().toString().getBytes());
			out.flush();

			rResult = getResponseData(conn);
		} catch (SocketTimeoutException e) {
			rResult = ServiceClient.IS_TIME_OUT;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rResult;
	}

	/**
	 * Unlike sendAuthInfo, builds the JSON here with a single pushToken field taken from
	 * getDeviceId.
	 */
	public String sendNoticeInfo(String strServer, NoticeRequestInfo objNoticeInfo) {
		String rResult = null;
		try {
			URL url = new URL(strServer);
			HttpsURLConnection conn = openConnection(url);
			setHttpHeader(conn);

			conn.connect();
			conn.setInstanceFollowRedirects(true);

			JSONObject jObject = new JSONObject();
			try {
				jObject.put("pushToken", objNoticeInfo.getDeviceId());
				DLog.d(TAG, "Notice DATA request = " + jObject.toString());
			} catch (JSONException e) {
				DLog.d(TAG, "JSON Request Exception = " + e.toString());
			}

			OutputStream out = conn.getOutputStream();
			out.write(jObject.toString().getBytes());
			out.flush();

			rResult = getResponseData(conn);
			
		} catch (SocketTimeoutException e) {
			rResult = ServiceClient.IS_TIME_OUT;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rResult;
	}

	/**
	 * Same sequence as sendAuthInfo, using the notice list request's own JSON.
	 */
	public String sendNoticeListInfo(String strServer, NoticeListRequestInfo objNoticeInfo) {
		String rResult = null;
		try {
			URL url = new URL(strServer);
			HttpsURLConnection conn = openConnection(url);
			setHttpHeader(conn);
			
			conn.connect();
			conn.setInstanceFollowRedirects(true);
			
			OutputStream out = conn.getOutputStream();
			out.write(objNoticeInfo.getJSONObject().toString().getBytes());
			out.flush();
			
			rResult = getResponseData(conn);
		} catch (SocketTimeoutException e) {
			rResult = ServiceClient.IS_TIME_OUT;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return rResult;
	}
	
	/**
	 * Sends a multipart POST through the Apache client; the file part is optional and the JSON
	 * part is always added. Unlike the HTTPS methods, the body is returned whatever the status
	 * code, and the result is null only when the response has no entity or a non-timeout
	 * IOException occurs.
	 */
	public String sendCertInfo(String strServer, File fFile, CertRequestInfo objCertInfo) {
		HttpClient objHttpClient;
		String rResult = null;

		try {
			objHttpClient = new DefaultHttpClient();
			// Both the connect and the read timeout are 30000 ms, matching openConnection.
			HttpConnectionParams.setConnectionTimeout(objHttpClient.getParams(), 30000);
			HttpConnectionParams.setSoTimeout(objHttpClient.getParams(), 30000);
			HttpPost objHttpPost = new HttpPost(strServer);
			StringBody objStringBody = new StringBody(objCertInfo.getJSONObject().toString(),
					ContentType.APPLICATION_JSON);
			MultipartEntityBuilder tMultipartEntityBuilder = MultipartEntityBuilder.create();
			tMultipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			if (fFile != null) {
				FileBody objFileBody = new FileBody(fFile);
				// The part is named after the file itself, so a file "a.jpg" is sent under the
				// part name "a.jpg".
				tMultipartEntityBuilder.addPart(fFile.getName(), objFileBody);
			}

			// The JSON part's name is the literal string "application/json".
			tMultipartEntityBuilder.addPart("application/json", objStringBody).build();

			HttpEntity objEntity = tMultipartEntityBuilder.build();

			// Content-Type is not set here; the Apache client takes it from the multipart entity,
			// which carries its own boundary.
			objHttpPost.addHeader("Accept", "application/json");
			objHttpPost.addHeader("BS-VERSION", "2.0.1;01.00.01");

			// Same BS-INFO value that setHttpHeader builds.
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append(android.os.Build.MODEL).append(";");
			sBuilder.append("Android").append(";");
			sBuilder.append(android.os.Build.VERSION.RELEASE).append(";");
			sBuilder.append("AYCA199999");

			objHttpPost.addHeader("BS-INFO", sBuilder.toString());
			objHttpPost.setEntity(objEntity);

			HttpResponse objHttpResponse = objHttpClient.execute(objHttpPost);
			HttpEntity objResEntity = objHttpResponse.getEntity();
			if (objResEntity != null) {
				rResult = EntityUtils.toString(objResEntity);
			}
			// Shutting down the connection manager releases the connections held by this one-off
			// client.
			objHttpClient.getConnectionManager().shutdown();
		} catch (SocketTimeoutException e) {
			rResult = ServiceClient.IS_TIME_OUT;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rResult;
	}

	/**
	 * Works like sendCertInfo but with two optional image files, each attached only when non-null
	 * and existing on disk, followed by the JSON part.
	 */
	public String sendReportInfo(String strServer, File fBImgFile, File fMImgFile, ReportRequestInfo objReportInfo) {
		HttpClient objHttpClient;
		String rResult = null;

		try {
			objHttpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(objHttpClient.getParams(), 30000);
			HttpConnectionParams.setSoTimeout(objHttpClient.getParams(), 30000);
			HttpPost objHttpPost = new HttpPost(strServer);

			String jsonData = objReportInfo.getJSONObject().toString();
			StringBody objStringBody = new StringBody(jsonData, ContentType.APPLICATION_JSON);

			MultipartEntityBuilder tMultipartEntityBuilder = MultipartEntityBuilder.create();
			tMultipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			// Parts are added in order: first image, second image, then JSON; if neither file
			// exists only the JSON part is sent.
			if (fBImgFile != null && fBImgFile.exists()) {
				FileBody objFileBody = new FileBody(fBImgFile);
				tMultipartEntityBuilder.addPart(fBImgFile.getName(), objFileBody);
			}

			if (fMImgFile != null && fMImgFile.exists()) {
				FileBody objFileBody = new FileBody(fMImgFile);
				tMultipartEntityBuilder.addPart(fMImgFile.getName(), objFileBody);
			}
			tMultipartEntityBuilder.addPart("application/json", objStringBody);

			HttpEntity objEntity = tMultipartEntityBuilder.build();
			objHttpPost.addHeader("Accept", "application/json");
			objHttpPost.addHeader("BS-VERSION", "2.0.1;01.00.01");

			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append(android.os.Build.MODEL).append(";");
			sBuilder.append("Android").append(";");
			sBuilder.append(android.os.Build.VERSION.RELEASE).append(";");
			sBuilder.append("AYCA199999");

			objHttpPost.addHeader("BS-INFO", sBuilder.toString());
			objHttpPost.setEntity(objEntity);

			HttpResponse objHttpResponse = objHttpClient.execute(objHttpPost);
			HttpEntity objResEntity = objHttpResponse.getEntity();
			if (objResEntity != null) {
				rResult = EntityUtils.toString(objResEntity);
			}
			objHttpClient.getConnectionManager().shutdown();
		} catch (SocketTimeoutException e) {
			rResult = ServiceClient.IS_TIME_OUT;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rResult;
	}

	/**
	 * Same sequence as sendAuthInfo, for the service history request.
	 */
	public String sendTermHistoryInfo(String strServer, ServiceHistoryRequestInfo objHistoryInfo) {
		String rResult = null;
		try {
			URL url = new URL(strServer);
			HttpsURLConnection conn = openConnection(url);
			setHttpHeader(conn);

			conn.connect();
			conn.setInstanceFollowRedirects(true);

			OutputStream out = conn.getOutputStream();
			out.write(objHistoryInfo.getJSONObject().toString().getBytes());
			out.flush();

			rResult = getResponseData(conn);
		} catch (SocketTimeoutException e) {
			rResult = ServiceClient.IS_TIME_OUT;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rResult;
	}
	
	/**
	 * Builds its JSON inline like sendNoticeInfo, with pushToken and type fields.
	 */
	public String sendUserActionInfo(String strServer, UserActionRequestInfo objUserActionInfo) {
		String rResult = null;
		try {
			URL url = new URL(strServer);
			HttpsURLConnection conn = openConnection(url);
			setHttpHeader(conn);

			conn.connect();
			conn.setInstanceFollowRedirects(true);
			
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("pushToken", objUserActionInfo.getDeviceId());
				jObject.put("type", objUserActionInfo.getType());
				DLog.d(TAG, "UserAction DATA request = " + jObject.toString());
			} catch (JSONException e) {
				DLog.d(TAG, "JSON Request Exception = " + e.toString());
			}

			OutputStream out = conn.getOutputStream();
			out.write(jObject.toString().getBytes());
			out.flush();

			rResult = getResponseData(conn);
			
		} catch (SocketTimeoutException e) {
			rResult = ServiceClient.IS_TIME_OUT;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rResult;
	}
	
	/**
	 * Same sequence as sendAuthInfo, for the image resource request.
	 */
	public String sendImageResInfo(String strServer, ImageResRequestInfo objImgResInfo) {
		String rResult = null;
		try {
			URL url = new URL(strServer);
			HttpsURLConnection conn = openConnection(url);
			setHttpHeader(conn);

			conn.connect();
			conn.setInstanceFollowRedirects(true);

			OutputStream out = conn.getOutputStream();
			out.write(objImgResInfo.getJSONObject().toString().getBytes());
			out.flush();

			rResult = getResponseData(conn);
		} catch (SocketTimeoutException e) {
			rResult = ServiceClient.IS_TIME_OUT;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rResult;
	}

	/**
	 * The URL must use https, because the cast throws ClassCastException for a plain http
	 * connection and only IOException is caught here. Returns null when opening the connection
	 * fails.
	 */
	public static HttpsURLConnection openConnection(URL url_conn) {
		HttpsURLConnection conn_https = null;

		try {
			conn_https = (HttpsURLConnection) url_conn.openConnection();

			// 30000 ms for both connect and read; exceeding either surfaces as the
			// SocketTimeoutException that the send methods map to IS_TIME_OUT.
			conn_https.setConnectTimeout(30000);
			conn_https.setReadTimeout(30000);

		} catch (IOException e) {
			return null;
		}

		return conn_https;
	}
}
