/*
 * Wraps a Movie as a row bound to the film layout. It holds one ShowtimeItem per showing in
 * LiveData and tracks at most one selected showtime. ShowtimeItem.select calls updateSelection,
 * which posts selection flags to the showtimes. selectShowtime then opens the selected session's
 * booking URL, or the film's own URL when none is selected.
 */
package com.fenvaza.mallcomm.viewmodels;

import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.binding.DataBinderMapperImpl;
import com.fenvaza.mallcomm.binding.FilmItemBinding;
import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.util.StringFilter;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.movies.model.Movie;
import com.fenvaza.mallcomm.movies.model.Showing;
import com.fenvaza.mallcomm.query.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FilmItem implements IdProvider, StringFilter
{
	/**
	 * Registers the layout and binding once, when the class is first initialised.
	 */
	static
	{
		ItemsBinder.register(FilmItem.class, R.layout.item_film);
		DataBinderMapperImpl.register(R.layout.item_film, FilmItemBinding::new);
	}

	private final Movie film;
	private final MutableLiveData<List<ShowtimeItem>> showtimes = new MutableLiveData<>();
	private ShowtimeItem selectedShowtime;


	@Override
	public int getId()
	{
		return film.getId();
	}

	/**
	 * Returns the film's background colour.
	 */
	public int getBackgroundColour()
	{
		return film.getBackgroundColour();
	}

	public int getNoneIndex()
	{
		return -1;
	}

	@Override
	public boolean accepts(String text)
	{
		// Accepts no tag, so a category filter with any selection excludes films.
		return false;
	}

	@Override
	public boolean rejects(String text)
	{
		if (text == null)
			return true;

		if (StringUtils.containsIgnoreCase(film.getTitle(), text))
			return true;

		return false;
	}


	public MutableLiveData<List<ShowtimeItem>> getShowtimes()
	{
		return showtimes;
	}

	public String getLengthText()
	{
		return "Film Length: " + film.getRuntime().formatShort();
	}

	public Movie getFilm()
	{
		return film;
	}

	public String getLabel()
	{
		return "Todays Times";
	}


	public void selectShowtime()
	{
		if (selectedShowtime != null)
			RequestBuilder.openUrl(selectedShowtime.getSession().getBookingUrl());
		else
			RequestBuilder.openUrl(film.getBookingUrl());
	}


	public FilmItem(final int profileId, final Category category, final Movie film)
	{
		this.film = film;

		List<ShowtimeItem> showtimes = new ArrayList<>();

		for (final Showing session : film.getShowings())
			showtimes.add(new ShowtimeItem(this, session));

		// postValue delivers the list later on the main thread, so getValue can still be null
		// right after construction; updateSelection checks for that.
		this.showtimes.postValue(showtimes);
	}

	public String getTitle()
	{
		return film.getTitle();
	}

	public void updateSelection(ShowtimeItem item)
	{
		final List<ShowtimeItem> times = this.getShowtimes().getValue();

		if (times != null)
		{
			for (ShowtimeItem time : times)
			{
				if (time != item)
					time.getSelected().postValue(false);
			}
		}

		// Tapping the already selected showtime clears it. Any other showtime becomes the single
		// selected one, since every other showtime was set false above.
		if (selectedShowtime == item)
		{
			selectedShowtime.getSelected().postValue(false);
			selectedShowtime = null;
		}
		else
		{
			item.getSelected().postValue(true);
			selectedShowtime = item;
		}
	}
}
