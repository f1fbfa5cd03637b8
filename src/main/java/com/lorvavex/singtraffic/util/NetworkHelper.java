/*
 * Runs HTTP GET requests on a background task and hands the outcome to a listener on the main
 * thread, either as a parsed JSON object with a timestamp or as the raw response bytes. Both fetch
 * methods share one loop that makes up to the configured number of attempts, each on a fresh
 * connection. A failed attempt is retried only if it failed within one second of connecting and
 * attempts remain. The JSON path also reads the server's Date header through getReferenceTime and
 * passes it to TimeHelper before notifying the listener. Failures reach the listener as one of the
 * integer error codes declared at the top.
 */
package com.lorvavex.singtraffic.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.lorvavex.singtraffic.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class NetworkHelper {
    /**
     * Codes passed to onError: CONNECTION_ERROR comes from any IOException, SERVER_ERROR from a
     * status other than 200, PARSE_JSON_ERROR from invalid JSON, and UNEXPECTED_ERROR from any
     * other exception.
     */
    public static final int CONNECTION_ERROR = 1;
    public static final int SERVER_ERROR = 2;
    public static final int PARSE_JSON_ERROR = 3;
    public static final int UNEXPECTED_ERROR = 4;

    /**
     * Returns true when the active network is connected or still connecting, and false when there
     * is no ConnectivityManager service or no active network.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            connected = ni != null && ni.isConnectedOrConnecting();
        }
        return connected;
    }

    /**
     * Calls listener.onJsonReady or listener.onError at most once, on the main thread. Every path
     * that posts a callback returns right after it, and a retry posts nothing. With a retry count
     * of zero or less the loop never runs, so neither callback is called.
     */
    public static void asyncHttpGetJson(final Context context, final String url,
                                        final Map<String, String> headers, final OnJsonReadyListener listener) {

        TaskHelper.execute(new Runnable() {
            // Bound to the main looper so every listener call runs on the UI thread. Each call is
            // wrapped so that a throwing listener is logged rather than propagated.
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void run() {
                // Number of attempts, read from a string resource. With 3, attempts i = 0, 1 and 2
                // run, and the last one never retries.
                int retry = Integer.valueOf(context.getString(R.string.connection_retry));

                TimeHelper.calibrateTime(context, false);
                HttpURLConnection urlConnection = null;
                BufferedReader reader;
                // Stays 0 until the first connect. A failure before that on the first attempt
                // therefore measures an elapsed time far above 1000 ms and is reported at once
                // instead of retried.
                long startTime = 0;
                Date refTime = null;

                for (int i = 0; i < retry; i++) {
                    reader = null;
                    try {
                        urlConnection = (HttpURLConnection) (new URL(url).openConnection());
                        // Both timeouts use the same resource value, in milliseconds as
                        // HttpURLConnection expects.
                        urlConnection.setReadTimeout(Integer.valueOf(context.getString(R.string.connection_timeout)));
                        urlConnection.setConnectTimeout(Integer.valueOf(context.getString(R.string.connection_timeout)));
                        urlConnection.setRequestMethod("GET");

                        if (headers != null) {
                            for (String key : headers.keySet()) {
                                urlConnection.setRequestProperty(key, headers.get(key));
                            }
                        }

                        // Set after the caller's headers, so it replaces any Accept header the
                        // caller passed.
                        urlConnection.setRequestProperty("Accept", "application/json");
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(false);

                        Logger.debug("#: sending http request: %s", url);

                        startTime = System.currentTimeMillis();
                        urlConnection.connect();
                        Logger.debug("#: start receiving http response..");

                        // Only 200 counts as success; any other status, including other 2xx codes,
                        // takes the server-error path below.
                        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            StringBuilder sb = new StringBuilder();

                            String line;
                            // readLine strips line endings, so a newline is appended to keep the
                            // body's line structure; the JSON parser treats it as whitespace.
                            while ((line = reader.readLine()) != null) {
                                sb.append(line).append("\n");
                            }

                            // Comes from the response's Date header, or from the current time when
                            // that header is missing or unparsable. It is handed to TimeHelper
                            // before the listener is told.
                            refTime = getReferenceTime(urlConnection.getHeaderFields());
                            Logger.debug("#: finishing reading response, reference time: %s, disconnecting..", refTime);
                            TimeHelper.setReferenceTime(refTime);

                            // Closed and nulled here so the finally block finds nothing left to
                            // release.
                            reader.close();
                            reader = null;

                            urlConnection.disconnect();
                            urlConnection = null;

                            Logger.debug("#: parsing response to json object..");
                            // Parsing happens after the connection is released. A JSONException
                            // thrown here lands in the catch below as PARSE_JSON_ERROR. Like any
                            // failure, it is retried if it came within one second of connecting.
                            final JSONObject jsonObject = new JSONObject(sb.toString());
                            Logger.debug("#: sending json object..");

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The date passed is whatever TimeHelper reports after the
                                        // reference time was set above.
                                        listener.onJsonReady(jsonObject, TimeHelper.getCurrentTime());
                                    } catch (Exception e) {
                                        Logger.error(e);
                                    }
                                }
                            });
                            return;
                        }

                        Logger.error("#: http error: code: %d", urlConnection.getResponseCode());

                        // Quick failures are treated as transient. With retry 3, a 500 after 200
                        // ms on attempt 0 loops again, while a 500 after 1500 ms, or any failure
                        // on attempt 2, posts SERVER_ERROR at once. The continue still runs the
                        // finally block, which disconnects this attempt's connection.
                        if (System.currentTimeMillis() - startTime < 1000 && i < retry - 1) {
                            Logger.debug("#: retrying..");
                            continue;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onError(SERVER_ERROR);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                            }
                        });
                        return;

                    } catch (Exception e) {
                        Logger.error("#: io error: %s", e.getMessage());

                        if (System.currentTimeMillis() - startTime < 1000 && i < retry - 1) {
                            Logger.debug("#: retrying..");
                            continue;
                        }

                        // Copied into a final local so the posted Runnable can read the exception
                        // when choosing the error code.
                        final Exception ex = e;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // IOException covers connect and read timeouts and failed
                                    // reads. MalformedURLException from a bad url is an
                                    // IOException too, so it also reports CONNECTION_ERROR.
                                    if (ex instanceof IOException) {
                                        listener.onError(CONNECTION_ERROR);
                                    } else if (ex instanceof JSONException) {
                                        listener.onError(PARSE_JSON_ERROR);
                                    } else {
                                        listener.onError(UNEXPECTED_ERROR);
                                    }
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                            }
                        });
                        return;
                    } finally {
                        // Runs on every exit from an attempt, including continue and return, so
                        // each retry starts without a leftover reader or connection.
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (Exception e) {
                                Logger.error(e);
                            }
                        }

                        if (urlConnection != null) {
                            try {
                                urlConnection.disconnect();
                            } catch (Exception e) {
                                Logger.error(e);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Follows the same request and retry flow as asyncHttpGetJson, but delivers the whole body as
     * a byte array. It reads no Date header and never reports PARSE_JSON_ERROR.
     */
    public static void asyncHttpGetFile(final Context context, final String url,
                                        final Map<String, String> headers, final OnFileReadyListener listener) {

        TaskHelper.execute(new Runnable() {
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void run() {
                int retry = Integer.valueOf(context.getString(R.string.connection_retry));

                TimeHelper.calibrateTime(context, false);
                HttpURLConnection urlConnection = null;
                long startTime = 0;

                for (int i = 0; i < retry; i++) {
                    try {
                        urlConnection = (HttpURLConnection) (new URL(url).openConnection());
                        urlConnection.setReadTimeout(Integer.valueOf(context.getString(R.string.connection_timeout)));
                        urlConnection.setConnectTimeout(Integer.valueOf(context.getString(R.string.connection_timeout)));
                        urlConnection.setRequestMethod("GET");

                        // Set before the caller's headers here, so unlike the JSON path a caller
                        // may override it.
                        urlConnection.setRequestProperty("Accept", "*/*");
                        if (headers != null) {
                            for (String key : headers.keySet()) {
                                urlConnection.setRequestProperty(key, headers.get(key));
                            }
                        }

                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(false);

                        Logger.debug("#: sending http request: %s", url);

                        startTime = System.currentTimeMillis();
                        urlConnection.connect();
                        Logger.debug("#: start receiving http response..");

                        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                            // Copies the body into memory in chunks of at most 8192 bytes, so a
                            // 20,000-byte body needs at least three reads before read returns -1.
                            byte[] buffer = new byte[8192];
                            int count;
                            while ((count = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, count);
                            }

                            inputStream.close();
                            final byte[] content = outputStream.toByteArray();

                            Logger.debug("#: finishing reading response, disconnecting..");
                            urlConnection.disconnect();
                            urlConnection = null;

                            Logger.debug("#: sending file content (%d bytes)..", content.length);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.onFileReady(content);
                                    } catch (Exception e) {
                                        Logger.error(e);
                                    }
                                }
                            });
                            return;
                        }

                        Logger.error("#: http error: code: %d", urlConnection.getResponseCode());

                        if (System.currentTimeMillis() - startTime < 1000 && i < retry - 1) {
                            Logger.debug("#: retrying..");
                            continue;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onError(SERVER_ERROR);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                            }
                        });
                        return;

                    } catch (Exception e) {
                        Logger.error("#: io error: %s", e.getMessage());

                        if (System.currentTimeMillis() - startTime < 1000 && i < retry - 1) {
                            Logger.debug("#: retrying..");
                            continue;
                        }

                        final Exception ex = e;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // No JSON is parsed here, so anything other than an
                                    // IOException reports UNEXPECTED_ERROR.
                                    if (ex instanceof IOException) {
                                        listener.onError(CONNECTION_ERROR);
                                    } else {
                                        listener.onError(UNEXPECTED_ERROR);
                                    }
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                            }
                        });
                        return;
                    } finally {
                        if (urlConnection != null) {
                            try {
                                urlConnection.disconnect();
                            } catch (Exception e) {
                                Logger.error(e);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Looks for a header whose key is exactly "Date", with case significant, and parses its first
     * value in English with a pattern of day name, day, month, year, time and zone. A missing
     * header, an empty value list or a parse failure returns TimeHelper.getCurrentTime() instead;
     * parse errors are logged.
     */
    private static Date getReferenceTime(Map<String, List<String>> headerMap) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss ZZZ", Locale.ENGLISH);

        try {
            for (Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
                if ("Date".equals(entry.getKey())) {
                    List<String> list = entry.getValue();
                    if (list.size() > 0) {
                        Logger.debug("#: parsing date: %s", list.get(0));
                        return format.parse(list.get(0));
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return TimeHelper.getCurrentTime();
    }

    /**
     * Callbacks for asyncHttpGetJson, always invoked on the main thread; errorCode is one of the
     * constants above.
     */
    public interface OnJsonReadyListener {
        void onJsonReady(JSONObject json, Date date);

        void onError(int errorCode);
    }

    /**
     * Callbacks for asyncHttpGetFile, invoked on the main thread with the full response body or an
     * error code.
     */
    public interface OnFileReadyListener {
        void onFileReady(byte[] content);

        void onError(int errorCode);
    }
}
