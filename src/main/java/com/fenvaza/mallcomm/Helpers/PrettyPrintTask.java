package com.fenvaza.mallcomm.Helpers;

import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.fenvaza.mallcomm.tasks.JsonFetchTask;

import org.json.JSONObject;

/**
 * Fetches a logged API URL as JSON and shows it indented in a full-screen dialog.
 */
class PrettyPrintTask extends JsonFetchTask
{
    final ApiLogBridge bridge;

    PrettyPrintTask(ApiLogBridge bridge)
    {
        super();
        this.bridge = bridge;

    }

    @Override
    protected void onPostExecute(JSONObject jsonObject)
    {
        super.onPostExecute(jsonObject);
        // A failed fetch or a non-JSON response gives null, and then nothing is shown.
        if(jsonObject != null)
        {
            try
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(bridge.activity);
                WebView webView = new WebView(bridge.activity);

                // toString(2) indents with two spaces, and the pre tag keeps that layout in the
                // WebView. The JSON is HTML-escaped and loaded as it is, so no '#', '%' or markup in
                // its strings is read as part of a URL or of the page.
                String str = "<html><body><pre>" + TextUtils.htmlEncode(jsonObject.toString(2)) + "</pre></body></html>";
                webView.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);

                builder.setView(webView);
                builder.setCancelable(true);
                AlertDialog alertDialog = builder.show();
                alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
