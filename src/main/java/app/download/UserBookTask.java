/*
 * Posts a request built from the current user's id plus two caller arguments, showing progress
 * meanwhile. doInBackground builds and posts the JSON and parses the reply. onPostExecute hides
 * progress and dispatches the map, or null, to the callback through ResultCallbacks.
 */
package app.download;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

public class UserBookTask extends AsyncTask {

    private ResultCallbacks.ResultCallback callback;
    private Context context;

    public UserBookTask(Context c, ResultCallbacks.ResultCallback callback) {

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
        String[] paramsArray = (String[]) params;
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
        // The user id from AppSession fills the first slot, so the caller passes only two params;
        // fewer than two throws on the background thread. Reading the user info uses the stored
        // context.
        Map<String, String> requestParam = RequestParamsBuilder.build(AppSession.getInstance().getUserInfo(context).getUserId(), params[0], params[1]);
        String jsonParam = JsonHelper.toJson(requestParam);
        String req = HttpPoster.post("https://api.textbook.example/api", jsonParam);
        // A null reply or the network_unavaliable marker yields null for the callback.
        if (req != null && !req.equals("network_unavaliable")) {
            return JsonHelper.fromJson(req);
        }

        return null;
    }

    protected void deliverResult(Map<Object, Object> map) {
        super.onPostExecute(map);
        AppUtils.dismissProgress();
        ResultCallbacks.getInstance().dispatch(map, callback);
    }
}
