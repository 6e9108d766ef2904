package com.meldetro.rocketgame2000;

public class Rocket {

	// size of the rocket on screen
	public static final int ROCKET_WIDTH = (int) (24.0F * GameSettings.uiScale);
	public static final int ROCKET_HEIGHT = (int) (40.0F * GameSettings.uiScale);
	// direction vectors per orientation
	private final static int[] DIR_X = { 1, 0, -1, 0 };
	private final static int[] DIR_Y = { 0, 1, 0, -1 };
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
	private int reloadTime = 0;
	private double tiltDeg = 0;
	private double thrust = 0;
	private int direction = 0;
	private double speedX = 0;
	private double speedY = 0;
	private double rollRate = 0;
	private double pitchRate = 0;
	private double pendingForceX = 0; // applied on the next update
	private double pendingForceY = 0; // applied on the next update
	private int[] vertX = new int[9]; // 9 vertices (screen x)
	private int[] vertY = new int[9]; // 9 vertices (screen y)
	private int[] prevVertX = new int[9]; // previous position vertices (screen x)
	private int[] prevVertY = new int[9]; // previous position vertices (screen y)
	private boolean turnLeft = false;
	private boolean turnRight = false;

	private Ball bounds = GameScreen.getCamera();

	private double baseSpeedX = GameSettings.worldGravity[0];
	private double launchY = GameSettings.worldGravity[0];
	private double launchX = 0;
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
	private double worldX;
	private double worldY;
	public SaveData trail;

	public Rocket(int rocketType, int powerlevel, int[] startPos, int[] start, float scale) {
		setPowerLevel(powerlevel);
		width = ROCKET_WIDTH;
		height = ROCKET_HEIGHT;
		// vertex offsets from the rocket centre
		offsetX = new int[] { 0, -width / 2, width / 2, -width / 2, width / 2, -width / 4, width / 4, -width / 2, width / 2 };
		offsetY = new int[] { -height / 2, -height / 5, -height / 5, height / 2, height / 2, -height * 7 / 20, -height * 7 / 20, height * 3 / 20, height * 7 / 20 };

		this.rocketType = rocketType;
		if (rocketType == 0) {
			thrustPower = 20f;
			burnRate = 4f;
		} else if (rocketType == 1) {
			thrustPower = 7f;
			burnRate = 1f;
		}

		posX = startPos[0];
		posY = startPos[1] - ROCKET_HEIGHT / 2;
		prevX = posX;
		prevY = posY;
		exactX = posX;
		exactY = posY;
		worldX = exactX * scale - start[0];
		worldY = exactY * scale - start[1];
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
		return reloadTime;
	}

	public int getDamageTimer() {
		return cooldown;
	}

