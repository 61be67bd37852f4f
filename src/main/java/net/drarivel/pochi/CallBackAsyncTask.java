/*
 * AsyncTask that forwards each lifecycle step to a CallbackAsync. preExecute, postExecute,
 * progressUpdate and cancel run on the main thread, and doInBackground runs on a worker thread
 * whose String result reaches postExecute.
 */
package net.drarivel.pochi;

import android.os.AsyncTask;

public class CallBackAsyncTask extends AsyncTask<Void, Integer, String> {

    private CallbackAsync callback = null;

    /**
     * callback must be non-null, because every override dereferences it.
     */
    public CallBackAsyncTask(CallbackAsync callback) {
        super();
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.preExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        return callback.doInBackground(params);
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        callback.postExecute(response);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first value of each publishProgress call is passed on, and a call with no
        // values would throw.
        callback.progressUpdate(values[0]);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.cancel();
    }

    public interface CallbackAsync {
        // 非同期処理の前処理部分
        void preExecute();

        // 非同期処理
        String doInBackground(Void... params);

        // 非同期処理の後処理部分
        void postExecute(String response);

        // 非同期処理キャンセル時
        void cancel();

        // プログレス処理
        void progressUpdate(int currentProgress);
    }
}
