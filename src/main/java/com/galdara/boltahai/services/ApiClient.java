package com.galdara.boltahai.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.galdara.boltahai.utils.AppPrefs;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Talks to the app's backend. Each request runs on its own background thread, and its answer is
 * handed to the ResponseHandler on the main thread: the body on HTTP 200, null on any failure.
 */
public class ApiClient {

    /**
     * Created lazily. Creation is guarded only by the synchronized getInstance.
     */
    private static ApiClient instance;
    private Context context;

    private ApiClient() {
    }

    /**
     * The one shared client. The application context is kept, so passing an activity does not
     * hold on to it; uploadImage reads the session from it.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient();
        }
        // Replaced on every call. All callers share the one application context, so the value does
        // not change.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Sends params as a form-encoded POST to url. A null value is sent as the text "null".
     */
    public void post(final String url, final Map<String, String> params, final ResponseHandler handler) {
        // Each request gets a new thread with no pool, so requests run at the same time and
        // answers may arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(handler, send(url, "application/x-www-form-urlencoded", formBody(params)));
            }
        }).start();
    }

    /**
     * Fetches url with a plain GET; used for an outside deals feed, so no session is added.
     */
    public void get(final String url, final ResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(handler, send(url, null, null));
            }
        }).start();
    }

    /**
     * Posts params to tokenUrl first; when that answers status "1", its "token" is added to params
     * as "token" and the login is posted to loginUrl, whose answer goes to the handler. A failed
     * token answer is handed over as it is, so the caller shows its message.
     */
    public void loginThenPost(final String tokenUrl, final String loginUrl, final Map<String, String> params,
                              final ResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The token request sends the same params as the login.
                String response = send(tokenUrl, "application/x-www-form-urlencoded", formBody(params));
                try {
                    // A null answer (failed request) or one that is not JSON throws here; the
                    // catch turns it into null for the handler.
                    JSONObject tokenAnswer = new JSONObject(response);
                    // A missing "status" reads as "" and, like any value other than "1", hands the
                    // token answer itself to the handler.
                    if (tokenAnswer.optString("status").equals("1")) {
                        // This changes the caller's map. An existing "token" entry keeps its
                        // place; a new one goes last in a LinkedHashMap. A missing "token" throws
                        // and null is delivered.
                        params.put("token", tokenAnswer.getString("token"));
                        response = send(loginUrl, "application/x-www-form-urlencoded", formBody(params));
                    }
                } catch (Exception e) {
                    response = null;
                }
                deliver(handler, response);
            }
        }).start();
    }

    /**
     * Uploads the bitmap as a JPEG file part "image" of a multipart POST to the change-picture
     * URL, with the user's userId, token and auth_token as text parts.
     */
    public void uploadImage(final Bitmap bitmap, final ResponseHandler handler) {
        // Prefs are read on the calling thread, so the session sent is the one in place when
        // uploadImage was called.
        final AppPrefs prefs = new AppPrefs(context);
        final String url = prefs.getBaseUrl() + prefs.getChangePicUrl();
        final String[][] fields = {{"userId", prefs.getUserId()}, {"token", prefs.getAccessToken()},
                {"auth_token", prefs.getAuthToken()}};
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every part opens with "--" plus the boundary, and the body closes with "--" plus
                // the boundary plus "--".
                String boundary = "----boltahai" + System.currentTimeMillis();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try {
                    for (String[] field : fields) {
                        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0]
                                + "\"\r\n\r\n" + field[1] + "\r\n").getBytes("UTF-8"));
                    }
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; "
                            + "filename=\"profilePic.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                    // JPEG quality 90 of 100, written straight into body after the image part's
                    // header.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, body);
                    // The CRLF before the closing delimiter ends the image part.
                    body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                } catch (Exception e) {
                    deliver(handler, null);
                    return;
                }
                deliver(handler, send(url, "multipart/form-data; boundary=" + boundary, body.toByteArray()));
            }
        }).start();
    }

    // Encodes params as "a=1&b=2" in UTF-8.
    private static byte[] formBody(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // String.valueOf turns null into "null". URLEncoder turns a space into "+" and "&"
                // into "%26", e.g. {a=x y, b=1&2} gives "a=x+y&b=1%262".
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            return body.toString().getBytes("UTF-8");
        } catch (Exception e) {
            // On an encoding failure the body is empty but is still POSTed.
            return new byte[0];
        }
    }

    /**
     * Runs one request on the calling thread: a POST of body with contentType, or a GET when body
     * is null. Returns the answer's text on HTTP 200, otherwise null.
     */
    private static String send(String url, String contentType, byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 30 s for connecting and 30 s for each read wait. A server that never answers yields
            // null after about 30 s.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // With no body the connection uses its default method, GET, and sends no Content-Type.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // Only 200 counts; any other code, 201 and 204 included, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                text.write(buffer, 0, n);
            }
            in.close();
            // The answer is decoded as UTF-8 whatever charset the server declares.
            return text.toString("UTF-8");
        } catch (Exception e) {
            // Every exception, from a bad URL to a dropped connection, becomes null, the "no
            // internet" case.
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return for a non-200 code.
                connection.disconnect();
            }
        }
    }

    // Hands the answer to the handler on the main thread.
    private static void deliver(final ResponseHandler handler, final String response) {
        // The callback runs after the main thread's current work. A handler that touches a screen
        // must expect that the screen may have closed by then.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onResponse(response);
            }
        });
    }
}
