/*
 * Exposes three methods to JavaScript in the API log WebView, where showApiLog registers this
 * object under the name APILog. email builds a send intent addressed to the profile's email
 * address and shows an app chooser. open hands a URL to whatever app views it. prettyPrint passes
 * the URL to a PrettyPrintTask, whose JSON result, when not null, is shown indented in a dialog
 * over the same activity. Each method catches its own exceptions, so a failure is only printed and
 * never reaches the page.
 */
package com.fenvaza.mallcomm.Helpers;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.fenvaza.mallcomm.BaseActivity;

class ApiLogBridge
{

    final BaseActivity activity;

    ApiLogBridge(DeveloperMode developerMode, BaseActivity activity)
    {
        this.activity = activity;
    }

    @JavascriptInterface
    public void email(String subject, String text)
    {
        Logger.log("APILog", "email: " + subject + " - " + text);
        try
        {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);

            sendIntent.setType("text/html");

            final String address = ProfilePreferences.getInstance().getEmail();
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);

            // createChooser makes Android ask for an app every time instead of using a saved
            // default.
            activity.startActivity(Intent.createChooser(sendIntent, "Email APILog"));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void open(String url)
    {
        Logger.log("APILog", "open: " + url);
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void prettyPrint(String url)
    {
        Logger.log("APILog", "open: " + url);
        try
        {
            new PrettyPrintTask(this).execute(url);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
