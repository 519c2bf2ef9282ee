/*
 * Fills a film card from its FilmItem and rebuilds the row of showtime buttons whenever the film's
 * showtime list changes. bindItem registers the showtimes LiveData in slot 0, so a new list
 * triggers another bind, and then sets the card's colour, texts and certificate image. Each
 * showtime gets its own ShowtimeBinding. That binding is inflated into the card's container, bound
 * at once, and given the card's lifecycle owner so its selection LiveData is observed. A
 * ShowtimeBinding rebinds itself when its own selected state changes.
 */
package com.fenvaza.mallcomm.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.fenvaza.mallcomm.viewmodels.FilmItem;
import com.fenvaza.mallcomm.viewmodels.ShowtimeItem;
import com.mallcommapp.savills.R;

import java.util.List;

/**
 * Binding of a film's card in a cinema feed (R.layout.item_film), in the film's colour: title,
 * certificate, length, the day's showtimes (R.layout.item_showtime, one chosen at a time) and a
 * button that books the chosen showing, or the film when none is chosen.
 */
public class FilmItemBinding extends RowBinding<FilmItem> {
    private final TextView titleView;
    private final ImageView certificateView;
    private final TextView lengthView;
    private final TextView labelView;
    private final LinearLayout showtimesView;
    private final View bookView;
    /**
     * The showtime list the container was last built from. It is compared by identity so the
     * rebuild can be skipped.
     */
    private List<ShowtimeItem> shown;

    public FilmItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1, FilmItem.class);
        Object[] bindings = mapBindings(bindingComponent, root, 7, null, null);
        titleView = (TextView) bindings[1];
        certificateView = (ImageView) bindings[2];
        lengthView = (TextView) bindings[3];
        labelView = (TextView) bindings[4];
        showtimesView = (LinearLayout) bindings[5];
        bookView = (View) bindings[6];
        setRootTag(root);
    }

    @Override
    protected void bindItem() {
        // Registered before the null check, so a card rebound to no item stops observing the old
        // film's showtimes.
        updateLiveDataRegistration(0, item == null ? null : item.getShowtimes());
        if (item == null)
            return;
        getRoot().setBackgroundColor(item.getFilm().getBackgroundColour());
        titleView.setText(item.getTitle());
        certificateView.setImageResource(item.getFilm().getCertificate().getDrawableRes());
        lengthView.setText(item.getLengthText());
        labelView.setText(item.getLabel());
        // The listener reads the item field when tapped, not when bound.
        bookView.setOnClickListener(v -> item.selectShowtime());
        List<ShowtimeItem> times = item.getShowtimes().getValue();
        // The same list instance means the buttons on screen are current. A new list, even with
        // equal contents, rebuilds them all.
        if (times == shown)
            return;
        shown = times;
        showtimesView.removeAllViews();
        // A null list leaves the container empty.
        for (int i = 0; times != null && i < times.size(); i++) {
            ShowtimeBinding time = new ShowtimeBinding(LayoutInflater.from(getRoot().getContext()).inflate(R.layout.item_showtime, showtimesView, false));
            time.setVariable(3, times.get(i));
            time.setLifecycleOwner(getLifecycleOwner());
            // Binding right away fills the button before it is added, instead of waiting for a
            // scheduled rebind.
            time.executePendingBindings();
            showtimesView.addView(time.getRoot());
        }
    }

    /** One showtime: its time, checked while chosen; a tap chooses it, or clears it when chosen. */
    static class ShowtimeBinding extends RowBinding<ShowtimeItem> {
        ShowtimeBinding(View root) {
            super(null, root, 1, ShowtimeItem.class);
            setRootTag(root);
        }

        @Override
        protected void bindItem() {
            // item is read without a null check, so this binding must be given a showtime before
            // it is bound.
            updateLiveDataRegistration(0, item.getSelected());
            CheckedTextView view = (CheckedTextView) getRoot();
            view.setText(item.getSession().getTime());
            view.setChecked(Boolean.TRUE.equals(item.getSelected().getValue()));
            view.setOnClickListener(v -> item.select());
        }
    }
}
