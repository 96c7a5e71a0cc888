package BelraLor;

import java.util.Random;

import javax.microedition.lcdui.Image;

import unnamed.ChecksumTable;

/**
 * Enemy that patrols fixed waypoints and chases the player while it has line of sight. Positions
 * are pixels, tiles are 8 px, and resting spots are tile centres (tile * 8 + 4).
 */
public final class Ghost extends AnimatedSprite
{

	// Walking animation frames per direction
	public static final int[] upFrames = {0, 1, 2, 3, 4, 5, 6, 7};
	public static final int[] downFrames = {9, 10, 11, 12, 13, 14, 15, 16};
	public static final int[] leftFrames = {18, 19, 20, 21, 22, 23, 24, 25};
	public static final int[] rightFrames = {27, 28, 29, 30, 31, 32, 33, 34};

	// Chase speed, raised over time
	public static int chaseSpeed = 68;

	// Patrol waypoints
	public static final short[][] waypoints = {{64, 64}, {272, 64}, {480, 64}, {888, 64}, {1104, 64}, {1312, 64},
		{64, 272}, {272, 272}, {472, 280}, {888, 272}, {1104, 272}, {1312, 272}, {888, 552}, {1104, 552},
		{1312, 480}, {64, 584}, {272, 584}, {480, 584}, {904, 688}, {1312, 688}, {64, 896}, {272, 896},
		{480, 896}, {904, 896}, {1312, 896}};

	// Current position
	public int posX = 0;

	public int posY = 0;

	// Waypoint-based AI
	public int targetX = 0;

	public int targetY = 0;

	public int startX = 0;

	public int startY = 0;

	public int remainderX = 0;

	public int remainderY = 0;

	// Direction on game launch
	public byte startDirection = 2;

	// For randomness
	public static Random rng = null;

	// Waiting time before moving on
	public int waitTimer = 0;

	// Time the wait started
	public long stateTime = 0;

	// Chasing the player?
	public boolean inPursuit = false;

	// In waiting state?
	public boolean waiting = false;

	// Direction during game
	public byte direction = startDirection;

	// Blocks playing chase sound several times
	public boolean alertPending = true;

	public boolean inView = false;

	// Cleared while in view until drawSprites paints it
	public boolean drawn = false;

	// Animation frame index for movement
	public int walkFrame = 0;

	// Integrity check values
	public static int tamperKey18 = 25940;

	public static int tamperKey19 = 16120;

	public Ghost(Image image, int startX, int startY, byte direction) throws NullPointerException
	{
		super(image, 8, 23);
		rng = new Random();
		setAnchor(4, 19); // Center the image on the desired tile
		// Centre the enemy
		this.startX = (((startX >> 3) << 3) + 4);
		this.startY = (((startY >> 3) << 3) + 4);
		this.startDirection = direction;
		reset();
	}

	// Reset enemy
	public final void reset()
	{
		// Returns without touching any state unless tamperKey19 equals ChecksumTable.values[19].
		// Every method here starts with the same test.
		if (tamperKey19 != ChecksumTable.values[19])
		{
			return;
		}
		posX = this.startX;
		posY = this.startY;
		setPosition(posX, posY);
		// Mark the start position as an enemy start
		GameLogic.mapData[startX >> 3][startY >> 3] |= (1 << 13);
		chaseSpeed = 68;
		remainderX = 0;
		remainderY = 0;
		waitTimer = 0;
		stateTime = 0;
		inPursuit = false;
		waiting = false;
		direction = startDirection;
		alertPending = true;
		inView = false;
		drawn = false;
		// Start animation
		switch (startDirection)
		{
			case 0:
				// Standing frame for each direction is the index just after that direction's
				// walking run, e.g. up walks on 0-7 and stands on 8.
				frameIndex = -1 + 9;
				break;
			case 1:
				frameIndex = -1 + 36;
				break;
			case 2:
				frameIndex = -1 + 18;
				break;
			case 3:
				frameIndex = -1 + 27;
				break;
		}
	}

