/*
 * Tests ShareAttachments with a category built in code, whose quickshare_config allows one
 * application/pdf file while two pdfs are shared. getMimeTypes must report the shared type once,
 * and buildAttachmentRequest keeps only as many files as the rule's count. As a result only the
 * first file becomes attachment_0.
 */
package com.fenvaza.mallcomm.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.fenvaza.mallcomm.model.Category;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareAttachmentsTest {
    @Test(timeout = 60000)
    public void sharedFilesBecomeThePagesAttachmentsUpToTheCategorysCount() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        File first = new File(context.getCacheDir(), "a.pdf");
        File second = new File(context.getCacheDir(), "b.pdf");
        for (File file : new File[] {first, second})
            try (FileWriter writer = new FileWriter(file)) { writer.write("pdf " + file.getName()); }
        // One rule allows at most 1 file, of type application/pdf, so with two pdfs shared the
        // second one is dropped.
        JSONArray rules = new JSONArray().put(new JSONObject().put("count", 1)
                .put("mime_types", new JSONArray().put("application/pdf")));
        Category category = Category.fromJson(new JSONObject().put("id", 7).put("name", "Reports")
                .put("type", "segue_webview").put("quickshare_config", rules));
        List<Uri> uris = Arrays.asList(Uri.fromFile(first), Uri.fromFile(second));

        // Two pdf files give a single application/pdf entry, so a repeated type is listed once.
        assertEquals(Arrays.asList("application/pdf"), ShareAttachments.getMimeTypes(context, uris));
        // The request's data is the URL-encoded form body, decoded here so it can be compared as
        // text.
        String post = (String) ShareAttachments.buildAttachmentRequest(context, category, uris).execute().getData();
        assertEquals("attachment_0=data:application/pdf;base64,cGRmIGEucGRm", URLDecoder.decode(post, "UTF-8"));
    }
}