	public int getType() {
		return rocketType;
	}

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
		if (fuel > 0) {
			thrust = (thrustPower) * power;
			if (GameSettings.soundEnabled && !soundLooping) {
				loopSoundId = Assets.thrustSound.loop(0.5f);
				soundLooping = true;
			}
		}
	}

	// shifts the world position by an offset given in screen orientation
	public void setFocus(double x, double y) {
		worldX -= DIR_X[direction] * x - DIR_Y[direction] * y;
		worldY -= DIR_X[direction] * y + DIR_Y[direction] * x;
	}

	public void setTilt(float acceleration) {
		double angle;
		float ag = acceleration / 9.81f;

		if (ag > 1) {
			ag = 1;
		} else if (ag < -1) {
			ag = -1;
		}
		angle = Math.toDegrees(Math.asin(ag)) * -1.5;
		tiltDeg = angle;
	}

	public void update(float deltaSimTime, double deltaTime, int tick) {
		if (cooldown > 0) {
			cooldown--;
			ageTicks++;
		} else {
			ageTicks = 0;
		}
		if (exploded) {
			damage(3);
		} else {
			// thrust burns fuel
			if (thrust > 0) {
				if (fuel <= 0) {
					thrust = 0;
				} else {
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

			switch (direction) {
			case 1:
				launchX = baseSpeedX;
				launchY = 0;
				break;
			case 2:
				launchX = 0;
				launchY = -baseSpeedX;
				break;
			case 3:
				launchX = -baseSpeedX;
				launchY = 0;
				break;
			default:
				launchX = 0;
				launchY = baseSpeedX;
				break;
			}

			speedX = launchX + thrust * Math.sin(angleRad - direction * (Math.PI / 2)) + pendingForceX;
			if (speedX > 200) {
				speedX = 200;
			} else if (speedX < -200) {
				speedX = -200;
			}
			pendingForceX = 0;
			speedY = launchY - thrust * Math.cos(angleRad - direction * (Math.PI / 2)) + pendingForceY;
			if (speedY > 200) {
				speedY = 200;
			} else if (speedY < -200) {
				speedY = -200;
			}
			pendingForceY = 0;
			rollRate += 0.04 * speedX;
			if (rollRate > 10) {
				rollRate = 10;
			} else if (rollRate < -10) {
				rollRate = -10;
			}
			pitchRate += 0.04 * speedY;
			if (pitchRate > 10) {
				pitchRate = 10;
			} else if (pitchRate < -10) {
				pitchRate = -10;
			}

			prevX = posX;
			exactX += 0.04 * rollRate * TURN_SCALE;
			posX = (int) exactX;
			prevY = posY;
			exactY += 0.04 * pitchRate * TURN_SCALE;
			posY = (int) exactY;
			worldX += (0.04 * rollRate * DIR_X[direction] * TURN_SCALE - 0.04 * pitchRate * DIR_Y[direction] * TURN_SCALE) * deltaTime;
			worldY += (0.04 * pitchRate * DIR_X[direction] * TURN_SCALE + 0.04 * rollRate * DIR_Y[direction] * TURN_SCALE) * deltaTime;


			// find the vertices coordinates
			for (loopIndex = 0; loopIndex < 9; loopIndex++) {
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
				trail.extras[tick] = (byte) direction;
			}
			// scroll the view when the rocket leaves the bounds
			if ((rollRate > 0 && posX * deltaTime > bounds.getRight()) || (rollRate < 0 && posX * deltaTime < bounds.getLeft())) {
				double bounceVelX = 0.04 * TURN_SCALE * rollRate * deltaTime;
				if (Math.abs(bounceVelX) < 1) {
					bounceVelX = 0;
				}
				bounds.setSpeedX(bounceVelX);
			} else {
				bounds.setSpeedX(0);
			}
			if ((pitchRate > 0 && posY * deltaTime > bounds.getBottom()) || (pitchRate < 0 && posY * deltaTime < bounds.getTop())) {
				double bounceVelY = 0.04 * TURN_SCALE * pitchRate * deltaTime;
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
		if (health < 100) {
			health += amount;
			if (health > 99) {
				health = 99;
			}
		}
	}

	public void moveX(int amount, double scrollSpeed) {
		posX += amount;
		exactX += amount;
		for (loopIndex = 0; loopIndex < 9; loopIndex++) {
			vertX[loopIndex] += amount;
		}
		worldX += amount * scrollSpeed * DIR_X[direction];
		worldY += amount * scrollSpeed * DIR_Y[direction];
	}

	// takes damage depending on the rate, only when no cooldown is running
	public void applyDamage(int powerlevel, int hitCoordX, int hitCoordY, double rate) {
		if (cooldown < 1) {
			reloadTime = Math.max(3, (int) (2.5 * rate));
			health -= reloadTime;
			health = Math.max(0, health);
			ageTicks = 0;
			cooldown = 17;
			this.hitX = hitCoordX;
			this.hitY = hitCoordY;
			Assets.applyInputCatch();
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
		worldX -= DIR_X[direction] * amount;
		worldY -= DIR_Y[direction] * amount;
	}

	public void damage(int amount) {
		health -= amount;
		if (health < 0) {
			health = 0;
		}
	}

	public void moveY(int amount, double scrollSpeed) {
		posY += amount;
		exactY += amount;
		for (loopIndex = 0; loopIndex < 9; loopIndex++) {
			vertY[loopIndex] += amount;
		}
		worldX += -amount * scrollSpeed * DIR_Y[direction];
		worldY += amount * scrollSpeed * DIR_X[direction];
	}

	public void setRound(boolean left) {
		turnLeft = left;
	}

	public int getWidth() {
		return width;
	}

	// amount is positive (e.g. speed*deltaTime)
	public void shiftViewY(double amount) {
		worldX += DIR_Y[direction] * amount;
		worldY -= DIR_X[direction] * amount;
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
		rollRate = rate;
	}

	public void setPowerLevel(int powerlevel) {
		baseSpeedX = GameSettings.worldGravity[powerlevel];
		launchY = GameSettings.worldGravity[powerlevel];
	}

	public void stop() {
		thrust = 0;

		if (GameSettings.soundEnabled) {
			Assets.thrustSound.stop(loopSoundId);
			soundLooping = false;
		}
	}

	public void setVelocityY(double rate) {
		pitchRate = rate;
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
		return (float) worldX;
	}

	public float getScreenY() {
		return (float) worldY;
	}

	public double getVelocityX() {
		return rollRate;
	}

	public double getVelocityY() {
		return pitchRate;
	}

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
		tiltDeg += 4;
	}

	public void tiltLeft() {
		tiltDeg -= 4;
	}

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
		return (int) Math.ceil(fuel);
	}
}
