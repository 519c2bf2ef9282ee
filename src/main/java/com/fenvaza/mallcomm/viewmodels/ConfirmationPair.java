/*
 * Holds the no and yes answers for one stream item as two ConfirmationItems. The pair's id is the
 * no item's id, which is 0 for every pair.
 */
package com.fenvaza.mallcomm.viewmodels;

import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.model.StreamItem;

public class ConfirmationPair implements IdProvider
{
	public final ConfirmationItem noItem;
	public final ConfirmationItem yesItem;


	public ConfirmationItem getNoItem()
	{
		return noItem;
	}

	public ConfirmationItem getYesItem()
	{
		return yesItem;
	}

	@Override
	public int getId()
	{
		return noItem.getId();
	}


	public ConfirmationPair(StreamItem item)
	{
		noItem = new ConfirmationItem(item, ConfirmationItem.Answer.NO);
		yesItem = new ConfirmationItem(item, ConfirmationItem.Answer.YES);
	}
}
