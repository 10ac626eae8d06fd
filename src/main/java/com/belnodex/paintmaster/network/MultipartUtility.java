/*
 * The constructor opens the connection, fixes the multipart content type and obtains the output
 * stream, which begins the request. addFormField and addFilePart then stream parts through
 * write(), which encodes in the given charset and flushes. finish() must be called once, last; it
 * writes the closing delimiter, checks the status and reads the reply.
 */
package com.belnodex.paintmaster.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A multipart/form-data POST: form fields and files are written as they are added, and finish()
 * closes the body and returns the server's reply.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";
    /**
     * The boundary comes from the current time in milliseconds and must not appear inside any
     * part's content.
     */
    private final String boundary = "===" + System.currentTimeMillis() + "===";
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream outputStream;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setUseCaches(false);
        // doOutput turns the default request method from GET into POST.
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Headers can no longer be changed once the output stream has been obtained, so the
        // content type is set before it.
        outputStream = connection.getOutputStream();
    }

    public void addFormField(String name, String value) throws IOException {
        // Each part is written as a "--boundary" line, its headers, a blank line, the content and
        // a CRLF; a null value is sent as empty.
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + "Content-Type: text/plain; charset=" + charset + LINE_FEED + LINE_FEED
                + (value == null ? "" : value) + LINE_FEED);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + uploadFile.getName() + "\"" + LINE_FEED
                + "Content-Type: " + contentTypeOf(uploadFile) + LINE_FEED
                + "Content-Transfer-Encoding: binary" + LINE_FEED + LINE_FEED);
        // try-with-resources closes the file even if copying fails.
        try (FileInputStream inputStream = new FileInputStream(uploadFile)) {
            Constant.CopyStream(inputStream, outputStream);
        }
        // The CRLF ends the file bytes before the next delimiter.
        write(LINE_FEED);
    }

    /**
     * Ends the body and reads the reply; a status other than 200 throws IOException.
     */
    public String finish() throws IOException {
        // The closing delimiter is the boundary with a trailing "--".
        write("--" + boundary + "--" + LINE_FEED);
        outputStream.close();
        int status = connection.getResponseCode();
        // Only 200 counts as success; even 201 throws.
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("Server returned status: " + status);
        }
        StringBuilder response = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a multi-line reply comes back joined without
                // separators.
                response.append(line);
            }
        }
        connection.disconnect();
        return response.toString();
    }

    private static String contentTypeOf(File file) {
        // Names the JDK does not recognise fall back to application/octet-stream.
        String type = java.net.URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "application/octet-stream" : type;
    }

    private void write(String text) throws IOException {
        outputStream.write(text.getBytes(charset));
        outputStream.flush();
    }
}
