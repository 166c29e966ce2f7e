/*
 * Sends every panel GET through one shared loopj AsyncHttpClient, whose thread pool the static
 * block replaces before any request can run. The pool has ten fixed threads over an unbounded
 * queue, and each submitted request posts itself to the main looper once it has run.
 */
package net.dorvatix.appcontrol.Server;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Server {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    static {
        // Once its request has run, loopj holds a response handler only weakly: the request, and so its handler,
        // stays reachable until the main looper has handed on the answer that the request posted there
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        client.setThreadPool(new ThreadPoolExecutor(10, 10, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()) {
            @Override
            public Future<?> submit(final Runnable request) {
                return super.submit(new Runnable() {
                    @Override
                    public void run() {
                        request.run();
                        // Handling this message does nothing, as the handler has no handleMessage
                        // override; it only keeps the request referenced until then.
                        mainHandler.obtainMessage(0, request).sendToTarget();
                    }
                });
            }
        });
    }

    // The system property appcontrol.server points the library at another panel
    public static void get(String path, RequestParams params, JsonHttpResponseHandler responseHandler) {
        client.get(System.getProperty("appcontrol.server", ServerConfig.BASE_URL) + path, params, responseHandler);
    }
}
