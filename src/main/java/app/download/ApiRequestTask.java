/*
 * Runs one API request off the main thread while a progress indicator is shown. onPreExecute shows
 * progress. doInBackground builds a request map from its three arguments, posts it as JSON and
 * parses the reply. onPostExecute hides progress and hands the map, or null, to the stored
 * callback through ResultCallbacks. Cancelling only hides the progress.
 */
package app.download;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

/**
 * 异步访问API
 */
public class ApiRequestTask extends AsyncTask {

    private ResultCallbacks.ResultCallback callback;
    private Context context;

    public ApiRequestTask(Context c, ResultCallbacks.ResultCallback callback) {

        this.context = c;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        AppUtils.showProgress(context);
    }

    @Override
    protected Map<Object, Object> doInBackground(Object[] params) {
        // execute(a, b, c) on this raw task passes an Object[], which a (String[]) cast refuses.
        String[] paramsArray = java.util.Arrays.copyOf(params, params.length, String[].class);
        return requestData(paramsArray);
    }


    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Map<Object, Object>) result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        AppUtils.dismissProgress();
    }

    protected Map<Object, Object> requestData(String... params) {
        // Needs at least three params, taken in order; fewer throws ArrayIndexOutOfBoundsException
        // on the background thread.
        Map<String, String> requestParam = RequestParamsBuilder.build(params[0], params[1], params[2]);
        String jsonParam = JsonHelper.toJson(requestParam);
        String req = HttpPoster.post("https://api.textbook.example/api", jsonParam);
        // A null reply and the network_unavaliable marker both reach the callback as null.
        if (req != null && !req.equals("network_unavaliable")) {
            return JsonHelper.fromJson(req);
        }

        return null;
    }

    /** Posts up to three arguments to the API call at the path; the parsed reply, or null. */
    protected Map<Object, Object> post(String path, String p1, String p2, String p3) {
        String req = HttpPoster.post("https://api.textbook.example/api" + path,
                JsonHelper.toJson(RequestParamsBuilder.build(p1, p2, p3)));
        // Same null rules as requestData, with the path appended to the base URL, e.g. "/login"
        // posts to .../api/login.
        return req == null || req.equals("network_unavaliable") ? null : JsonHelper.fromJson(req);
    }

    /**
     * Progress is hidden before dispatch, so the callback runs with no indicator showing.
     */
    protected void deliverResult(Map<Object, Object> map) {
        super.onPostExecute(map);
        AppUtils.dismissProgress();
        ResultCallbacks.getInstance().dispatch(map, callback);
    }
}
