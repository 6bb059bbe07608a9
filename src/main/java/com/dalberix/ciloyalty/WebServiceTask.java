/*
 * Runs one HTTP request off the UI thread and turns the JSON reply into a success or failure
 * callback. Callers add form parameters with addParam, then execute the task with the URL as its
 * first argument. doInBackground sends the parameters by POST (requestMethod 1) or as a GET query
 * (2), with 5-second timeouts, and reads the body into a string. On the UI thread, handleResult
 * parses the reply's integer "code": 0 runs successCallback, any other value runs failureCallback,
 * and an empty or unparseable reply shows a toast instead.
 */
package com.dalberix.ciloyalty;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceTask extends AsyncTask {

    private Action failureCallback;

    private Action successCallback;

    private String operationName;

    // 1 = POST, 2 = GET
    private int requestMethod = 2;

    private Context context = null;

    private String progressMessage = "Processing...";

    private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    private ProgressDialog progressDialog = null;

    /**
     * The failure callback is optional; with the shorter constructor, a non-zero code runs
     * nothing.
     */
    public WebServiceTask(int requestMethod, Context context, String progressMessage,
            Action successCallback, Action failureCallback, String operationName) {
        this(requestMethod, context, progressMessage, successCallback, operationName);
        this.failureCallback = failureCallback;
    }

    public WebServiceTask(int requestMethod, Context context, String progressMessage,
            Action successCallback, String operationName) {
        this.requestMethod = requestMethod;
        this.context = context;
        this.progressMessage = progressMessage;
        this.successCallback = successCallback;
        this.operationName = operationName;
    }

    /**
     * Joins lines with no separator, decoding with the platform default charset. An IOException
     * during the read is logged, and the text read so far is returned.
     */
    private String readResponse(InputStream stream) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String line = null;
        try {
            while((line = reader.readLine()) != null)
                sb.append(line);
        } catch (IOException e) {
            Log.e("WebServiceTask", e.getLocalizedMessage(), e);
        }
        return sb.toString();
    }

    @SuppressWarnings("deprecation")
    private HttpParams createHttpParams() {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        return httpParams;
    }

    @SuppressWarnings("deprecation")
    private HttpResponse executeRequest(String url) {
        HttpClient httpClient = new DefaultHttpClient(createHttpParams());
        try {
            // Any method other than 1 or 2 falls through and returns null, which fetchUrl turns
            // into an empty result.
            switch(requestMethod) {
                case 1: { // POST
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                    return httpClient.execute(httpPost);
                }
                case 2: { // GET
                    StringBuffer buffer = new StringBuffer();
                    for(NameValuePair pair : params) {
                        // The first pair gets "?" and later pairs get "&". For example, pairs
                        // (a,1) and (b,x y) append "?a=1&b=x+y" to the URL.
                        switch(buffer.length()) {
                            case 0: buffer.append("?"); break;
                            default: buffer.append("&"); break;
                        }
                        buffer.append(URLEncoder.encode(pair.getName(), HTTP.UTF_8)
                                + "=" + URLEncoder.encode(pair.getValue(), HTTP.UTF_8));
                    }
                    return httpClient.execute(new HttpGet(url + buffer.toString()));
                }
            }
        } catch (Exception e) {
            // Network and encoding failures are logged with the URL and reported as a null
            // response.
            Log.e("WebServiceTask", url + " : " + e.getLocalizedMessage(), e);
        }
        return null;
    }

    /**
     * Only params[0] is used. The result is "" when there was no response or the read failed.
     */
    protected String fetchUrl(String... params) {
        String url = params[0];
        String result = "";
        HttpResponse httpResponse = executeRequest(url);
        if(httpResponse != null) {
            try {
                result = readResponse(httpResponse.getEntity().getContent());
            } catch (IllegalStateException e) {
                Log.e("WebServiceTask", e.getLocalizedMessage(), e);
            } catch (IOException e) {
                Log.e("WebServiceTask", e.getLocalizedMessage(), e);
            }
        }
        return result;
    }

    /**
     * The code is checked before the dialog is dismissed, so a parse failure skips the dismiss and
     * both callbacks and shows the toast. For example, a timeout gives "", which fails to parse,
     * so the toast appears and failureCallback is not called. An exception thrown by a callback
     * also shows the toast.
     */
    protected void handleResult(String result) {
        try {
            boolean isSuccess = isSuccessCode(result);
            if(progressDialog != null)
                progressDialog.dismiss();
            if(isSuccess) {
                if(successCallback != null)
                    successCallback.run();
            } else {
                if(failureCallback != null)
                    failureCallback.run();
            }
        } catch (Exception e) {
            Log.e("WebServiceTask", "Post execution failed", e);
            if(context != null) {
                // The toast names the operation when one was given; for example, "Save" gives
                // "Save not completed.  Please try again later."
                String msg = (operationName == null)?
                        "Service not available.  Please try again later." :
                        operationName + " not completed.  Please try again later.";
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void addParam(String key, String value) {
        params.add(new BasicNameValuePair(key, value));
    }

    /**
     * A missing or non-integer code throws; the exception is logged and rethrown to handleResult.
     * Only code 0 counts as success.
     */
    protected boolean isSuccessCode(String json) throws JSONException {
        boolean isSuccess = false;
        try {
            JSONObject result = new JSONObject(json);
            int code = result.getInt("code");
            if(code == 0)
                isSuccess = true;
        } catch (Exception e) {
            Log.e("WebServiceTask", "Cannot decode result response", e);
            throw e;
        }
        return isSuccess;
    }

    /**
     * The first argument must be the URL String; a raw execute passes it in an Object array.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        // The cast throws ClassCastException if the first argument is not a String.
        return fetchUrl((String)objects[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        // This runs on the UI thread, so the callbacks and the toast can touch views.
        handleResult((String)result);
    }

    @Override
    protected void onPreExecute() {
    }

}
