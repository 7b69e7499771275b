/*
 * Sends app requests to a server as HTTP POSTs and returns the server's reply body as a String.
 * Most send methods follow one path: open an HttpURLConnection to the given URL, set 60-second
 * timeouts, apply setHttpHeader, write a JSON body, then read the reply through getResponseData.
 * sendCertInfo and sendReportInfo instead build a multipart form with the Apache client, adding
 * file parts beside a JSON part. A caught SocketTimeoutException makes any send method return
 * IS_TIME_OUT, and other caught I/O failures return null. The class keeps no per-request state, so
 * each call opens its own connection.
 */
package daldedor.icraft.android.http;

import android.os.Build;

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

public class ServiceClient_HTTPDEV
{
    private final static String TAG = ServiceClient_HTTPDEV.class.getSimpleName();

    /**
     * Every send method returns this string in place of a body when it catches a
     * SocketTimeoutException, so a caller can tell a timeout from a null failure by comparing
     * against it.
     */
    public final static String IS_TIME_OUT = "colorzip_brandsafer_server_timeout";

    /**
     * Prepares a connection for a JSON POST. It must run before getOutputStream or
     * getResponseCode, because HttpURLConnection refuses header and method changes once it is
     * connected.
     */
    public void setHttpHeader( HttpURLConnection conn )
    {
        try
        {
            conn.setRequestProperty( "Connection", "Keep-Alive" );
            conn.setRequestProperty( "Accept", "application/json" );
            conn.setRequestProperty( "Content-Type", "application/json" );
            conn.setRequestProperty( "BS-VERSION", "2.0.1;01.00.01" );
            // Builds a value of the form MODEL;Android;RELEASE;YOUR_APP_ID from the device's build
            // fields.
            conn.setRequestProperty( "BS-INFO", Build.MODEL + ";" + "Android" + ";" + Build.VERSION.RELEASE + ";" + "YOUR_APP_ID" );
            // setRequestMethod can throw ProtocolException, which is an IOException, so that is
            // what this block catches. On that failure the properties already set are kept.
            conn.setRequestMethod( "POST" );
            // Without doOutput set to true, the later getOutputStream call would fail.
            conn.setDoOutput( true );
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
    }

    public void setHttpMultipartHeader( HttpURLConnection conn )
    {

    }

    /**
     * Returns the whole body only for status 200. Any other code, including other 2xx codes such
     * as 201, leaves the result null, as does an IOException during the read.
     */
    public String getResponseData( HttpURLConnection conn )
    {
        String responseMsg = null;

        try
        {
            // Asking for the status code completes the request that the caller started by writing
            // to the output stream.
            int responseCode = conn.getResponseCode();

            if ( responseCode == HttpURLConnection.HTTP_OK )
            {
                InputStream inStream = conn.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[ ] byteBuffer = new byte[ 1024 ];
                int nLength = 0;
                // Copies the body in 1024-byte chunks until read returns -1. For example, a
                // 2500-byte body arrives as 1024, 1024 and 452 bytes before the end is seen.
                for ( ; ; )
                {
                    nLength = inStream.read( byteBuffer, 0, byteBuffer.length );

                    if ( nLength == -1 )
                    {
                        break;
                    }

                    buffer.write( byteBuffer, 0, nLength );
                }

                byte[ ] byteData;
                byteData = buffer.toByteArray();
                inStream.close();
                // Decodes with the platform default charset, as no charset is named.
                responseMsg = new String( byteData );
            }
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }

        return responseMsg;
    }

    /**
     * Posts the JSON form of info. It returns getResponseData's result, IS_TIME_OUT on a socket
     * timeout, or null for a malformed URL or another I/O failure.
     */
    public String sendAuthInfo( String urlServer, AuthRequestInfo info )
    {
        String resMsg = null;

        try
        {
            URL serUrl = new URL( urlServer );

            HttpURLConnection con = (HttpURLConnection) serUrl.openConnection();

            // Both limits are in milliseconds, so 60000 gives 60 seconds each for connecting and
            // for waiting on data.
            con.setConnectTimeout( 60000 );
            con.setReadTimeout( 60000 );
            setHttpHeader( con );

            // Getting the output stream opens the connection, which is why setHttpHeader has to
            // run first.
            OutputStream outstream = con.getOutputStream();
            // String.getBytes without arguments encodes with the platform default charset.
            outstream.write( info.getJSONObject().toString().getBytes() );
            outstream.flush();

            resMsg = getResponseData( con );

        }
        catch ( SocketTimeoutException e )
        {
            // This catch sits before the IOException catch because SocketTimeoutException is a
            // subclass of it. The compiler rejects the reverse order as unreachable.
            resMsg = IS_TIME_OUT;
        }
        catch ( MalformedURLException e )
        {
            e.printStackTrace();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }

        return resMsg;
    }

    /**
     * Follows the same steps and returns the same results as sendAuthInfo, with a
     * ServiceAgreeRequestInfo body.
     */
    public String sendAgreeInfo( String urlServer, ServiceAgreeRequestInfo info )
    {
        String resMsg = null;

        try
        {
            URL serUrl = new URL( urlServer );

            HttpURLConnection con = (HttpURLConnection) serUrl.openConnection();

            con.setConnectTimeout( 60000 );
            con.setReadTimeout( 60000 );
            setHttpHeader( con );

            OutputStream outstream = con.getOutputStream();
            outstream.write( info.getJSONObject().toString().getBytes() );
            outstream.flush();

            resMsg = getResponseData( con );

        }
        catch ( SocketTimeoutException e )
        {
            resMsg = IS_TIME_OUT;
        }
        catch ( MalformedURLException e )
        {
            e.printStackTrace();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }

        return resMsg;
    }

    /**
     * Unlike the other JSON senders, it does not use a getJSONObject form. It builds its own body
     * holding only the device id.
     */
    public String sendNoticeInfo( String urlServer, NoticeRequestInfo info )
    {
        String resMsg = null;

        try
        {
            URL serUrl = new URL( urlServer );

            HttpURLConnection con = (HttpURLConnection) serUrl.openConnection();

            con.setConnectTimeout( 60000 );
            con.setReadTimeout( 60000 );
            setHttpHeader( con );


            JSONObject jObject = new JSONObject();
            try
            {
                // The value from getDeviceId is sent under the key pushToken.
                jObject.put( "pushToken", info.getDeviceId() );

                DLog.d( TAG, "Notice DATA request = " + jObject.toString() );
            }
            catch ( JSONException e )
            {
                // If put fails, the object is sent as far as it was filled, possibly as an empty
                // {}.
                DLog.d( TAG, "JSON Request Exception = " + e.toString() );
            }


            OutputStream outstream = con.getOutputStream();
            outstream.write( jObject.toString().getBytes() );
            outstream.flush();

            resMsg = getResponseData( con );

        }
        catch ( SocketTimeoutException e )
        {
            resMsg = IS_TIME_OUT;
        }
        catch ( MalformedURLException e )
        {
            e.printStackTrace();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }

        return resMsg;
    }

    /**
     * Follows the same steps and returns the same results as sendAuthInfo, with a
     * NoticeListRequestInfo body.
     */
    public String sendNoticeListInfo( String urlServer, NoticeListRequestInfo info )
    {
        String resMsg = null;

        try
        {
            URL serUrl = new URL( urlServer );

            HttpURLConnection con = (HttpURLConnection) serUrl.openConnection();

            con.setConnectTimeout( 60000 );
            con.setReadTimeout( 60000 );
            setHttpHeader( con );

            OutputStream outstream = con.getOutputStream();
            outstream.write( info.getJSONObject().toString().getBytes() );
            outstream.flush();

            resMsg = getResponseData( con );

        }
        catch ( SocketTimeoutException e )
        {
            resMsg = IS_TIME_OUT;
        }
        catch ( MalformedURLException e )
        {
            e.printStackTrace();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }

        return resMsg;
    }

    /**
     * Multipart upload through the Apache client, not HttpURLConnection, with the same 60 s
     * timeouts as the other requests.
     */
    public String sendCertInfo( String urlServer, File certFile, CertRequestInfo info )
    {
        // Stays null when the response has no entity or a non-timeout I/O error is caught. Unlike
        // getResponseData, this path returns the body whatever the status code is.
        String resMsg = null;

        try
        {
            // A new client is made per call, so each upload has its own connection manager, which
            // is shut down after the reply is read.
            HttpClient httpclient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout( httpclient.getParams(), 60000 );
            HttpConnectionParams.setSoTimeout( httpclient.getParams(), 60000 );
            HttpPost httppost = new HttpPost( urlServer );

            String jParam = info.getJSONObject().toString();

            // The JSON text becomes one form part typed application/json.
            StringBody objStringBody = new StringBody( jParam, ContentType.APPLICATION_JSON );

            MultipartEntityBuilder tMultipartEntityBuilder = MultipartEntityBuilder.create();
            tMultipartEntityBuilder.setMode( HttpMultipartMode.BROWSER_COMPATIBLE );

            // A null certFile sends the form with only the JSON part. The file part is named after
            // the file itself.
            if ( certFile != null )
            {
                FileBody objFileBody = new FileBody( certFile );
                tMultipartEntityBuilder.addPart( certFile.getName(), objFileBody );
            }

            // The JSON part's form field name is the literal application/json.
            HttpEntity objEntity = tMultipartEntityBuilder.addPart( "application/json", objStringBody )
                    .build();

            // No Content-Type header is set here, because the multipart entity supplies its own
            // type with the boundary.
            httppost.addHeader( "Accept", "application/json" );
            httppost.addHeader( "BS-VERSION", "2.0.1;01.00.01" );
            httppost.addHeader( "BS-INFO", Build.MODEL + ";" + "Android" + ";" + Build.VERSION.RELEASE + ";" + "YOUR_APP_ID" );
            httppost.setEntity( objEntity );
            HttpResponse response = httpclient.execute( httppost );
            HttpEntity httpentity = response.getEntity();

            if ( httpentity != null )
            {
                // Reading the entity fully into a String happens before shutdown closes the
                // connection.
                resMsg = EntityUtils.toString( httpentity );
            }
            httpclient.getConnectionManager().shutdown();

        }
        catch ( SocketTimeoutException e )
        {
            resMsg = IS_TIME_OUT;
        }
        catch ( MalformedURLException e )
        {
            e.printStackTrace();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }

        return resMsg;
    }

    /**
     * Like sendCertInfo, but it can carry two files. Each file is added only if it is non-null and
     * exists on disk, so a missing path is left out without any error.
     */
    public String sendReportInfo( String urlServer, File certFile, File productFiles, ReportRequestInfo info )
    {
        String resMsg = null;

        try
        {
            HttpClient httpclient  = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout( httpclient.getParams(), 60000 );
            HttpConnectionParams.setSoTimeout( httpclient.getParams(), 60000 );
            HttpPost httppost = new HttpPost( urlServer );

            String jParam = info.getJSONObject().toString();
            StringBody objStringBody = new StringBody( jParam, ContentType.APPLICATION_JSON );

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode( HttpMultipartMode.BROWSER_COMPATIBLE );


            if ( null != certFile )
            {
                if ( certFile.exists() )
                {
                    FileBody objCertFileBody = new FileBody( certFile );
                    // Each file part's field name is its own file name, so two files with the same
                    // name produce two parts under one name.
                    builder.addPart( certFile.getName(), objCertFileBody );
                }
            }

            if ( null != productFiles )
            {
                if ( productFiles.exists() )
                {
                    FileBody objProdFileBody = new FileBody( productFiles );
                    builder.addPart( productFiles.getName(), objProdFileBody );
                }
            }

            // The JSON part is added after any file parts, which sets its position in the form
            // body.
            builder.addPart( "application/json", objStringBody );

            HttpEntity objEntity = builder.build();

            httppost.addHeader( "Accept", "application/json" );
            httppost.addHeader( "BS-VERSION", "2.0.1;01.00.01" );
            httppost.addHeader( "BS-INFO", Build.MODEL + ";" + "Android" + ";" + Build.VERSION.RELEASE + ";" + "YOUR_APP_ID" );
            httppost.setEntity( objEntity );

            HttpResponse response = httpclient.execute( httppost );
            HttpEntity httpentity = response.getEntity();

            if ( httpentity != null )
            {
                resMsg = EntityUtils.toString( httpentity );
            }
            httpclient.getConnectionManager().shutdown();

            // Logs the entity's toString form after the request has finished.
            DLog.e( "HCI", objEntity.toString() );

        }
        catch ( SocketTimeoutException e )
        {
            resMsg = IS_TIME_OUT;
        }
        catch ( MalformedURLException e )
        {
            e.printStackTrace();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }

        return resMsg;
    }

    /**
     * Follows the same steps and returns the same results as sendAuthInfo, with a
     * ServiceHistoryRequestInfo body.
     */
    public String sendTermHistoryInfo( String urlServer, ServiceHistoryRequestInfo info )
    {
        String resMsg = null;

        try
        {
            URL serUrl = new URL( urlServer );

            HttpURLConnection con = (HttpURLConnection) serUrl.openConnection();

            con.setConnectTimeout( 60000 );
            con.setReadTimeout( 60000 );
            setHttpHeader( con );

            OutputStream outstream = con.getOutputStream();
            outstream.write( info.getJSONObject().toString().getBytes() );
            outstream.flush();

            resMsg = getResponseData( con );

        }
        catch ( SocketTimeoutException e )
        {
            resMsg = IS_TIME_OUT;
        }
        catch ( MalformedURLException e )
        {
            e.printStackTrace();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }

        return resMsg;
    }

    /**
     * Like sendNoticeInfo, it builds its own body rather than calling getJSONObject.
     */
    public String sendUserActionInfo( String urlServer, UserActionRequestInfo info )
    {
        String resMsg = null;

        try
        {
            URL serUrl = new URL( urlServer );

            HttpURLConnection con = (HttpURLConnection) serUrl.openConnection();

            con.setConnectTimeout( 60000 );
            con.setReadTimeout( 60000 );
            setHttpHeader( con );

            JSONObject jObject = new JSONObject();
            try
            {
                // The body has two keys: pushToken from the device id, and type from info.getType.
                jObject.put( "pushToken", info.getDeviceId() );
                jObject.put( "type", info.getType() );

                DLog.d( TAG, "UserAction DATA request = " + jObject.toString() );
            }
            catch ( JSONException e )
            {
                DLog.d( TAG, "JSON Request Exception = " + e.toString() );
            }

            OutputStream outstream = con.getOutputStream();
            outstream.write( jObject.toString().getBytes() );
            outstream.flush();

            resMsg = getResponseData( con );

        }
        catch ( SocketTimeoutException e )
        {
            resMsg = IS_TIME_OUT;
        }
        catch ( MalformedURLException e )
        {
            e.printStackTrace();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }

        return resMsg;
    }

    /**
     * Follows the same steps and returns the same results as sendAuthInfo, with an
     * ImageResRequestInfo body.
     */
    public String sendImageResInfo( String urlServer, ImageResRequestInfo info )
    {
        String resMsg = null;

        try
        {
            URL serUrl = new URL( urlServer );

            HttpURLConnection con = (HttpURLConnection) serUrl.openConnection();

            con.setConnectTimeout( 60000 );
            con.setReadTimeout( 60000 );
            setHttpHeader( con );

            OutputStream outstream = con.getOutputStream();
            outstream.write( info.getJSONObject().toString().getBytes() );
            outstream.flush();

            resMsg = getResponseData( con );

        }
        catch ( SocketTimeoutException e )
        {
            resMsg = IS_TIME_OUT;
        }
        catch ( MalformedURLException e )
        {
            e.printStackTrace();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }

        return resMsg;
    }
}
