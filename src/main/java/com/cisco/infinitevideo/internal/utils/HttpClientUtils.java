package com.cisco.infinitevideo.internal.utils;

import android.content.ContentValues;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Plain HTTP requests outside the back-end API (caption files, token validation).
 */
public class HttpClientUtils
{
    private static final HttpClientUtils sInstance = new HttpClientUtils();

    public static HttpClientUtils instance()
    {
        return sInstance;
    }

    /**
     * No certificate pins are configured, so a secure connection is checked by the platform's
     * trust store alone, and a plain one is left as it is.
     */
    public void doSSLPinning(HttpURLConnection conn)
    {
    }

    /**
     * Returns the body of a GET request.
     */
    public String getJsonUrlRaw(String url) throws IOException
    {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    /**
     * Posts the form and returns the body of the reply.
     */
    public String postJsonUrlRaw(String url, ContentValues form) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : form.valueSet()) {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(entry.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(sb.toString().getBytes("UTF-8"));
        out.close();
        return read(conn);
    }

    private String read(HttpURLConnection conn) throws IOException
    {
        conn.setReadTimeout(20000);
        doSSLPinning(conn);
        int resp = conn.getResponseCode();
        InputStream in = resp >= 400 ? conn.getErrorStream() : conn.getInputStream();
        String body = in == null ? "" : IOUtils.toString(in, "UTF-8");
        if (resp >= 400)
            throw new IOException("Http error(" + resp + "): " + body);
        return body;
    }
}
