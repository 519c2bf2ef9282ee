/*
 * Models one answer, no or yes, to a stream item's confirmation prompt. The constructor takes the
 * button label, response message and a one-letter code from the item according to the answer.
 * submit then sends that code to the API and shows the response message in a dialog.
 */
package com.fenvaza.mallcomm.viewmodels;

import android.app.Activity;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.Helpers.DialogHelper;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.model.StreamItem;

public class ConfirmationItem implements IdProvider
{
	public final StreamItem streamItem;
	public final Answer answer;
	public final String title;
	public final String message;
	public final char code;


	public enum Answer
	{
		NO,
		YES
	}


	/**
	 * Does nothing when no activity is current. If the request throws, the dialog is skipped and
	 * the exception is only logged.
	 */
	public void submit()
	{
		Activity activity = MainActivity.getCurrentActivity();

		if (activity == null)
			return;

		try
		{
			Api.Request.create(streamItem.analyticsId, title, code).execute();

			DialogHelper.create(activity, activity.getString(R.string.information), message,
				false, activity.getString(R.string.ok),
				(dialog, id) -> dialog.cancel()).show();
		}
		catch (Exception ex)
		{
			MallcommApplication.logException(ex);
		}
	}

	@Override
	public int getId()
	{
		// NO maps to 0 and YES to 1, so the two answers built for one item get distinct ids.
		return (answer == Answer.NO) ? 0 : 1;
	}


	public ConfirmationItem(StreamItem item, Answer answer)
	{
		this.streamItem = item;
		this.answer = answer;

		switch (answer)
		{
			case NO:
			{
				title = item.buttonNo;
				message = item.buttonNoResponse;
				code = 'N';
				break;
			}
			case YES:
			{
				title = item.buttonYes;
				message = item.buttonYesResponse;
				code = 'Y';
				break;
			}
			default:
			{
				title = "";
				message = "";
				code = ' ';
				break;
			}
		}
	}
}
