/*
 * Performs one form-encoded POST to a fixed URL and returns the reply as JSON. run opens the
 * connection with timeouts set and caching off, writes the URL-encoded pairs as the body, and
 * parses the body of a 200 reply. Any other status reads the error stream and throws an
 * ApiException, with 502 and 503 mapped to ApiNotAvailableException.
 */
package de.dortevik.truthforfriends.api;

import android.content.Context;
import android.util.Log;

import com.github.ignition.core.tasks.IgnitedAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestTask extends IgnitedAsyncTask<Context, BasicNameValuePair, Void, JSONObject> {

    public static boolean DEBUG = false;

    private static final String TAG = "request";

    /**
     * Timeouts are in milliseconds: 15 seconds to connect and 10 seconds per read.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 10000;

    private final String url;

    public RequestTask(String url) {
        this.url = url;
    }

    @Override
    public JSONObject run(BasicNameValuePair... paramsArray) throws ApiException, IOException, ProtocolException,
            JSONException {
        byte[] responseBytes = null;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setDefaultUseCaches(false);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.connect();

        // Pairs keep the order given, so the endPoint pair built by AbstractRequest comes first in
        // the body.
        List<BasicNameValuePair> params = Arrays.asList(paramsArray);
        String postParametersString = buildPostParamsString(params);
        OutputStream out = connection.getOutputStream();
        out.write(postParametersString.getBytes());
        out.flush();
        out.close();

        int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream input = connection.getInputStream();
            responseBytes = IOUtils.toByteArray(input);
            input.close();
            String responseString = new String(responseBytes);
            if (DEBUG) {
                Log.d(TAG, responseString);
            }
            // A 200 body that is not a JSON object throws JSONException here rather than an
            // ApiException.
            return new JSONObject(responseString);
        } else {
            // getErrorStream returns null when there is no error body, so responseBytes can stay
            // null in the exception.
            InputStream err = connection.getErrorStream();
            // The error body goes into the exception; it is logged only in debug mode.
            if (err != null) {
                responseBytes = IOUtils.toByteArray(err);
                err.close();
            }
            if (DEBUG) {
                Log.e(TAG, "response code: " + responseCode);
                if (responseBytes != null) {
                    Log.e(TAG, new String(responseBytes));
                }
            }
        }
        throw giveException(responseCode, responseBytes);
    }

    /**
     * Protected so subclasses can map further status codes. For example, 503 gives
     * ApiNotAvailableException, while 404 gives a plain ApiException.
     */
    protected ApiException giveException(int responseCode, byte[] responseBytes) {
        if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY || responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
            return new ApiNotAvailableException(responseCode, responseBytes);
        }
        return new ApiException(responseCode, responseBytes);
    }

    private String buildPostParamsString(List<BasicNameValuePair> paramsList) {
        // Produces name=value pairs joined by & with UTF-8 encoding, e.g. a=1&b=x+y for a=1 and
        // b="x y".
        return URLEncodedUtils.format(paramsList, "UTF-8");
    }

}
