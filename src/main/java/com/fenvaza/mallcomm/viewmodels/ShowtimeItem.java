/*
 * One showing of a film as a selectable row. Its id is the session's id, select defers to the
 * owning FilmItem, and the FilmItem posts the selected flag.
 */
package com.fenvaza.mallcomm.viewmodels;

import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.movies.model.Showing;

public class ShowtimeItem implements IdProvider
{
	private FilmItem film;
	private MutableLiveData<Boolean> selected = new MutableLiveData<>();
	private Showing session;


	public MutableLiveData<Boolean> getSelected()
	{
		return selected;
	}

	public Showing getSession()
	{
		return session;
	}

	public FilmItem getFilm()
	{
		return film;
	}

	@Override
	public int getId()
	{
		return session.getId();
	}

	public void select()
	{
		film.updateSelection(this);
	}


	ShowtimeItem(FilmItem film, Showing session)
	{
		this.film = film;
		this.session = session;
	}
}
