/*
 * Sends a POST body to a URL with HttpURLConnection and returns the reply, as text from POST or as
 * raw bytes from POST2 via getBytes. Both methods set 5000 ms connect and read timeouts and write
 * the body. They read the response only when the status is 200, unwrapping gzip when the
 * Content-Encoding header mentions it. Any other status and every exception yield null, so a
 * caller cannot tell a network error from a server error.
 */
package com.torderix.demo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HttpTool {

    public static String POST(String urlString, String postString) {
        InputStream is = null;
        String result = null;

        try {
            URL url = new URL(urlString);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setDoOutput(true);
            con.connect();


            // 发送post请求参数
            OutputStream os = con.getOutputStream();
            DataOutputStream out = new DataOutputStream(os);
            // writeBytes keeps only the low eight bits of each char, so the body arrives intact
            // only when every character is at most U+00FF.
            out.writeBytes(postString);
            out.flush();
            out.close();


            // 读取返回内容
            int responseCode = con.getResponseCode();

            // Only 200 counts as success; 201, 204 or any error status leave result null without
            // reading the body.
            if(responseCode == HttpURLConnection.HTTP_OK) {
                is = con.getInputStream();

                //如果启用了GZIP压缩,情况下，从服务器获取的输入流需要先解压缩
                String contentEncoding = con.getContentEncoding();

                // Uses contains rather than equals, so any header value that includes "gzip", such
                // as "x-gzip", also triggers decompression.
                if(contentEncoding != null && contentEncoding.contains("gzip"))
                {
                    is = new GZIPInputStream(is);
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder builder = new StringBuilder();
                String line;

                try {
                    // Lines are joined without their terminators and decoded with the default
                    // charset, so a reply of several lines comes back as one line.
                    while((line = reader.readLine()) != null){
                        builder.append(line);
                    }
                    result = builder.toString();
                } finally {
                    is.close();
                    con.disconnect();
                }
            }
            // 断开连接
            con.disconnect();

        } catch (Exception e) {
        }

        return result;
    }



    public static byte []POST2(String urlString, String postString) {
        InputStream is = null;
        byte []result = null;

        try {
            URL url = new URL(urlString);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setDoOutput(true);
            con.connect();


            // 发送post请求参数
            OutputStream os = con.getOutputStream();
            DataOutputStream out = new DataOutputStream(os);
            out.writeBytes(postString);
            out.flush();
            out.close();


            // 读取返回内容
            int responseCode = con.getResponseCode();

            if(responseCode == HttpURLConnection.HTTP_OK) {
                is = con.getInputStream();

                //如果启用了GZIP压缩,情况下，从服务器获取的输入流需要先解压缩
                String contentEncoding = con.getContentEncoding();

                if(contentEncoding != null && contentEncoding.contains("gzip"))
                {
                    is = new GZIPInputStream(is);
                }

                try {
                    // getBytes reads to end of stream, so the whole body is held in memory. The
                    // finally block closes the stream even if the read throws.
                    result = getBytes(is);
                } finally {
                    is.close();
                    con.disconnect();
                }
            }
            // 断开连接
            con.disconnect();

        } catch (Exception e) {
        }

        return result;
    }



    public static byte[] getBytes(InputStream is) throws IOException {
        byte[] bytes = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;

        // read returns -1 only at end of stream, and len may be below 1024, so only the first len
        // bytes of each chunk are copied. For example, a 2500-byte body may arrive as 1024 + 1024
        // + 452 bytes.
        while ((len = is.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }

        // The input stream is left open; closing it is the caller's job, as POST2 does in its
        // finally block.
        outputStream.close();
        bytes = outputStream.toByteArray();

        return bytes;
    }

}
