/*
 * Simulates one rocket per game tick. Thrust follows the tilt angle, gravity is rotated by a
 * quarter-turn direction, and one-shot forces are added before acceleration and velocity are
 * clamped. The rocket moves in world coordinates while a separate screen position, rotated by the
 * direction, is tracked alongside. Each `update` also rebuilds nine hull vertices, records the
 * tick into a `SaveData` trail and sets the camera's scroll speed. Input setters and forces should
 * be applied before `update`, which consumes pending forces once. Health, fuel and a hit cooldown
 * limit damage and thrust.
 */
package com.meldetro.rocketgame2000;

public class Rocket {

	// size of the rocket on screen
	public static final int ROCKET_WIDTH = (int) (24.0F * GameSettings.uiScale);
	public static final int ROCKET_HEIGHT = (int) (40.0F * GameSettings.uiScale);
	// direction vectors per orientation
	private final static int[] DIR_X = { 1, 0, -1, 0 };
	private final static int[] DIR_Y = { 0, 1, 0, -1 };
	/**
	 * Converts velocity units into pixels per tick in `update`.
	 */
	public final static double TURN_SCALE = 25.0F * GameSettings.uiScale;
	// thrust loop sound handle
	private long loopSoundId;
	public int hitX, hitY;
	private double angleRad;
	public int ageTicks = 0; // ticks counted while the hit cooldown runs
	public boolean landed = false;
	private int rocketType = 0;
	private double thrustPower = 20;
	private double burnRate = 4;
	private int health = 100; // percent
	private double fuel = 100; // percent
	private int cooldown = 0; // ticks left after the last hit
	private int lastDamage = 0;
	private double tiltDeg = 0;
	private double thrust = 0;
	private int direction = 0;
	private double accelerationX = 0;
	private double accelerationY = 0;
	private double velocityX = 0;
	private double velocityY = 0;
	/**
	 * `addForce*` and the `apply*` methods add to this, and `update` uses the total once and then
	 * resets it to zero.
	 */
	private double pendingForceX = 0; // applied on the next update
	private double pendingForceY = 0; // applied on the next update
	private int[] vertX = new int[9]; // 9 vertices (screen x)
	private int[] vertY = new int[9]; // 9 vertices (screen y)
	private int[] prevVertX = new int[9]; // previous position vertices (screen x)
	private int[] prevVertY = new int[9]; // previous position vertices (screen y)
	private boolean turnLeft = false;
	private boolean turnRight = false;

	/**
	 * The camera is fetched once, when the rocket is created.
	 */
	private Ball bounds = GameScreen.getCamera();

	/**
	 * Only a default, since the constructor calls `setGravity` with the real world index.
	 */
	private double gravity = GameSettings.worldGravity[0];
	private double gravityY = GameSettings.worldGravity[0];
	private double gravityX = 0;
	public boolean exploded = false;
	public int explodeTick;
	public int frame = 0;
	private boolean soundLooping = false;
	private int width;
	private int height;
	private int[] offsetX;
	private int[] offsetY;
	private int posX;
	private int posY;
	private int prevX;
	private int prevY;
	private int loopIndex;
	private double exactX;
	private double exactY;
	private double screenX;
	private double screenY;
	public SaveData trail;

	public Rocket(int rocketType, int world, int[] startPos, int[] start, float scale) {
		setGravity(world);
		width = ROCKET_WIDTH;
		height = ROCKET_HEIGHT;
		// vertex offsets from the rocket centre
		offsetX = new int[] { 0, -width / 2, width / 2, -width / 2, width / 2, -width / 4, width / 4, -width / 2, width / 2 };
		offsetY = new int[] { -height / 2, -height / 5, -height / 5, height / 2, height / 2, -height * 7 / 20, -height * 7 / 20, height * 3 / 20, height * 7 / 20 };

		this.rocketType = rocketType;
		// Any other type keeps the field defaults, which match type 0.
		if (rocketType == 0) {
			thrustPower = 20f;
			burnRate = 4f;
		} else if (rocketType == 1) {
			thrustPower = 7f;
			burnRate = 1f;
		}

		posX = startPos[0];
		// The rocket centre sits half a height above the start y, so the base offsets (+height/2)
		// rest on that y.
		posY = startPos[1] - ROCKET_HEIGHT / 2;
		prevX = posX;
		prevY = posY;
		exactX = posX;
		exactY = posY;
		// Screen position is world position times scale, minus the view start.
		screenX = exactX * scale - start[0];
		screenY = exactY * scale - start[1];
		// find the vertices coordinates
		for (loopIndex = 0; loopIndex < 9; loopIndex++) {
			vertX[loopIndex] = posX + offsetX[loopIndex];
			vertY[loopIndex] = posY + offsetY[loopIndex];
		}

		trail = new SaveData();
	}

