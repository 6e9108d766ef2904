/*
 * Stand-in for the app store's billing service: a gdx-pay PurchaseManager that reaches no store.
 * It answers unpaid: a purchase ends in the purchase error and a restore finds no transactions.
 * Only a test's own call to answerPaid makes it answer paid.
 */
package com.meldetro.rocketgame2000.stubs;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

public class BillingStandIn implements PurchaseManager
{
	private PurchaseObserver observer;
	private PurchaseManagerConfig config;
	private boolean paid = false;

	public void answerPaid(boolean paid)
	{
		this.paid = paid;
	}

	@Override
	public String storeName()
	{
		return "billing stand-in";
	}

	@Override
	public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation)
	{
		this.observer = observer;
		this.config = config;
		observer.handleInstall();
	}

	@Override
	public boolean installed()
	{
		return observer != null;
	}

	@Override
	public void dispose()
	{
		observer = null;
	}

	@Override
	public void purchase(String identifier)
	{
		if (config.getOffer(identifier) == null)
			observer.handlePurchaseError(new IllegalArgumentException("unknown product " + identifier));
		else if (paid)
			observer.handlePurchase(transaction(identifier));
		else
			observer.handlePurchaseError(new Exception("The payment was not made."));
	}

	@Override
	public void purchaseRestore()
	{
		Transaction[] owned = new Transaction[paid ? config.getOfferCount() : 0];
		for (int i = 0; i < owned.length; i++)
			owned[i] = transaction(config.getOffer(i).getIdentifier());
		observer.handleRestore(owned);
	}

	@Override
	public Information getInformation(String identifier)
	{
		return Information.UNAVAILABLE;
	}

	private Transaction transaction(String identifier)
	{
		Transaction transaction = new Transaction();
		transaction.setIdentifier(identifier);
		transaction.setStoreName(storeName());
		return transaction;
	}
}
