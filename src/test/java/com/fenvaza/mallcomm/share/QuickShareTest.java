package com.fenvaza.mallcomm.share;

import static com.fenvaza.mallcomm.api.managers.CategoryManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.MainActivityTest;
import com.fenvaza.mallcomm.fragments.WebPages;
import com.mallcommapp.savills.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class QuickShareTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        MainActivityTest.signInAsGuest();
        // Registering both extensions lets the files' names resolve to image/jpeg and
        // application/pdf, the types the tests expect in the picker extra and in the data URLs.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
    }

    /**
     * Writes a small text file into the cache dir holding "pdf " plus its name, so "b.pdf" holds
     * the 9 characters "pdf b.pdf"; its type comes from the extension, not the content.
     */
    private Uri file(String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileWriter writer = new FileWriter(file)) { writer.write("pdf " + name); }
        return Uri.fromFile(file);
    }

    /** A photo as a camera writes it: a JPEG. */
    private Uri photo(String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        // An 8x8 RGB image encoded by ImageIO, which runs here because Robolectric tests run on
        // the JVM, so the file holds real JPEG bytes rather than text.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return Uri.fromFile(file);
    }

    /**
     * Waits for the handler to place a fragment in fragment_container, checks that it is the
     * report page, and returns its "post" argument URL-decoded so callers can compare readable
     * text.
     */
    private static String postOf(QuickShareHandlerActivity handler) throws Exception {
        waitFor(() -> handler.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        Fragment page = handler.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("http://127.0.0.1:18765/cms/pages/report", ((WebPages) page).getUrl());
        return URLDecoder.decode(page.getArguments().getString("post"), "UTF-8");
    }

    @Test(timeout = 60000)
    public void aPhotoAndAPdfSharedTogetherGoToTheChosenCategorysPageAsAttachments() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(photo("a.jpg"), file("b.pdf"))));
        // Setting the package limits resolveActivity to this app's manifest, showing that a
        // multiple-send of mixed types is routed to the handler.
        assertEquals(QuickShareHandlerActivity.class.getName(),
                context.getPackageManager().resolveActivity(share.setPackage(context.getPackageName()), 0).activityInfo.name);
        QuickShareHandlerActivity handler = Robolectric.buildActivity(QuickShareHandlerActivity.class, share).setup().get();

        // The handler opens the picker for a result as it starts, and its mimeTypes extra joins
        // the shared types with commas in share order, so the photo's type comes first.
        Intent pick = shadowOf(handler).getNextStartedActivityForResult().intent;
        assertEquals("image/jpeg,application/pdf", pick.getStringExtra("mimeTypes"));
        ActivityController<QuickShareCategorySelectionActivity> selection = Robolectric.buildActivity(QuickShareCategorySelectionActivity.class, pick);
        // The picker is built on its own, so its caller is set by hand; this lets its result code
        // and intent be read back and handed to the handler below.
        shadowOf(selection.get()).setCallingActivity(handler.getComponentName());
        RecyclerView grid = selection.setup().get().findViewById(R.id.recyclerView);
        // The grid fills after an asynchronous fetch, so the test waits for a visible row before
        // counting.
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 0);
        // Exactly one category accepts both types; clicking it sets the picker's result and
        // finishes it.
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        assertTrue(selection.get().isFinishing());
        // The picker's result code and intent reach the handler here as onActivityResult would
        // receive them, and the handler then opens the chosen page.
        shadowOf(handler).receiveResult(pick, shadowOf(selection.get()).getResultCode(), shadowOf(selection.get()).getResultIntent());

        assertEquals("Report an Issue", ((android.widget.TextView) handler.findViewById(R.id.fragment_title)).getText().toString());
        String post = postOf(handler);
        // Attachments are numbered from 0 in share order and joined with &; the photo's encoded
        // bytes are not spelled out, so only its prefix is checked.
        assertTrue(post, post.startsWith("attachment_0=data:image/jpeg;base64,"));
        assertTrue(post, post.endsWith("&attachment_1=data:application/pdf;base64,cGRmIGIucGRm"));

        // The page's web view posts the form to the page: the server keeps the files and names them.
        Fragment page = handler.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        HttpURLConnection report = (HttpURLConnection) new URL(((WebPages) page).getUrl()).openConnection();
        report.setDoOutput(true);
        // The raw, still-encoded post string goes out as a form body, so the server reads
        // attachment_0 and attachment_1 as form fields.
        report.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        report.getOutputStream().write(page.getArguments().getString("post").getBytes(StandardCharsets.UTF_8));
        String answer = new String(report.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(answer, answer.contains("received with 2 files:</p><ul><li>image/jpeg, "));
        // The 9 bytes are the length of "pdf b.pdf" written by file(), which shows the data URL
        // came back as the original content.
        assertTrue(answer, answer.contains("</li><li>application/pdf, 9 bytes</li>"));
    }

    @Test(timeout = 60000)
    public void aFailedFetchOfThePagesEndsTheSpinnerWithTheEmptyText() throws Exception {
        // Signed out elsewhere: the server refuses the session.
        AppState.getInstance().profile.mobileNumber = "an old password";
        QuickShareCategorySelectionActivity selection = Robolectric.buildActivity(QuickShareCategorySelectionActivity.class,
                new Intent().putExtra("mimeTypes", "application/pdf")).setup().get();
        // A failed fetch must swap the spinner for the empty view instead of leaving the screen
        // busy; the test waits for the empty view, then checks the progress bar is gone.
        waitFor(() -> selection.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, selection.findViewById(R.id.progressBar).getVisibility());
    }

    @Test(timeout = 60000)
    public void theCategoriesShortcutSharesStraightToItsPageAndNothingPickedEndsTheShare() throws Exception {
        ShortcutHelper.refreshShortcuts();
        // refreshShortcuts completes later, so the test waits for exactly one dynamic shortcut;
        // its id "111" is the one the share below names.
        waitFor(() -> ShortcutManagerCompat.getDynamicShortcuts(context).size() == 1);
        assertEquals("111", ShortcutManagerCompat.getDynamicShortcuts(context).get(0).getId());
        // Naming the shortcut makes the handler skip the picker and open that page at once, with
        // the single pdf as attachment_0.
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, file("c.pdf")).putExtra(Intent.EXTRA_SHORTCUT_ID, "111");
        QuickShareHandlerActivity handler = Robolectric.buildActivity(QuickShareHandlerActivity.class, share).setup().get();
        assertEquals("attachment_0=data:application/pdf;base64,cGRmIGMucGRm", postOf(handler));

        // A plain-text share carries no stream, yet the handler still opens the picker; a
        // cancelled result with no data must finish the handler.
        QuickShareHandlerActivity unpicked = Robolectric.buildActivity(QuickShareHandlerActivity.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain")).setup().get();
        shadowOf(unpicked).receiveResult(shadowOf(unpicked).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(unpicked.isFinishing());
    }
}
