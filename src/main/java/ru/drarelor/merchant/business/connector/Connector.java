/*
 * Sends HTTP POST requests and maps each reply to a ResponseBase subclass with the shared Jackson
 * mapper. The two execute methods build a URL-encoded body and a multipart form-data body, then
 * call post, which JsonConnector also uses. Failures are not thrown. Each failure path returns a
 * new instance from create with an APIResult code set, so callers check the result code instead of
 * catching exceptions.
 */
package ru.drarelor.merchant.business.connector;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.common.logger.Logger;

/**
 * POST запросы к серверу; ответ всегда экземпляр запрошенного класса (при сбое - с соответствующим APIResult).
 */
public class Connector {

    /**
     * 30 seconds to connect and 60 seconds to read, in milliseconds.
     */
    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 60000;
    /**
     * Separates the parts of a multipart body, so it must not appear inside any part's data.
     */
    private static final String BOUNDARY = "----DrarelorMerchantBoundary";
    private static final String CRLF = "\r\n";
    protected static final String UTF8 = "UTF-8";

    public static ResponseBase execute(Context context, String url, String body, Class<? extends ResponseBase> clazz) {
        Logger.log("Request: " + url + " " + body);
        try {
            // Sends the body's UTF-8 bytes as given, so the caller must URL-encode it first.
            return post(url, "application/x-www-form-urlencoded; charset=UTF-8", body.getBytes(UTF8), clazz);
        } catch (IOException e) {
            Logger.log(e);
            return create(clazz, APIResult.unknown_error);
        }
    }

    public static ResponseBase execute(Context context, String url, Map<String, Object> parts, Class<? extends ResponseBase> clazz) {
        // Logs only the part names, not their values.
        Logger.log("Request: " + url + " " + parts.keySet());
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (Map.Entry<String, Object> part : parts.entrySet()) {
                Object value = part.getValue();
                // A null value drops the whole part; nothing empty is sent in its place.
                if (value == null)
                    continue;
                String key = part.getKey();
                body.write(("--" + BOUNDARY + CRLF).getBytes(UTF8));
                // A byte array becomes a file part whose field name and file name are both its
                // key. The key Sign is labelled image/gif and every other byte part image/jpeg.
                // Any other value is sent as the text from String.valueOf.
                if (value instanceof byte[]) {
                    body.write(("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + key + "\"" + CRLF
                            + "Content-Type: " + ("Sign".equals(key) ? "image/gif" : "image/jpeg") + CRLF + CRLF).getBytes(UTF8));
                    body.write((byte[]) value);
                } else {
                    body.write(("Content-Disposition: form-data; name=\"" + key + "\"" + CRLF + CRLF
                            + String.valueOf(value)).getBytes(UTF8));
                }
                // Ends each part with CRLF before the next boundary line.
                body.write(CRLF.getBytes(UTF8));
            }
            // The closing boundary ends with two hyphens. An empty or all-null map gives a body
            // made of this line alone.
            body.write(("--" + BOUNDARY + "--" + CRLF).getBytes(UTF8));
            return post(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray(), clazz);
        } catch (IOException e) {
            Logger.log(e);
            return create(clazz, APIResult.unknown_error);
        }
    }

    protected static ResponseBase post(String url, String contentType, byte[] body, Class<? extends ResponseBase> clazz) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Accept", "application/json");
            // Sends a fixed Content-Length and streams the body without buffering, so the length
            // must match the bytes written exactly.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream os = connection.getOutputStream();
            os.write(body);
            os.close();

            int status = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream. That stream may be null,
            // and then the answer is an empty string.
            InputStream is = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String answer = is != null ? read(is) : "";
            Logger.log("Response: " + url + " " + status + " " + answer);

            ResponseBase response = null;
            try {
                response = JsonMapper.getInstance().mapper.readValue(answer, clazz);
            } catch (IOException e) {
                Logger.log(e);
            }
            // If parsing fails or gives null, the code depends on the status. A 2xx status gives
            // server_parser_error. Anything else gives server_error: a 500 gives 500 / 100 = 5,
            // and a 302 gives 3.
            if (response == null)
                response = create(clazz, status / 100 == 2 ? APIResult.server_parser_error : APIResult.server_error);
            return response;
        } catch (SocketTimeoutException e) {
            Logger.log(e);
            return create(clazz, APIResult.connection_timeout);
        } catch (ConnectException e) {
            Logger.log(e);
            return create(clazz, APIResult.connection_timeout);
        } catch (UnknownHostException e) {
            Logger.log(e);
            return create(clazz, APIResult.connection_timeout);
        } catch (Exception e) {
            Logger.log(e);
            return create(clazz, APIResult.unknown_error);
        } finally {
            // Runs on every path, including the early error returns, so the connection is always
            // released.
            if (connection != null)
                connection.disconnect();
        }
    }

    protected static ResponseBase create(Class<? extends ResponseBase> clazz, APIResult result) {
        ResponseBase response;
        try {
            // Needs an accessible no-argument constructor. If that fails, a plain ResponseBase is
            // used, and the returned object is then not of the requested class.
            response = clazz.newInstance();
        } catch (Exception e) {
            Logger.log(e);
            response = new ResponseBase();
        }
        return response.Result(result);
    }

    /**
     * Reads the stream to its end in 4 KB chunks, closes it and decodes the bytes as UTF-8.
     */
    private static String read(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        is.close();
        return out.toString(UTF8);
    }
}
