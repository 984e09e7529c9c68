/*
 * Sends multipart/form-data uploads for Volley, and passes every other request unchanged to
 * HurlStack. For a MultiPartRequest, performRequest first turns the text fields and file heads
 * into bytes so the exact body length is known. It then opens a connection and streams each head,
 * followed by that head's file read from disk, and finally the closing boundary. The status, body
 * stream and headers are then wrapped in an Apache HttpResponse, which Volley parses like any
 * other reply.
 */
package com.zenraro.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Volley stack that sends a MultiPartRequest as multipart/form-data (text fields first, then the
 * files streamed from disk with a fixed length). Other requests go through HurlStack.
 */
public class MultiPartStack extends HurlStack {

    /**
     * Line break that HTTP multipart syntax requires between header lines and after each part.
     */
    private static final String CRLF = "\r\n";

    /**
     * Only MultiPartRequest takes the custom path. The caller's additionalHeaders are merged over
     * the request's own headers.
     */
    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        if (!(request instanceof MultiPartRequest)) {
            return super.performRequest(request, additionalHeaders);
        }
        MultiPartRequest<?, ?> multiPart = (MultiPartRequest<?, ?>) request;
        // A random UUID with its dashes removed gives 32 hex characters, so the boundary is 36
        // characters long and is new for every call.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");

        // Part heads are built first so that the total length is known before sending.
        List<byte[]> heads = new ArrayList<byte[]>();
        // Runs parallel to heads, one entry per head: null marks a text field whose value is
        // already inside its head, and a File marks bytes to stream after the head.
        List<File> files = new ArrayList<File>();
        long length = 0;
        Map<String, String> fields = multiPart.getStringParts();
        if (fields != null) {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                // A field with a null value is sent as an empty part rather than skipped, so every
                // key in the map reaches the server.
                byte[] part = ("--" + boundary + CRLF + "Content-Disposition: form-data; name=\""
                        + e.getKey() + "\"" + CRLF + "Content-Type: text/plain; charset=UTF-8"
                        + CRLF + CRLF + (e.getValue() == null ? "" : e.getValue()) + CRLF)
                        .getBytes("UTF-8");
                heads.add(part);
                files.add(null);
                length += part.length;
            }
        }
        // Each file adds its head, its size on disk and a trailing CRLF. For example, a 120-byte
        // head and a 1000-byte file add 1122 to length.
        for (Map.Entry<String, File> e : multiPart.getFileParts().entrySet()) {
            File file = e.getValue();
            byte[] head = ("--" + boundary + CRLF + "Content-Disposition: form-data; name=\""
                    + e.getKey() + "\"; filename=\"" + file.getName() + "\"" + CRLF
                    + "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes("UTF-8");
            heads.add(head);
            files.add(file);
            length += head.length + file.length() + CRLF.length();
        }
        // The closing boundary, with the two extra dashes, ends the body.
        byte[] tail = ("--" + boundary + "--" + CRLF).getBytes("UTF-8");
        length += tail.length;

        HttpURLConnection connection = createConnection(new URL(request.getUrl()));
        // Uses the request's own timeout; MultiPartRequest sets it to 60 seconds.
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // Copied into a new map so the putAll of additionalHeaders neither touches the request's
        // headers nor loses to them.
        Map<String, String> headers = new HashMap<String, String>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            connection.addRequestProperty(h.getKey(), h.getValue());
        }
        // setRequestProperty replaces any Content-Type added above, so the boundary written in the
        // body is always the one the server is told.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // The declared length must equal the bytes written. If a file changes size after length
        // was summed, the write or the close fails with an IOException.
        connection.setFixedLengthStreamingMode(length);

        OutputStream out = connection.getOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int i = 0; i < heads.size(); i++) {
                out.write(heads.get(i));
                File file = files.get(i);
                // Text parts end here because their CRLF is already in the head.
                if (file == null) {
                    continue;
                }
                InputStream in = new FileInputStream(file);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                // Separates the file bytes from the next boundary, matching the CRLF counted in
                // length.
                out.write(CRLF.getBytes("UTF-8"));
            }
            out.write(tail);
            out.flush();
        } finally {
            out.close();
        }

        int code = connection.getResponseCode();
        // -1 means the reply could not be read as valid HTTP.
        if (code == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), code, connection.getResponseMessage()));
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream body;
        try {
            // HttpURLConnection throws here for error statuses, so the error stream is used and
            // the server's error body still reaches the parser.
            body = connection.getInputStream();
        } catch (IOException e) {
            body = connection.getErrorStream();
        }
        // An empty stream stands in when neither stream exists, so the entity content is never
        // null.
        entity.setContent(body != null ? body : new ByteArrayInputStream(new byte[0]));
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        response.setEntity(entity);
        // The status line comes back under a null key and is skipped. Only the first value of a
        // repeated header is kept.
        for (Map.Entry<String, List<String>> h : connection.getHeaderFields().entrySet()) {
            if (h.getKey() != null && !h.getValue().isEmpty()) {
                response.addHeader(new BasicHeader(h.getKey(), h.getValue().get(0)));
            }
        }
        return response;
    }
}
