/*
 * Puts three rows into an ItemListAdapter driven by ItemsBinder inside a real RecyclerView: a pair
 * of store tiles, a single store tile and a SelectableOption. After an explicit measure and
 * layout, it checks that each row type was drawn with its own view. It also checks that the first
 * tile dials its number when clicked, and that tapping the option toggles it and updates its
 * checked state.
 */
package com.fenvaza.mallcomm.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaza.mallcomm.MainActivityTest;
import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.k0.c.SelectableOption;
import com.fenvaza.mallcomm.k0.d.ItemListAdapter;
import com.fenvaza.mallcomm.model.ConfiguredStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ItemsBinderTest {

    @Test
    public void rowsAreDrawnByTheirTypeAndActOnTaps() {
        MainActivityTest.signInAsAlex();
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Loads the store details synchronously through execute(). Their actionItems supply the
        // tiles used below.
        ConfiguredStore store = Api.LocalDetailsLoader.load(20).execute().getData();

        ItemsBinder binder = new ItemsBinder();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        ItemListAdapter adapter = new ItemListAdapter(activity, activity, binder);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // The option's action casts its argument back to SelectableOption and toggles it, so a tap
        // on the row flips isSelected.
        SelectableOption books = new SelectableOption(1, "Books", "books", item -> ((SelectableOption) item).toggle());
        adapter.setItems(Arrays.asList(
                binder.toItem(new StoreTilePairItem(store, store.configs.actionItems.get(0), store.configs.actionItems.get(1))),
                binder.toItem(new StoreTileItem(store, store.configs.actionItems.get(2))),
                binder.toItem(books)));
        // Drains the main looper so the adapter's new items are processed. The list is then
        // measured and laid out at 1080 by 1920 pixels by hand, so getChildAt can return the bound
        // rows.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        // Child 0 is the pair row: a ViewGroup whose two children are buttons for the first two
        // action items.
        ViewGroup pair = (ViewGroup) list.getChildAt(0);
        Button call = (Button) pair.getChildAt(0);
        assertEquals("Call us", call.getText().toString());
        assertEquals("Menu", ((Button) pair.getChildAt(1)).getText().toString());
        call.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:01234 567890", dial.getData().toString());
        // The single tile's row also has a second child. It must be INVISIBLE rather than GONE, so
        // it still takes up its space.
        assertEquals(View.INVISIBLE, ((ViewGroup) list.getChildAt(1)).getChildAt(1).getVisibility());

        CheckedTextView choice = (CheckedTextView) list.getChildAt(2);
        assertEquals("Books", choice.getText().toString());
        assertFalse(choice.isChecked());
        // The click runs the option's action. The looper is idled before isChecked is read, so the
        // row has been rebound from the new selection.
        choice.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(books.isSelected());
        assertTrue(choice.isChecked());
    }
}