	public final void update()
	{
		if (tamperKey19 != ChecksumTable.values[19])
		{
			return;
		}
		inView = false;
		drawn = true;
		// Increase chase speed over time
		long timePassed = (180000L - GameCanvas.timeLeft);
		if ((timePassed >= 60000L) && (chaseSpeed == 68))
		{
			chaseSpeed = 72;
			GameCanvas.redrawLevel = true;
		}
		else if ((timePassed >= 100000L) && (chaseSpeed == 72))
		{
			chaseSpeed = 76;
			GameCanvas.redrawLevel = true;
		}
		else if ((timePassed >= 140000L) && (chaseSpeed == 76))
		{
			chaseSpeed = 80;
			GameCanvas.redrawLevel = true;
		}
		// Only move the enemy when the player is on the screen
		if (Player2.playerDrawn)
		{
			// Clear the start position mark
			GameLogic.mapData[(startX >> 3)][(startY >> 3)] &= (0xFFFF - (1 << 13));
			// If the enemy and the player are near each other
			if (((Player2.posX - posX) * (Player2.posX - posX) + (Player2.posY - posY) * (Player2.posY - posY)) < 70)
			{
				// Set the final position and direction
				posX = Player2.posX;
				posY = Player2.posY;
				setPosition(posX, posY);
				Player2.caught = true;
				GameLogic.playSound((byte) 6);
				GameCanvas.gameOver = true;
				GameCanvas.gameOverTime = GameCanvas.frameTime;
			}
			else
			{
				// Check for a clear path first
				if (hasClearPath())
				{
					// Display info the first time the player is spotted
					if ((GameCanvas.spottedHintPending) && (GameLogic.hintsEnabled))
					{
						GameCanvas.messageLines = GameLogic.infoTexts[1];
						GameCanvas.messageTop = true;
						GameCanvas.spottedHintPending = false;
						GameCanvas.requestMessage = true;
					}
					GameCanvas.spottedHintPending = false;
					if (!inPursuit)
					{
						// Player has been spotted
						if ((!waiting) && (alertPending))
						{
							GameLogic.playSound((byte) 4);
							alertPending = false;
						}
						inPursuit = true;
					}
					// Target the player's tile-aligned position
					// unless the player stands on a blocked tile
					if ((GameLogic.mapData[(Player2.posX >> 3)][(Player2.posY >> 3)] & (1 << 14)) == 0)
					{
						targetX = (((Player2.posX >> 3) << 3) + 4);
						targetY = (((Player2.posY >> 3) << 3) + 4);
					}
					// Move it
					moveToward(targetX, targetY, chaseSpeed);
				}
				else
				{
					// If the player has disappeared
					if (inPursuit)
					{
						// If we reached the target
						if ((targetX == posX) && (targetY == posY))
						{
							// Start waiting
							stateTime = GameCanvas.frameTime;
							// nextInt() >> 23 lies in -256..255, so the wait after a lost chase is
							// 1562..2073.
							waitTimer = 1818 + (rng.nextInt() >> 23);
							inPursuit = false;
							waiting = true;
						}
						else
						{
							// Wander on
							moveToward(targetX, targetY, chaseSpeed);
						}
					}
					else
					{
						// A waitTimer of 0 means no wait is running.
						if (waitTimer == 0)
						{
							// If the start position is not reached
							if ((posX != this.startX) || (posY != this.startY))
							{
								// Check if the target was reached
								if ((targetX == posX) && (targetY == posY))
								{
									// Wait before the next one
									stateTime = GameCanvas.frameTime;
									waitTimer = 1818;
								}
								else
								{
									// Move towards the target
									moveToward(targetX, targetY, 67);
								}
							}
							else
							{
								// Normal animation
								switch (startDirection)
								{
									case 0:
										frameIndex = -1 + 9;
										break;
									case 1:
										frameIndex = -1 + 36;
										break;
									case 2:
										frameIndex = -1 + 18;
										break;
									case 3:
										frameIndex = -1 + 27;
										break;
								}
								alertPending = true;
							}
						}
						else
						{
							// If it's time to get moving again
							if ((stateTime + waitTimer) < GameCanvas.frameTime)
							{
								waitTimer = 0;
								// If the wait followed a lost chase
								if (waiting)
								{
									// Look for a nearest waypoint
									targetNearestWaypoint();
									waiting = false;
									// Returns so that movement toward the new waypoint only starts
									// on the next update.
									return;
								}
								else
								{
									// Look for next waypoint towards the start position
									chooseNextTarget();
								}
							}
							else
							{
								// Time left in the wait. With the fixed 1818 wait, 606 and 1212
								// cut it into thirds, so the enemy looks back during the middle
								// third.
								int diff = (int)((waitTimer + stateTime) - GameCanvas.frameTime);
								// Look the other way in the middle of the wait
								if ((diff > 606) && (diff < 1212))
								{
									switch (direction)
									{
										case 0:
											// Opposite facing: up shows the down standing frame,
											// right shows left, and so on.
											frameIndex = -1 + 18;
											break;
										case 1:
											frameIndex = -1 + 27;
											break;
										case 2:
											frameIndex = -1 + 9;
											break;
										case 3:
											frameIndex = -1 + 36;
											break;
									}
								}
								else
								{
									switch (direction)
									{
										case 0:
											frameIndex = -1 + 9;
											break;
										case 1:
											frameIndex = -1 + 36;
											break;
										case 2:
											frameIndex = -1 + 18;
											break;
										case 3:
											frameIndex = -1 + 27;
											break;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	// Look for waypoint closest to the current position
	public final void targetNearestWaypoint()
	{
		if (tamperKey19 != ChecksumTable.values[19])
		{
			return;
		}
		int bestDiffX = 0;
		int bestDiffY = 0;
		// These start values sum to 2336, larger than any waypoint distance on the map, so the
		// first candidate that qualifies always wins, waypoint 0 included.
		bestDiffX = 1376;	// Approximately the map dimensions
		bestDiffY = 960;
		short bestX = waypoints[0][0], bestY = waypoints[0][1];
		for (int i = 0; i < waypoints.length; i++)
		{
			// And if it's better than the best predecessor...
			if ((Math.abs(waypoints[i][0] - posX) + Math.abs(waypoints[i][1] - posY)) <
				(bestDiffX + bestDiffY))
			{
				// And if it's not in line with the current target...
				if ((waypoints[i][0] != targetX) &&
					(waypoints[i][1] != targetY))
				{
					// Make it the target and remember the distance
					bestX = waypoints[i][0];
					bestY = waypoints[i][1];
					bestDiffX = Math.abs(bestX - posX);
					bestDiffY = Math.abs(bestY - posY);
				}
			}
		}
		// Target the best candidate
		targetX = bestX;
		targetY = bestY;
	}

	// Choose next target waypoint on the way to the start position
	public final void chooseNextTarget()
	{
		if (tamperKey19 != ChecksumTable.values[19])
		{
			return;
		}
		short seekX = 0, seekY = 0;
		int diffX = 0, diffY = 0;
		int bestDiffX = 0, bestDiffY = 0;
		// Starting diff from home location
		diffX = startX - posX;
		diffY = startY - posY;
		// Home position as the default target
		bestDiffX = startX;
		bestDiffY = startY;
		// Special route for the enemy sharing the fifth enemy's start position
		if ((startX == GameCanvas.enemies[4].startX) &&
			(startY == GameCanvas.enemies[4].startY) &&
			(posX == waypoints[5][0]) && (posY == waypoints[5][1]))
		{
			targetX = waypoints[11][0];
			targetY = waypoints[11][1];
			return;
		}
		// If the enemy is at one of the two last waypoints
		if (((posX == waypoints[waypoints.length - 1][0]) && (posY == waypoints[waypoints.length - 1][1])) ||
			((posX == waypoints[waypoints.length - 2][0]) &&
			(posY == waypoints[waypoints.length - 2][1])))
		{
			// Each of them choosing a different corner target
			if ((posX == waypoints[waypoints.length - 1][0]) && (posY == waypoints[waypoints.length - 1][1]))
			{
				if (Math.abs(diffX) < Math.abs(diffY))
				{
					bestDiffX = 1312;
					bestDiffY = 688;
				}
				else
				{
					bestDiffX = 904;
					bestDiffY = 896;
				}
			}
			else
			{
				if (Math.abs(diffX) < Math.abs(diffY))
				{
					bestDiffX = 904;
					bestDiffY = 688;
				}
				else
				{
					if (diffX > 0)
					{
						bestDiffX = 1312;
						bestDiffY = 896;
					}
					else
					{
						bestDiffX = 480;
						bestDiffY = 896;
					}
				}
			}
			// Target the corner
			targetX = (short)bestDiffX;
			targetY = (short)bestDiffY;
			return;
		}
		else
		{
			// Move on the axis with the biggest difference
			if (Math.abs(diffX) < Math.abs(diffY))
			{
				for (int i = 0; i < waypoints.length; i++)
				{
					seekX = waypoints[i][0];
					seekY = waypoints[i][1];
					if (diffY > 0)
					{
						if (diffX > 0)
						{
							if ((seekY > posY) &&
								(seekX >= posX) &&
								(seekY <= bestDiffY) &&
								(Math.abs(seekX - posX) <= Math.abs(bestDiffX - posX)))
							{
								// Store seek value for later target choice
								bestDiffX = seekX;
								bestDiffY = seekY;
							}
						}
						else
						{
							if ((seekY > posY) &&
								(seekX <= posX) &&
								(seekY <= bestDiffY) &&
								(Math.abs(seekX - posX) <= Math.abs(bestDiffX - posX)))
							{
								// Store seek value for later target choice
								bestDiffX = seekX;
								bestDiffY = seekY;
							}
						}
					}
					else
					{
						if (diffX > 0)
						{
							if ((seekY < posY) &&
								(seekX >= posX) &&
								(seekY >= bestDiffY) &&
								(Math.abs(seekX - posX) <= Math.abs(bestDiffX - posX)))
							{
								bestDiffX = seekX;
								bestDiffY = seekY;
							}
						}
						else
						{
							if ((seekY < posY) &&
								(seekX <= posX) &&
								(seekY >= bestDiffY) &&
								(Math.abs(seekX - posX) <= Math.abs(bestDiffX - posX)))
							{
								bestDiffX = seekX;
								bestDiffY = seekY;
							}
						}
					}
				}
			}
			else
			{
				for (int i = 0; i < waypoints.length; i++)
				{
					seekX = waypoints[i][0];
					seekY = waypoints[i][1];
					if (diffX > 0)
					{
						if (diffY > 0)
						{
							if ((seekX > posX) &&
								(seekY >= posY) &&
								(seekX <= bestDiffX) &&
								(Math.abs(seekY - posY) <= Math.abs(bestDiffY - posY)))
							{
								bestDiffX = seekX;
								bestDiffY = seekY;
							}
						}
						else
						{
							if ((seekX > posX) &&
								(seekY <= posY) &&
								(seekX <= bestDiffX) &&
								(Math.abs(seekY - posY) <= Math.abs(bestDiffY - posY)))
							{								
								bestDiffX = seekX;
								bestDiffY = seekY;
							}
						}
					}
					else
					{
						if (diffY > 0)
						{
							if ((seekX < posX) &&
								(seekY >= posY) &&
								(seekX >= bestDiffX) &&
								(Math.abs(seekY - posY) <= Math.abs(bestDiffY - posY)))
							{
								bestDiffX = seekX;
								bestDiffY = seekY;
							}
						}
						else
						{
							if ((seekX < posX) &&
								(seekY <= posY) &&
								(seekX >= bestDiffX) &&
								(Math.abs(seekY - posY) <= Math.abs(bestDiffY - posY)))
							{
								bestDiffX = seekX;
								bestDiffY = seekY;
							}
						}
					}
				}
			}
		}
		// Target the best candidate
		targetX = bestDiffX;
		targetY = bestDiffY;
	}

	// Move toward the given position at the given speed
	public final void moveToward(int x, int y, int speed)
	{
		if (tamperKey19 != ChecksumTable.values[19])
		{
			return;
		}
		int usedXS = 0;
		int availXS = 0;
		int availYS = 0;
		int usedYS = 0;
		// Direction and difference to the target
		int dx = x - posX;
		int dy = y - posY;
		int adx = Math.abs(dx);
		int ady = Math.abs(dy);
		{
			// Fixed-point (<< 10) step for the elapsed time
			int xtendedSpeed = (GameCanvas.frameDelta * speed) << 10;
			xtendedSpeed /= 1000;
			// Limit the speed
			if (xtendedSpeed > 4096)
				xtendedSpeed = 4096;
			// If the target is not yet reached
			if ((adx != 0) || (ady != 0))
			{
				// Distribute speed to the axes, depending on the factors
				remainderX += ((xtendedSpeed * adx) / (adx + ady));
				remainderY += ((xtendedSpeed * ady) / (adx + ady));
			}
			else
			{
				if ((dx == 0) && (dy == 0))
				{
					remainderX = 0;
					remainderY = 0;
				}
			}
			// The next position to occupy on both axes (depending on direction)
			int nextTilePosX = 0;
			int nextTilePosY = 0;
			// Next tile on both axes (depending on direction)
			int nextFieldX = 0;
			int nextFieldY = 0;
			// Current tile on both axes
			int fieldX = 0;
			int fieldY = 0;
			// Free-tile checks
			boolean canMoveX = true;
			boolean canMoveY = true;
			boolean canMoveXY = true;
			if (dx < 0)
			{
				// At a tile centre (pos % 8 == 4), both the +3 and the -4 forms give the current
				// tile. Off centre, they lean toward the side being left.
				fieldX = ((posX + 3) >> 3);
				nextFieldX = fieldX - 1;
				nextTilePosX = nextFieldX;
			}
			else
			{
				fieldX = ((posX- 4) >> 3);
				nextFieldX = fieldX + 1;
				nextTilePosX = nextFieldX;
			}
			if (dy < 0)
			{
				fieldY = ((posY + 3) >> 3);
				nextFieldY = fieldY - 1;
				nextTilePosY = nextFieldY;
			}
			else
			{
				fieldY = ((posY - 4) >> 3);
				nextFieldY = fieldY + 1;
				nextTilePosY = nextFieldY;
			}
			// Can the enemy move in that direction?
			canMoveX = ((GameLogic.mapData[nextTilePosX][fieldY] & (1 << 14)) == 0);
			canMoveY = ((GameLogic.mapData[fieldX][nextTilePosY] & (1 << 14)) == 0);
			canMoveXY = ((GameLogic.mapData[nextTilePosX][nextTilePosY] & (1 << 14)) == 0);
			// No movement wanted on an axis
			if ((dx == 0) || (dy == 0))
			{
				if (dx == 0)
				{
					canMoveX = false;
				}
				if (dy == 0)
				{
					canMoveY = false;
				}
			}
			// Are both directions free to move?
			// Then use the full remainders
			if ((canMoveX) && (canMoveY) && (canMoveXY))
			{
				// Full speed for both
				availXS = remainderX;
				availYS = remainderY;
			}
			// If only one direction is clear, move in that direction only
			else if ((!canMoveY) && (canMoveX))
			{
				// Allow the remainders to add up
				availXS = remainderX + remainderY;
			}
			else if ((canMoveY) && (!canMoveX))
			{
				// Allow them to add up
				availYS = remainderX + remainderY;
			}
			// If both sides are blocked, make it wait for a new way
			else if ((!canMoveY) && (!canMoveX) && (canMoveXY))
			{
				// Both straight moves are blocked: hold position and wait. Since update() only
				// moves toward a target while waiting is false, the enemy stays put until a wait
				// runs out.
				targetX = posX;
				targetY = posY;
				waiting = true;
			}
			// Only the diagonal tile is blocked: align to the grid and move along the main axis
			if ((!canMoveXY) && (canMoveX) && (canMoveY))
			{
				if (Math.abs(dx) < Math.abs(dy))
				{
					// Center on the tile's X position
					int offset = (posX % 8) - 4;
					posX -= offset;
					// Merge the X and Y remainders, minus the correction
					availYS = remainderX + remainderY - ((Math.abs(offset)) << 10);
				}
				else
				{
					// Same for the other axis
					int offset = (posY % 8) - 4;
					posY -= offset;
					availXS = remainderX + remainderY - ((Math.abs(offset)) << 10);
				}
			}
			// If everything's blocked, wait
			if ((!canMoveXY) && (!canMoveX) && (!canMoveY))
			{
				targetX = posX;
				targetY = posY;
				waiting = true;
			}
			if (availYS != 0)
			{
				// Limit the step
				if (availYS > 4096)
				{
					availYS = 4096;
				}
				// Don't overshoot the target
				if ((ady << 10) < availYS)
				{
					availYS = (ady << 10);
				}
				if (dy < 0)
				{
					// Only whole pixels are applied; the fractional part stays in the remainder.
					posY -= (availYS >> 10);
					// Hit a blocked tile: snap back to the tile centre
					if ((GameLogic.mapData[posX >> 3][(posY - 4) >> 3] & (1 << 14)) != 0)
					{
						posY = (((posY >> 3) << 3) + 4);
						remainderY = 0;
					}
				}
				else
				{
					posY += (availYS >> 10);
					// Hit a blocked tile: snap back to the tile centre
					if ((GameLogic.mapData[posX >> 3][(posY + 3) >> 3] & (1 << 14)) != 0)
					{
						posY = (((posY >> 3) << 3) + 4);
						remainderY = 0;
					}
				}
				// Each 1024 will take 1 off the remainder, the rest will be reused
				remainderY -= ((availYS >> 10) << 10);
				// The budget may include the other axis' remainder, so this can go negative and is
				// clamped.
				if (remainderY < 0)
				{
					remainderY = 0;
				}
				// If the other axis' moving too, its remainder'll be used
				// Otherwise, drop it
				if (availXS == 0)
				{
					remainderX = 0;
				}
			}
			// Same for the other axis!
			if (availXS != 0)
			{
				if (availXS > 4096)
				{
					availXS = 4096;
				}
				if ((adx << 10) < availXS)
				{
					availXS = (adx << 10);
				}
				if (dx < 0)
				{
					posX -= (availXS >> 10);
					if ((GameLogic.mapData[(posX - 4) >> 3][posY >> 3] & (1 << 14)) != 0)
					{
						posX = (((posX >> 3) << 3) + 4);
						remainderX = 0;
					}
				}
				else
				{
					posX += (availXS >> 10);
					if ((GameLogic.mapData[(posX + 3) >> 3][posY >> 3] & (1 << 14)) != 0)
					{
						posX = (((posX >> 3) << 3) + 4);
						remainderX = 0;
					}
				}
				remainderX -= ((availXS >> 10) << 10);
				if (remainderX < 0)
				{
					remainderX = 0;
				}
				if (availYS == 0)
				{
					remainderY = 0;
				}
			}
			// Face along the axis with the larger movement
			if (Math.abs(availXS) > (2 * Math.abs(availYS)) / 3)
			{
				if (dx < 0)
				{
					direction = 3;
				}
				else
				{
					direction = 1;
				}
			}
			else
			{
				if (dy < 0)
				{
					direction = 0;
				}
				else
				{
					direction = 2;
				}
			}
			setPosition(posX, posY);
			// If it stopped moving, display default sprite
			if ((availXS == 0) && (availYS == 0))
			{
				switch (direction)
				{
					case 0:
						frameIndex = -1 + 9;
						break;
					case 1:
						frameIndex = -1 + 36;
						break;
					case 2:
						frameIndex = -1 + 18;
						break;
					case 3:
						frameIndex = -1 + 27;
						break;
				}
				return;
			}
			// Otherwise, animate
			walkFrame++;
			// Cycles through indices 0-7 of the walking arrays.
			walkFrame %= 8;
			switch (direction)
			{
				case 0:
					frameIndex = upFrames[walkFrame];
					break;
				case 1:
					frameIndex = rightFrames[walkFrame];
					break;
				case 2:
					frameIndex = downFrames[walkFrame];
					break;
				case 3:
					frameIndex = leftFrames[walkFrame];
					break;
			}
		}
	}

	// Determine if the player is visible
	public final boolean hasClearPath()
	{
		if (tamperKey19 != ChecksumTable.values[19])
		{
			return false;
		}
		// Row of the previously checked tile
		int ty = 0;
		// Difference between the player and the enemy
		int dx = Player2.posX - posX;
		int dy = Player2.posY - posY;
		boolean xyAxisSwapped = true;
		int x = posX;
		int y = posY;
		short[][] data = GameLogic.mapData;
		// Walk along the axis with the bigger difference;
		// swap the axes if that's y, so one loop handles both cases
		if (dx != 0)
		{
			// The axes swap when |dy| is larger than |dx|, e.g. dx 10 and dy 15, so each step moves
			// at most one row. With dx 0 the swap stays on.
			xyAxisSwapped = (Math.abs(dy) > Math.abs(dx));
		}
		// Out of range?
		if ((dx * dx + dy * dy) > 40000)
		{
			return false;
		}
		// Swap them
		if (xyAxisSwapped)
		{
			int temp2 = x;
			x = y;
			y = temp2;
			int temp3 = dx;
			dx = dy;
			dy = temp3;
		}
		int length = dx;
		if (dx < 0)
		{
			length = dx * -1;
		}
		// Step tile by tile along the main axis
		for (int i = 8 - x % 8; i < length; i += 8)
		{
			// Tile on the main axis and position on the other axis
			int px;
			int sy;
			if (dx > 0)
			{
				px = ((x + i) + 8 - 1) >> 3;
				sy = y + ((i * dy) / dx);
			}
			else
			{
				px = ((x - i) - 8 + 8 - 1) >> 3;
				sy = y - ((i * dy) / dx);
			}
			int py;
			if (((px % 8) == 0) && ((sy % 8) == 0))
			{
				if (dy > 0)
				{
					py = (sy + 8 - 1) >> 3;
				}
				else
				{
					py = (sy >> 3) - 1;
				}
				if (!xyAxisSwapped)
				{
					if ((data[px][py] & (1 << 14)) != 0)
					{
						return false;
					}
				}
				else
				{
					if ((data[py][px] & (1 << 14)) != 0)
					{
						return false;
					}
				}
			}
			else
			{
				py = sy >> 3;
				if (!xyAxisSwapped)
				{
					if ((data[px][py] & (1 << 14)) != 0)
					{
						return false;
					}
				}
				else
				{
					if ((data[py][px] & (1 << 14)) != 0)
					{
						return false;
					}
				}
				// Row changed: also check the previous tile on the main axis
				if (py != ty)
				{
					if (dx > 0)
					{
						px--;
					}
					else
					{
						px++;
					}
					if (!xyAxisSwapped)
					{
						if ((data[px][py] & (1 << 14)) != 0)
						{
							return false;
						}
					}
					else
					{
						if ((data[py][px] & (1 << 14)) != 0)
						{
							return false;
						}
					}
				}
			}
			ty = py;
		}
		// If everything went through, the player has been sighted
		return true;
	}

}
