/*
 * Drives eight MMAPI players kept in a static array indexed by sound, 0 to 6 being WAV effects and
 * 7 the looping MIDI music. loadSound creates and realizes a player on demand, while playSound and
 * playMusic first call stopAndDeallocate so that starting a different sound halts whatever was
 * prefetched or playing. currentSound remembers the index playSound last prefetched, so replaying
 * the same sound only rewinds and restarts it. Player errors are caught and ignored throughout, so
 * a sound that fails to load simply stays silent.
 */
package BelraLor;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class Sound
{

	// Audio players
	public static Player[] players = new Player[8];

	/**
	 * Starts at 0, so a first playSound(0) skips loading and relies on loadAllSounds having filled
	 * slot 0; if that slot is still null the call does nothing.
	 */
	public static int currentSound = 0;

	/**
	 * Preload music
	 */
	public static final void preloadMusic()
	{
		try
		{
			// Only realizes the music player; playMusic later prefetches, rewinds and starts it.
			loadSound(7);
		}
		catch (Exception exception1)
		{
		}
	}

	public static final void playMusic()
	{
		// Halts any effect or earlier music first; currentSound is left as it was.
		stopAndDeallocate();
		loadSound(7);
		if (players[7] != null)
		{
			try
			{
				players[7].prefetch();
			}
			catch (Exception exception1)
			{
			}
			try
			{
				players[7].setMediaTime(0L);
			}
			catch (Exception exception2)
			{
			}
			// A count of -1 repeats the music until it is stopped.
			players[7].setLoopCount(-1);
			try
			{
				players[7].start();
			}
			catch (Exception exception3)
			{
			}
		}
	}

	/**
	 * Stops all prefetched or playing sounds
	 */
	public static final void stopAll() {
		stopAndDeallocate();
	}

	/**
	 * Loads the seven effects in order and advances loadProgress from 56 up to 100, repainting
	 * after each step so the loading screen updates. loadSound swallows its own errors, so
	 * progress advances even when a file fails to load.
	 */
	public static final void loadAllSounds()
	{
		try
		{
			loadSound(0);
			GameLogic.loadProgress = 56;
			MainCanvas.instance.repaint();
		}
		catch (Exception exception1)
		{
		}
		try
		{
			loadSound(1);
			GameLogic.loadProgress = 64;
			MainCanvas.instance.repaint();
		}
		catch (Exception exception2)
		{
		}
		try
		{
			loadSound(2);
			GameLogic.loadProgress = 70;
			MainCanvas.instance.repaint();
		}
		catch (Exception exception3)
		{
		}
		try
		{
			loadSound(3);
			GameLogic.loadProgress = 76;
			MainCanvas.instance.repaint();
		}
		catch (Exception exception4)
		{
		}
		try
		{
			loadSound(4);
			GameLogic.loadProgress = 82;
			MainCanvas.instance.repaint();
		}
		catch (Exception exception5)
		{
		}
		try
		{
			loadSound(5);
			GameLogic.loadProgress = 88;
			MainCanvas.instance.repaint();
		}
		catch (Exception exception6)
		{
		}
		try
		{
			loadSound(6);
			GameLogic.loadProgress = 100;
			MainCanvas.instance.repaint();
		}
		catch (Exception exception7)
		{
		}
	}

	/**
	 * Close all sounds
	 */
	public static final void closeAll() {
		for (int i = 0; i < players.length; i++)
		{
			if (players[i] != null)
			{
				try
				{
					players[i].close();
				}
				catch (Exception exception1)
				{
				}
				players[i] = null;
			}
		}
		// No sound is current any more, so the next playSound() loads its player again.
		currentSound = -1;
	}

	/**
	 * Plays a sound
	 */
	public static final void playSound(int idx)
	{
		// A different index halts every active player and loads the requested one; idx must lie in
		// 0 to 7, or the array access below throws.
		if (idx != currentSound)
		{
			stopAndDeallocate();
			loadSound(idx);
		}
		if (players[idx] != null)
		{
			// currentSound changes only after prefetch succeeds; if prefetch throws, the next call
			// for this index goes through stop, load and prefetch again.
			if (idx != currentSound)
			{
				try
				{
					players[idx].prefetch();
					currentSound = idx;
				}
				catch (Exception exception1)
				{
				}
			}
			else
			{
				try
				{
					// Same sound again: it is stopped so the rewind below replays it from the
					// start.
					players[idx].stop();
				}
				catch (Exception exception2)
				{
				}
			}
			try
			{
				players[idx].setMediaTime(0L);
			}
			catch (Exception exception3)
			{
			}
			try
			{
				players[idx].start();
			}
			catch (Exception exception4)
			{
			}
			// The caught sound restamps gameOverTime at the frame it starts playing.
			if (idx == 6) GameCanvas.gameOverTime = GameCanvas.frameTime;
		}
	}

	/**
	 * Load a sound. 0 = get stones, 1 = flame, 2 = explosion,
	 * 3 = window, 4 = police, 5 = time up, 6 = caught, 7 = music
	 */
	public static final void loadSound(int sound)
	{
		switch (sound)
		{
			case 0: /** get stones */
				// A slot is rebuilt only when empty or closed, so a realized player is reused. If
				// createPlayer throws, the slot stays null; if realize throws, it keeps the
				// unrealized player.
				if ((players[0] == null) || (players[0].getState() == Player.CLOSED))
				{
					try
					{
						players[0] = Manager.createPlayer(
							GameLogic.instance.getClass().getResourceAsStream("/getstones.wav"),
							"audio/x-wav");
						players[0].realize();
					}
					catch (Exception exception1)
					{
						break;
					}
				}
				break;
			case 1: /** flame */
				if ((players[1] == null) || (players[1].getState() == Player.CLOSED))
				{
					try
					{
						players[1] = Manager.createPlayer(
							GameLogic.instance.getClass().getResourceAsStream("/flame.wav"),
							"audio/x-wav");
						players[1].realize();
					}
					catch (Exception exception2)
					{
						break;
					}
				}
				break;
			case 2: /** explosion */
				if ((players[2] == null) || (players[2].getState() == Player.CLOSED))
				{
					try
					{
						players[2] = Manager.createPlayer(
							GameLogic.instance.getClass().getResourceAsStream("/explosion.wav"),
							"audio/x-wav");
						players[2].realize();
					}
					catch (Exception exception3)
					{
						break;
					}
				}
				break;
			case 3: /** window */
				if ((players[3] == null) || (players[3].getState() == Player.CLOSED))
				{
					try
					{
						players[3] = Manager.createPlayer(
							GameLogic.instance.getClass().getResourceAsStream("/window.wav"),
							"audio/x-wav");
						players[3].realize();
					}
					catch (Exception exception4)
					{
						break;
					}
				}
				break;
			case 4: /** police */
				if ((players[4] == null) || (players[4].getState() == Player.CLOSED))
				{
					try
					{
						players[4] = Manager.createPlayer(
							GameLogic.instance.getClass().getResourceAsStream("/policehey.wav"),
							"audio/x-wav");
						players[4].realize();
					}
					catch (Exception exception5)
					{
						break;
					}
				}
				break;
			case 5: /** time up */
				if ((players[5] == null) || (players[5].getState() == Player.CLOSED))
				{
					try
					{
						players[5] = Manager.createPlayer(
							GameLogic.instance.getClass().getResourceAsStream("/timeup.wav"),
							"audio/x-wav");
						players[5].realize();
					}
					catch (Exception exception6)
					{
						break;
					}
				}
				break;
			case 6: /** caught */
				if ((players[6] == null) || (players[6].getState() == Player.CLOSED))
				{
					try
					{
						players[6] = Manager.createPlayer(
							GameLogic.instance.getClass().getResourceAsStream("/catch.wav"),
							"audio/x-wav");
						players[6].realize();
					}
					catch (Exception exception7)
					{
						break;
					}
				}
				break;
				case 7:    /** midi */
					if ((players[7] == null) || (players[7].getState() == Player.CLOSED))
					{
						try
						{
							players[7] = Manager.createPlayer(
								GameLogic.instance.getClass().getResourceAsStream("/belralor.mid"),
								"audio/midi");
							// The loop count is set before realize, so music loops from its first
							// start.
							players[7].setLoopCount(-1);
							players[7].realize();
						}
						catch (Exception exception8)
						{
							break;
						}
					}
					break;
		}
	}

	/**
	 * Stops and deallocates all prefetched or playing sounds
	 */
	public static final void stopAndDeallocate()
	{
		for (int i = 0; i < players.length; i++)
		{
            // Only prefetched or started players are touched; deallocate returns them to the
            // realized state, so they can start again without being recreated.
            if ((players[i] != null) && (players[i].getState() == Player.PREFETCHED || players[i].getState() == Player.STARTED))
            {
				try
				{
                    players[i].stop();
				}
				catch (Exception exception1)
				{
                }
				try
				{
                    players[i].deallocate();
				}
				catch (Exception exception2)
				{
                }
			}
		}
	}
}
