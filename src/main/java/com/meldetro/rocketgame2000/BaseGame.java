package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.b_2;

public abstract class BaseGame implements b_2
{

	protected com.badlogic.gdx.t stage;

	protected static PurchaseHandler platformResolver = null;
	public static void setPlatformResolver (PurchaseHandler resolver)
	{
		platformResolver = resolver;
		log("rg2k", "platformResolver set.");
	}
	public static PurchaseHandler getPlatformResolver()
	{
		if (platformResolver == null)
		{
			Gdx.app.debug("rg2k", "PlatformResolver is null");
		}
		return platformResolver;
	}

	@Override
	public void a(int width, int height)
	{
		if (stage != null)
		{
			stage.a(width, height);
		}
	}

	public void setStage (com.badlogic.gdx.t inputStage)
	{
		if (stage != null)
			stage.d();

		this.stage = inputStage;

		if (stage != null)
		{
			stage.a();
			stage.a(Gdx.graphics.a(), Gdx.graphics.b());
		}
	}

	@Override
	public void b()
	{
		if (stage != null)
		{
			stage.a(Gdx.graphics.c());
		}
	}

	@Override
	public void c()
	{
		if (stage != null)
		{
			stage.b();
		}
	}

	@Override
	public void d()
	{
		if (stage != null)
		{
			stage.c();
		}
	}

	@Override
	public void e()
	{
		if (stage != null)
		{
			stage.d();
		}
	}

	public com.badlogic.gdx.t getStage()
	{
		return stage;
	}

	static protected void log(String feed, String message)
	{
		if (Gdx.app == null)
		{
			System.out.println(feed +": "+message);
		} else {
			Gdx.app.log(feed, message);
		}
	}

}
