package com.fenvaza.mallcomm.Helpers;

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
                // WebView.
                String str = "<html><body><pre>" + jsonObject.toString(2) + "</pre></body></html>";
                webView.loadData(str, "text/html; charset=utf-8", "UTF-8");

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