	// rotate clockwise
	private int rotateX(int x, int y, double radAngle) {
		return (int) ((x * Math.cos(radAngle)) - (y * Math.sin(radAngle)));
	}

	// rotate clockwise
	private int rotateY(int x, int y, double radAngle) {
		return (int) ((x * Math.sin(radAngle)) + (y * Math.cos(radAngle)));
	}

	public int getLastDamage() {
		return lastDamage;
	}

	public int getDamageTimer() {
		return cooldown;
	}

	public int getType() {
		return rocketType;
	}

	/**
	 * Maps health to a stage: 100 or more gives 0, 66–99 gives 1, 33–65 gives 2 and below 33 gives
	 * 3, so 50 gives stage 2.
	 */
	public int toDamageStage(short val) {
		if (val >= 100) {
			return 0;
		}
		if (val >= 66) {
			return 1;
		}
		if (val >= 33) {
			return 2;
		}

		return 3;
	}

	public void setThrust(double power) {
		// Ignored once fuel is used up; `soundLooping` keeps the loop sound from being started
		// twice.
		if (fuel > 0) {
			thrust = (thrustPower) * power;
			if (GameSettings.soundEnabled && !soundLooping) {
				loopSoundId = Assets.thrustSound.loop(0.5f);
				soundLooping = true;
			}
		}
	}

	// shifts the screen position by an offset given in screen orientation
	public void shiftView(double x, double y) {
		// Rotates the offset into world orientation; for direction 1, `screenX` gains `y` and
		// `screenY` loses `x`.
		screenX -= DIR_X[direction] * x - DIR_Y[direction] * y;
		screenY -= DIR_X[direction] * y + DIR_Y[direction] * x;
	}

	public void setTilt(float acceleration) {
		double angle;
		// Treats the input as m/s² and normalises it by g, clamped to ±1 so `asin` stays defined;
		// 4.905 gives 0.5, 30° and then a tilt of -45°.
		float ag = acceleration / 9.81f;

		if (ag > 1) {
			ag = 1;
		} else if (ag < -1) {
			ag = -1;
		}
		angle = Math.toDegrees(Math.asin(ag)) * -1.5;
		tiltDeg = angle;
	}

