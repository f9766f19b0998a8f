/*
 * Runs each API request on a new thread and comes back through a Handler on the main looper, so
 * callbacks may touch views. attachView must run before get, because get reads the view's context
 * at once for the API base and the error text.
 */
package core.app.common.mvp;

import android.os.Handler;
import android.os.Looper;

import com.nortera.www.util.AppUtil;
import com.quadavex.media.R;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Presenter base: GETs an API path on a background thread and hands the answer's "data" to the
 * callback on the main thread. Answers are {"code":200,"msg":..,"data":..}; another code is a failure.
 */
public abstract class BasePresenter<V extends BaseView> {

    protected V view;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void attachView(V view) {
        this.view = view;
    }

    protected interface Callback {
        void onSuccess(Object data) throws Exception;

        void onFailed(String msg);
    }

    protected void get(String path, Callback callback) {
        String url = AppUtil.getApiUrl(view.getContext()) + path;
        String networkError = view.getContext().getString(R.string.quad_network_error);
        new Thread(() -> {
            JSONObject answer = null;
            try {
                answer = new JSONObject(request(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This final copy is needed for the lambda, because answer is reassigned inside the
            // try.
            JSONObject json = answer;
            handler.post(() -> {
                // A null here means there was no usable answer: a connection error, a timeout, an
                // HTTP error with no body, or a body that is not JSON object text.
                if (json == null) {
                    callback.onFailed(networkError);
                } else if (json.optInt("code") != 200) {
                    // A missing code counts as 0 and fails; for {"code":500,"msg":"busy"} the
                    // callback gets busy, and without a msg it gets the network error text.
                    callback.onFailed(json.optString("msg", networkError));
                } else {
                    try {
                        callback.onSuccess(json.opt("data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Exceptions thrown in onSuccess, such as a cast of data to the wrong
                        // type, also end as onFailed.
                        callback.onFailed(networkError);
                    }
                }
            });
        }).start();
    }

    private static String request(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Error statuses read the error stream, so a 4xx or 5xx answer with a JSON body still
            // reaches the code and msg checks.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) throw new IOException("HTTP " + connection.getResponseCode());
            return AppUtil.readAll(in);
        } finally {
            connection.disconnect();
        }
    }
}
