/*
 * Tracks one player's identity, color, rating, human and local flags, elapsed time in ticks and
 * two marble counters. Time changes made through tick and restart are pushed to observers via
 * TrabouletGame.instance().notifyObservers with PLAYER_TIME, and notifyCreation announces the
 * player with PLAYER_CREATE; the plain setters notify nothing.
 */
package com.zalvanor.games.traboulet.activities.game.model;

import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleColor;
import com.zalvanor.games.traboulet.activities.game.common.EnumNotif;

public class Player
{
	private EnumMarbleColor color_;
	private String name_;
	/**
	 * Default rating, kept until init or setEloClast changes it; the id-only constructor leaves it
	 * at 1500.
	 */
	private float eloClast_ = 1500.0f;
	private boolean local_;
	private boolean human_;

	private int id_;
	private int elapsedTime_; // elapsed time
	private int nbRedMarbles_;
	private int nbAdvMarbles_;

	public Player(final int id)
	{
		super();
		id_ = id;
		elapsedTime_ = 0;
		nbRedMarbles_ = 0;
		nbAdvMarbles_ = 0;
	}

	/**
	 * Copies every field, routing name, flags, color and rating through init.
	 */
	public Player(final Player player)
	{
		super();
		id_ = player.id_;
		elapsedTime_ = player.elapsedTime_;
		nbRedMarbles_ = player.nbRedMarbles_;
		nbAdvMarbles_ = player.nbAdvMarbles_;
		init(player.name_, player.human_, player.local_, player.color_, player.eloClast_);
	}

	private void resetTime()
	{
		elapsedTime_ = 0;
		notifyTime();
	}

	void init(final String name, final boolean human, final boolean local, final EnumMarbleColor color, final float clast)
	{
		name_ = name;
		human_ = human;
		local_ = local;
		color_ = color;
		eloClast_ = clast;
	}

	public String getName()
	{
		return name_;
	}

	public EnumMarbleColor getColor()
	{
		return color_;
	}

	public int getNbRedMarbles()
	{
		return nbRedMarbles_;
	}

	public int getNbAdvMarbles()
	{
		return nbAdvMarbles_;
	}

	public void notifyCreation()
	{
		TrabouletGame.instance().notifyObservers(EnumNotif.PLAYER_CREATE, id_, local_, human_, name_, color_);
	}

	public int getId()
	{
		return id_;
	}

	/**
	 * Zeroes both marble counters and the time, but only the time change is broadcast.
	 */
	public void restart()
	{
		resetScore();
		resetTime();

	}

	private void resetScore()
	{
		nbRedMarbles_ = 0;
		nbAdvMarbles_ = 0;
	}

	/**
	 * Each call adds one unit and broadcasts it, so elapsedTime counts ticks; after three calls
	 * from zero, observers receive 3.
	 */
	public void tick()
	{
		elapsedTime_++;
		notifyTime();
	}

	public void notifyTime()
	{
		TrabouletGame.instance().notifyObservers(EnumNotif.PLAYER_TIME, id_, elapsedTime_);
	}

	public boolean isHuman()
	{
		return human_;
	}

	public void setHuman(final boolean human)
	{
		human_ = human;
	}

	public float getEloClast()
	{
		return eloClast_;
	}

	public void setEloClast(final float eloClast)
	{
		eloClast_ = eloClast;
	}

	@Override
	public String toString()
	{
		return "Player [name_=" + name_ + ", color_=" + color_ + "]";
	}

	public int getElapsedTime()
	{
		return elapsedTime_;
	}

	/**
	 * Sets the time without notifying observers; call notifyTime to broadcast it.
	 */
	public void setElapsedTime(final int elapsedTime)
	{
		elapsedTime_ = elapsedTime;
	}

	public void setNbRedMarbles(final int nbRedMarbles)
	{
		nbRedMarbles_ = nbRedMarbles;
	}

	public void setNbAdvMarbles(final int nbAdvMarbles)
	{
		nbAdvMarbles_ = nbAdvMarbles;
	}
}
