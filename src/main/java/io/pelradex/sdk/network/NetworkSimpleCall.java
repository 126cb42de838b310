/*
 * Performs a blocking HTTPS GET and returns the response body as a string. makeNetworkCall opens
 * the connection with a 4 s connect timeout and an 8 s read timeout. On status 200 it reads the
 * body through readInputStreamToString; otherwise it reads the error body to log it or to raise
 * it. The connection is disconnected in the finally block.
 */
package io.pelradex.sdk.network;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

public class NetworkSimpleCall {

    /**
     * Returns the body on 200, and an empty string on 401 or any status other than 200, 502, 503
     * and 504. For 502, 503 and 504 it throws a ConnectException carrying the error body. A null
     * or empty URL throws NullPointerException, and the cast fails for a URL that is not HTTPS.
     */
    static String makeNetworkCall(String baseUrl) throws IOException {
        InputStream errorStream = null;
        String response = "";
        HttpsURLConnection urlConnection = null;
        int status = 0;

        try {

            if (baseUrl == null || baseUrl.isEmpty()) {
                LoggingUtil.d("Request url is null or empty. Canceling request");
                throw new NullPointerException();
            } else {
                LoggingUtil.d("Making network request with Url: " + baseUrl);
            }

            urlConnection = (HttpsURLConnection) new URL(baseUrl).openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(8000);
            urlConnection.setConnectTimeout(4000);
            urlConnection.setDoInput(true);

            // getResponseCode sends the request and blocks until the status line arrives or a
            // timeout expires.
            status = urlConnection.getResponseCode();

            if (status == 200) {
                // readInputStreamToString returns null if reading fails, so a 200 response can
                // still yield null.
                response = readInputStreamToString(urlConnection);
            } else {
                errorStream = urlConnection.getErrorStream();
                Scanner s = new Scanner(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]));
                // The \Z delimiter makes next() read the whole error body in one token; no body
                // reads as an empty one.
                s.useDelimiter("\\Z");
                String body = s.hasNext() ? s.next() : "";

                switch (status) {
                    case 401:
                        LoggingUtil.w("Response error: " + body);

                        return response;
                    case 502:
                    case 504:
                    case 503:
                        throw new ConnectException("\n" + body);
                }
            }

        } catch (Exception e) {

            throw e;

        } finally {

            try {
                assert urlConnection != null;
                urlConnection.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return response;
    }

    /**
     * Joins the body's lines with no separators, since readLine strips them; for example "a\nb"
     * becomes "ab". Returns null on any read error.
     */
    private static String readInputStreamToString(HttpURLConnection urlConnection) {

        String result = null;
        StringBuilder sb = new StringBuilder();
        InputStream is = null;

        try {

            is = new BufferedInputStream(urlConnection.getInputStream());

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is)
            );

            String inputLine = "";
            while ((inputLine = reader.readLine()) != null) {
                sb.append(inputLine);
            }
            result = sb.toString();

        } catch (Exception e) {
            LoggingUtil.i("Error reading InputStream");
            result = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LoggingUtil.i("Error closing InputStream");
                }
            }
        }

        return result;
    }


}
