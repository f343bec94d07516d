/*
 * Sends form posts and zip downloads to the server through one Volley queue held by a process-wide
 * instance that init creates and getInstance returns. post parses each answer as JSON, splits it
 * into failure or success on its "success" flag and stores any "token" through ConnectionManager
 * before the listener hears of success. download unpacks the zip on Volley's worker thread and
 * gives the listener the folder. postAndWait skips the listeners: Volley's parse callbacks put the
 * result into a one-slot queue that the calling thread polls for up to WAIT_SECONDS.
 */
package com.alvovan.lib.managers;

import android.content.Context;

import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.server.listeners.RequestListener;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.plus.model.people.Person;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Sends the library's requests to the game's server through Volley. The server answers a form
 * with a JSON object: "success", and "error" or the data asked for; a "token" in it starts the
 * user's session.
 */
public class RequestsManager {

    private static RequestsManager sInstance;

    /**
     * How long postAndWait blocks before it gives up and returns null.
     */
    private static final int WAIT_SECONDS = 30;

    private final RequestQueue mQueue;

    private RequestsManager(Context context) {
        mQueue = Volley.newRequestQueue(context);
    }

    /**
     * Each call replaces the shared instance, and a previous one has its queue stopped so its
     * dispatcher threads end. getInstance returns null until this has run.
     */
    public static RequestsManager init(Context context) {
        if (sInstance != null) {
            sInstance.mQueue.stop();
        }
        sInstance = new RequestsManager(context);
        return sInstance;
    }

    public static RequestsManager getInstance() {
        return sInstance;
    }

    /** A form of the given names and values, leaving out the null values. */
    public static Map<String, String> form(String... namesAndValues) {
        Map<String, String> form = new HashMap<String, String>();
        // Names and values are read in pairs, so a trailing name with no value is dropped. A
        // repeated name keeps its last value, as in form("a", "1", "b", null, "a", "2"), which
        // gives {a=2}.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                form.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        }
        return form;
    }

    /** Posts the form to the server's path; the listener gets the answer's JSONObject. */
    public void post(String path, final Map<String, String> form, final RequestListener listener) {
        StringRequest request = new StringRequest(Request.Method.POST, ConnectionManager.getUrl(path),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String body) {
                        try {
                            JSONObject answer = new JSONObject(body);
                            // A missing "success" reads as false, and a missing "error" reaches
                            // the listener as an empty string.
                            if (!answer.optBoolean("success")) {
                                listener.onRequestFailed(answer.optString("error"));
                                return;
                            }
                            if (answer.has("token")) {
                                // The token is handed to ConnectionManager before onRequestSucceed
                                // runs.
                                ConnectionManager.setToken(answer.getString("token"));
                            }
                            listener.onRequestSucceed(answer);
                        } catch (JSONException e) {
                            // A body that is not a JSON object ends here, and the listener gets
                            // the parser's message.
                            listener.onRequestFailed(e.getMessage());
                        }
                    }
                }, errorListener(listener)) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }
        };
        // Turns off Volley's cache so each call goes to the network.
        request.setShouldCache(false);
        mQueue.add(request);
    }

    /** Fetches the zip the server's path answers and unpacks it into the folder. */
    public void download(String path, final File folder, final RequestListener listener) {
        Request<File> request = new Request<File>(Request.Method.GET, ConnectionManager.getUrl(path), errorListener(listener)) {
            @Override
            protected Response<File> parseNetworkResponse(NetworkResponse response) {
                try {
                    // parseNetworkResponse runs on Volley's network thread, so the unpacking stays
                    // off the main thread and only deliverResponse reaches the listener.
                    unzip(response.data, folder);
                    return Response.success(folder, HttpHeaderParser.parseCacheHeaders(response));
                } catch (IOException e) {
                    // A failed unpack is turned into a VolleyError, which goes to the error
                    // listener.
                    return Response.error(new VolleyError(e));
                }
            }

            @Override
            protected void deliverResponse(File folder) {
                listener.onRequestSucceed(folder);
            }
        };
        request.setShouldCache(false);
        mQueue.add(request);
    }

    private static void unzip(byte[] data, File folder) throws IOException {
        folder.mkdirs();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(data));
        byte[] buffer = new byte[8192];
        for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
            // Only the last part of each entry's name is kept, so every file lands directly in the
            // folder, and a later entry with the same name overwrites an earlier one.
            OutputStream out = new FileOutputStream(new File(folder, new File(entry.getName()).getName()));
            // Copies the entry in chunks of up to 8192 bytes until read signals its end.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            out.close();
        }
        in.close();
    }

    /**
     * Passes Volley's errors on to the library's listener without change.
     */
    private static Response.ErrorListener errorListener(final RequestListener listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestGetsVolleyError(error);
            }
        };
    }

    /**
     * Posts the form to the server's path and waits on this thread for the answer's JSONObject
     * (null when the server can't be reached). The answer is taken on Volley's own thread, so the
     * UI thread may wait too.
     */
    public JSONObject postAndWait(String path, final Map<String, String> form) {
        // With one slot, offer never blocks Volley's thread, and only the first result is kept.
        final BlockingQueue<Object> answer = new ArrayBlockingQueue<Object>(1);
        Request<Object> request = new Request<Object>(Request.Method.POST, ConnectionManager.getUrl(path), null) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }

            @Override
            protected Response<Object> parseNetworkResponse(NetworkResponse response) {
                try {
                    answer.offer(new JSONObject(new String(response.data, "UTF-8")));
                } catch (Exception e) {
                    answer.offer(e);
                }
                // The result has already gone through the queue, so nothing is passed to
                // deliverResponse.
                return Response.success(null, null);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError error) {
                // Network failures are queued as well, so the waiting thread wakes at once instead
                // of waiting out the timeout.
                answer.offer(error);
                return error;
            }

            @Override
            protected void deliverResponse(Object response) {
            }
        };
        request.setShouldCache(false);
        mQueue.add(request);
        try {
            Object result = answer.poll(WAIT_SECONDS, TimeUnit.SECONDS);
            // A parse exception or a VolleyError in the slot, or an empty slot after the timeout,
            // all give null.
            return result instanceof JSONObject ? (JSONObject) result : null;
        } catch (InterruptedException e) {
            // An interrupted wait cancels the request so that its result is dropped.
            request.cancel();
            return null;
        }
    }

    public void googleConnectRequest(Person person, String email, RequestListener listener) {
        // A null id, name or email is left out of the form.
        post("/google_connect", form("google_id", person.getId(), "name", person.getDisplayName(), "email", email), listener);
    }
}