	public void update(float deltaSimTime, double zoom, int tick) {
		// `ageTicks` counts ticks since the last hit while the cooldown runs and resets to 0 once
		// it ends.
		if (cooldown > 0) {
			cooldown--;
			ageTicks++;
		} else {
			ageTicks = 0;
		}
		if (exploded) {
			// An exploded rocket no longer moves and loses 3 health every tick.
			damage(3);
		} else {
			// thrust burns fuel
			if (thrust > 0) {
				if (fuel <= 0) {
					thrust = 0;
				} else {
					// Type 0 burns 0.16 per tick, so a full tank lasts about 625 ticks, and type 1
					// burns 0.04, about 2500 ticks.
					fuel -= (burnRate * 0.04);
				}
			}
			if (turnLeft) {
				tiltLeft();
			}
			if (turnRight) {
				tiltRight();
			}
			angleRad = Math.toRadians(tiltDeg);

			// Rotates the gravity vector with the quarter-turn direction; direction 0 pulls toward
			// +y.
			switch (direction) {
			case 1:
				gravityX = gravity;
				gravityY = 0;
				break;
			case 2:
				gravityX = 0;
				gravityY = -gravity;
				break;
			case 3:
				gravityX = -gravity;
				gravityY = 0;
				break;
			default:
				gravityX = 0;
				gravityY = gravity;
				break;
			}

			// Thrust acts along the tilt minus the direction's quarter turns; with direction 0 and
			// no tilt it is all in -y, against gravity. Pending forces are added unrotated and the
			// result is clamped to ±200.
			accelerationX = gravityX + thrust * Math.sin(angleRad - direction * (Math.PI / 2)) + pendingForceX;
			if (accelerationX > 200) {
				accelerationX = 200;
			} else if (accelerationX < -200) {
				accelerationX = -200;
			}
			pendingForceX = 0;
			accelerationY = gravityY - thrust * Math.cos(angleRad - direction * (Math.PI / 2)) + pendingForceY;
			if (accelerationY > 200) {
				accelerationY = 200;
			} else if (accelerationY < -200) {
				accelerationY = -200;
			}
			pendingForceY = 0;
			// Integrates with a fixed step of 0.04 per call and caps each velocity component at
			// ±10.
			velocityX += 0.04 * accelerationX;
			if (velocityX > 10) {
				velocityX = 10;
			} else if (velocityX < -10) {
				velocityX = -10;
			}
			velocityY += 0.04 * accelerationY;
			if (velocityY > 10) {
				velocityY = 10;
			} else if (velocityY < -10) {
				velocityY = -10;
			}

			prevX = posX;
			// At the velocity cap of 10 with `TURN_SCALE` 25, the rocket moves 10 pixels per tick.
			exactX += 0.04 * velocityX * TURN_SCALE;
			posX = (int) exactX;
			prevY = posY;
			exactY += 0.04 * velocityY * TURN_SCALE;
			posY = (int) exactY;
			// Applies the same step in screen space, rotated by the direction and scaled by zoom.
			screenX += (0.04 * velocityX * DIR_X[direction] * TURN_SCALE - 0.04 * velocityY * DIR_Y[direction] * TURN_SCALE) * zoom;
			screenY += (0.04 * velocityY * DIR_X[direction] * TURN_SCALE + 0.04 * velocityX * DIR_Y[direction] * TURN_SCALE) * zoom;


			// find the vertices coordinates
			for (loopIndex = 0; loopIndex < 9; loopIndex++) {
				// The previous vertices are kept before overwriting, for `getLastPointXs` and
				// `getLastPointYs`.
				prevVertX[loopIndex] = vertX[loopIndex];
				prevVertY[loopIndex] = vertY[loopIndex];
				vertX[loopIndex] = (int) (exactX + rotateX(offsetX[loopIndex], offsetY[loopIndex], angleRad - direction * Math.PI / 2));
				vertY[loopIndex] = (int) (exactY + rotateY(offsetX[loopIndex], offsetY[loopIndex], angleRad - direction * Math.PI / 2));
			}
			// store the rocket state for this tick
			if (tick >= 0 && tick < 3750) {
				trail.scores[tick] = (int) (posX / GameSettings.uiScale);
				trail.tries[tick] = (int) (posY / GameSettings.uiScale);
				trail.times[tick] = (float) tiltDeg;
				trail.completed[tick] = isThrusting();
				trail.flags[tick] = (short) health;
				trail.cleared[tick] = cooldown == 16;
				trail.turns[tick] = (byte) direction;
			}
			// scroll the view when the rocket leaves the bounds
			if ((velocityX > 0 && posX * zoom > bounds.getRight()) || (velocityX < 0 && posX * zoom < bounds.getLeft())) {
				double bounceVelX = 0.04 * TURN_SCALE * velocityX * zoom;
				if (Math.abs(bounceVelX) < 1) {
					bounceVelX = 0;
				}
				bounds.setSpeedX(bounceVelX);
			} else {
				bounds.setSpeedX(0);
			}
			if ((velocityY > 0 && posY * zoom > bounds.getBottom()) || (velocityY < 0 && posY * zoom < bounds.getTop())) {
				double bounceVelY = 0.04 * TURN_SCALE * velocityY * zoom;
				if (Math.abs(bounceVelY) < 1) {
					bounceVelY = 0;
				}
				bounds.setSpeedY(bounceVelY);
			} else {
				bounds.setSpeedY(0);
			}
		}
	}

	public void addHealth(int amount) {
		// Caps at 99, so healing never restores the full 100 that `getDamageStage` needs to report
		// stage 0.
		if (health < 100) {
			health += amount;
			if (health > 99) {
				health = 99;
			}
		}
	}

	/**
	 * Moves the position and the current vertices but not the previous ones; the screen shift
	 * follows the direction axis.
	 */
	public void moveX(int amount, double zoom) {
		posX += amount;
		exactX += amount;
		for (loopIndex = 0; loopIndex < 9; loopIndex++) {
			vertX[loopIndex] += amount;
		}
		screenX += amount * zoom * DIR_X[direction];
		screenY += amount * zoom * DIR_Y[direction];
	}

	// takes damage depending on the rate, only when no cooldown is running
	public void applyDamage(int world, int hitCoordX, int hitCoordY, double rate) {
		if (cooldown < 1) {
			// Damage is 2.5 times the rate, at least 3; a rate of 4 gives 10 and a rate of 1 gives
			// 3. The 17-tick cooldown blocks further hits.
			lastDamage = Math.max(3, (int) (2.5 * rate));
			health -= lastDamage;
			health = Math.max(0, health);
			ageTicks = 0;
			cooldown = 17;
			this.hitX = hitCoordX;
			this.hitY = hitCoordY;
			Assets.vibrate();
			if (GameSettings.soundEnabled) {
				Assets.crashSound.play(0.5f);
			}
		}
	}

	public void setRight(boolean tiltRight) {
		turnRight = tiltRight;
	}

	public void startThrust() {
		setThrust(1);
	}

	// amount is positive (e.g. speed*deltaTime)
	public void shiftViewX(double amount) {
		screenX -= DIR_X[direction] * amount;
		screenY -= DIR_Y[direction] * amount;
	}

	/**
	 * Ignores the cooldown and keeps health from going below 0.
	 */
	public void damage(int amount) {
		health -= amount;
		if (health < 0) {
			health = 0;
		}
	}

	public void moveY(int amount, double zoom) {
		posY += amount;
		exactY += amount;
		for (loopIndex = 0; loopIndex < 9; loopIndex++) {
			vertY[loopIndex] += amount;
		}
		screenX += -amount * zoom * DIR_Y[direction];
		screenY += amount * zoom * DIR_X[direction];
	}

	public void setLeft(boolean left) {
		turnLeft = left;
	}

	public int getWidth() {
		return width;
	}

	// amount is positive (e.g. speed*deltaTime)
	public void shiftViewY(double amount) {
		screenX += DIR_Y[direction] * amount;
		screenY -= DIR_X[direction] * amount;
	}

	public void addFuel(int amount) {
		fuel += amount;
		if (fuel > 100) {
			fuel = 100;
		}
	}

	public int getHeight() {
		return height;
	}

	public void setVelocityX(double rate) {
		velocityX = rate;
	}

	public void setGravity(int world) {
		gravity = GameSettings.worldGravity[world];
		gravityY = GameSettings.worldGravity[world];
	}

	/**
	 * The loop sound is stopped, and the flag reset, only while sound is enabled.
	 */
	public void stop() {
		thrust = 0;

		if (GameSettings.soundEnabled) {
			Assets.thrustSound.stop(loopSoundId);
			soundLooping = false;
		}
	}

	public void setVelocityY(double rate) {
		velocityY = rate;
	}

	public void setQuarterTurns(int dir) {
		direction = dir;
	}

	public void addForceX(double speed) {
		pendingForceX += speed;
	}

	public boolean isThrusting() {
		if (thrust > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the same thresholds as `toDamageStage`.
	 */
	public int getDamageStage() {
		int val = health;
		if (val >= 100) {
			return 0;
		}
		if (val >= 66) {
			return 1;
		}
		if (val >= 33) {
			return 2;
		}

		return 3;
	}

	public void addForceY(double speed) {
		pendingForceY += speed;
	}

	public double getX() {
		return exactX;
	}

	public double getY() {
		return exactY;
	}

	public float getScreenX() {
		return (float) screenX;
	}

	public float getScreenY() {
		return (float) screenY;
	}

	public double getVelocityX() {
		return velocityX;
	}

	public double getVelocityY() {
		return velocityY;
	}

	/**
	 * Each of these adds a 10-unit push in world axes that `update` applies on the next tick only.
	 */
	public void applyBumper() {
		pendingForceX += 10;
	}

	public void applyHazard() {
		pendingForceX -= 10;
	}

	public void applyMirror() {
		pendingForceY += 10;
	}

	public void applyBooster() {
		pendingForceY -= 10;
	}

	public double getAngle() {
		return tiltDeg;
	}

	public void tiltRight() {
		// Called once per update while turning, so the tilt changes by 4 degrees per tick.
		tiltDeg += 4;
	}

	public void tiltLeft() {
		tiltDeg -= 4;
	}

	/**
	 * Returns the live arrays, which are overwritten in place on every update.
	 */
	public int[] getPointXs() {
		return vertX;
	}

	public int[] getPointYs() {
		return vertY;
	}

	public int[] getLastPointXs() {
		return prevVertX;
	}

	public int[] getLastPointYs() {
		return prevVertY;
	}

	public int getHealth() {
		return health;
	}

	public int getFuel() {
		// Rounds up, so any fuel left shows as at least 1 until the tank is empty.
		return (int) Math.ceil(fuel);
	}
}
