import javax.microedition.lcdui.Graphics;

/**
 * Moving ball: planar position, heading and height in 10-bit fixed point,
 * with a pre-planned flight path of up to 100 samples
 * ({@code path[i] = x, path[i+1] = y, path[i+2] = height}). Each tick it
 * checks the playfield walls and the attached Actor, and draws itself and
 * its shadow.
 */
public final class Walker implements Movable {

    /* ---- dynamics state ------------------------------------------- */
    int posX, posY;          // position, 10-bit fixed point
    int height;              // height above ground, 10-bit fixed point
    private int startX, startY;
    private int startHeight;
    int tileX, tileY;        // position in pixels (posX/posY >> 10)
    int heading;             // degrees 0..359
    private int fallOffset;  // distance travelled along the heading since launch
    int speed;               // launch speed
    int drag;                // deceleration per tick
    int step;
    int maxSteps;
    int slope;               // initial vertical speed
    private int accel;       // gravity
    private int airTime;
    private int animFrame;

    /* ---- occupant / target tracking ------------------------------- */
    Actor target;
    Actor lastTarget;
    Side targetSide;
    /* Planned path, filled by planPath. */
    private int[]   path     = new int[300];     // (x,y,height) triples
    private int     pathLength = 0;
    int      landX, landY;   // where the path first touches the ground
    private int     landStep;
    int      hitX,  hitY;    // where the path descends through height 36864
    int      hitStep;
    int      edgeX, edgeY, edgeHeight; // sample before the path reaches the band area
    int      edgeStep;

    boolean dead = false;
    private boolean  attacked = false;

    private static int[] scratch = new int[4]; // shared result of findHit / getPathPoint: x, y, height, step

    /* screen anchor of the shadow, also used to draw the ball */
    private int      screenX, screenY;

    /** Places the ball at rest at the given position. */
    final void spawn(int x, int y, int zHeight) {
        this.startX = x;
        this.posX = x;
        this.startY = y;
        this.posY = y;
        maxSteps = 0;
        this.step = 0;
        startHeight = 0;
        height = 0;
        slope = 0;
        airTime = 0;
        accel = 1024;                   // gravity per tick
        tileX = posX >> 10;
        tileY = posY >> 10;
    }

    /** One tick of motion; {@code traject} is set while the path is being planned. */
    final void advance(boolean traject) 
    {
        this.step++;

        int ai;
        // Replay only while step is below 100, so ai+2 stays within the 300-entry path; later
        // ticks fall back to the formula.
        if (!traject && this.step<=this.maxSteps && this.step<100) // replay the planned path
        	ai=this.step*3;
        else
        	ai=-1;

        if (target == null) {
            if (this.step <= this.maxSteps) {
                if (ai<0) {
		            // Distance under constant deceleration, s = v*t - d*t*t/2; for speed 5120,
		            // drag 170, step 10 that is 51200 - 8500 = 42700, about 41.7 pixels.
		            fallOffset = speed * step - (drag * step * step >> 1);
		            posX = startX + (fallOffset * Game.cosTable[heading] >> 10);
		            posY = startY + (fallOffset * Game.sinTable[heading] >> 10);
	        	}
	        	else {
	        		posX = path[ai];
	        		posY = path[ai + 1];
	        	}
                // dx is taken before tileX is updated, so the frame moves once per 2 pixels of
                // horizontal travel, forward when moving right.
                int dx =  (tileX>>1) - (posX>>10>>1) ;
                tileX = posX >> 10;
                tileY = posY >> 10;
                rotate(-dx);
            }
        } else {
            /* Held by the target: only update the pixel position */
            tileX = posX >> 10;
            tileY = posY >> 10;
        }

        // A nonzero slope keeps a grounded ball in flight, which is how the hop set in drawShadow
        // starts.
        if ( height > 0 || slope != 0) {
            airTime++;
            if (ai<0) {
            	height = startHeight + slope * airTime - (accel * airTime * airTime >> 1);
            }
            else {
            	height = path[ai + 2];
            }
            
            if (height <= 0) {
                /* Bounce: bleed slope toward zero, zero out height */
                height = 0;
                startHeight = height;
                airTime = 0;
                // Each landing keeps two thirds of the vertical speed, e.g. 6144 becomes 4096;
                // below 3 pixels per tick the ball stops bouncing. attacked is cleared so
                // setTarget can deflect the ball again.
                if (Math.abs(slope)>>10 < 3) slope = 0; else slope -= slope/3;
                attacked = false;

            }
        }

        if (traject) {
        	/* Planning stops once the path leaves the map */
        	if (this.step > 0 && (posX<0 || posY<0 || posX>Game.mapW<<10 || posY>Game.mapH<<10))
        	{
        		// Setting step to maxSteps ends the planning loop in planPath.
        		this.step = this.maxSteps;
        		return;
        	}
        }
        else {
	        int hMap = Game.tileHeight(posX, posY, 0);

	        if (Game.terrain == 7) {
	            if (hMap >= 0) {
	                // 5120 and 54272 are 5 and 53 pixels; within the band itself a ball at or
	                // below 48 pixels (49152) hits it.
	                if (posY >= Game.bandTop - 5120 && posY <= Game.bandBottom + 5120 && height < 54272) {
	                    if (posY >= Game.bandTop && posY <= Game.bandBottom && height <= 49152) {
	                        Game.hitBand();
	                        return;
	                    }
	                    if (target != null) {
	                        Game.hitBand();
	                        return;
	                    }
	                    if (posX < Game.midX) { posX = Game.leftEdge - hMap + 6144 + 1; bounce(1, 1); return; }
	                    posX = Game.rightEdge + hMap - 6144 - 1;
	                    bounce(2, 1);
	                    return;
	                }
	                Game.hitWall();
	                return;
	            }
	            if (posY - 4096 <= Game.topEdge || posY + 4096 >= Game.bottomEdge) {
	                Game.hitCeiling();
	                return;
	            }
	        } else if (Game.terrain == 3 && hMap >= 0 && this.step<=this.maxSteps) {
	            if (posX < Game.leftEdge - hMap - 35840) { posX = Game.leftEdge - hMap - 35840; bounce(1, 2); return; }
	            if (posX > Game.rightEdge + hMap + 35840) { posX = Game.rightEdge + hMap + 35840; bounce(2, 2); return; }
	            if (posY < Game.midY - 33792) { posY = Game.midY - 33792; bounce(4, 2); return; }
	            if (posY > Game.midY + 33792) { posY = Game.midY + 33792; bounce(8, 2); return; }
            } else if (this.step<=this.maxSteps) {   // map borders
	            if (posX < 0) { posX = 0; bounce(1, 0); }
	            if (posY < Game.minY<<10) { posY = Game.minY<<10; bounce(4, 0); }
	            if (posX > Game.mapW<<10) { posX = Game.mapW<<10; bounce(2, 0); }
	            if (posY > Game.maxY<<10) { posY = Game.maxY<<10; bounce(8, 0); }
            	if (hMap >= 0 && height < 54272)  { // low ball on an obstacle: knock it sideways
	        		int band = 43008;
	        		int base;
	        		int dir;
	               	if ((base = heading >= 0 && heading < 180 ? 90 : 270) == 90 && posX < Game.midX ||
	                        base == 270 && posX > Game.midX)
	                    dir = base - Game.randRange(1,30);
	                else
	                    dir = base + Game.randRange(1,30);
	
	                if (posY > Game.midY - band && posY < Game.midY + band) 
	                    planPath(dir, 5*1024, 170, 5*1024, 1024,100);
            	}
	        }
        }
    }

    /**
     * Starts a new flight and populates path[] by replaying advance()
     * forward until the end of the flight or the end of the buffer.
     * The live state is restored afterwards.
     */
    private void planPath(int heading, int speed, int dragRate, int lift,int gravity,int accuracy) {
        /* the lower the accuracy, the wider the random spread of the heading */
        accuracy = 100 - accuracy;
        // Accuracy 100 gives no spread; accuracy 0 gives up to 25 degrees either way. One wrap
        // below is enough for headings from -360 to 719.
        accuracy >>= 2;
        heading += Game.randRange(-accuracy,accuracy);
        if (heading >= 360)
                heading -= 360;
        if (heading < 0)
            heading += 360;
        this.heading = heading;
        
        fallOffset = 0;
        this.speed = speed;
        drag = 170;
        startX = posX;
        startY = this.posY;
        step = 0;
        // The flight ends when the speed is used up; speed 5120 with drag 170 gives 30 ticks. drag
        // is always 170 here, whatever dragRate is passed.
        maxSteps = this.speed / drag;
        // A negative lift leaves the current vertical motion untouched, which is how bounce()
        // keeps the arc.
        if (lift>=0) {
        	slope=lift;
        	accel=gravity;
        	startHeight = height;
        	airTime = 0;
        }

        // Snapshot simulator-mutable state; advance() mutates posX, posY,
        // airTime, height, startHeight, slope, fallOffset and step each tick, and attacked
        // on a landing.
    	// Planning runs on the live ball. Only these per-tick fields
    	// are saved and restored; heading, speed, drag, maxSteps and the start point keep the new
    	// flight.
    	int savedStep=step,savedOffset=fallOffset,savedX=posX,savedY=posY,savedAirTime=airTime,savedHeight=height,savedStartHeight=startHeight,savedSlope=slope;
    	boolean savedAttacked=attacked;
    	
        landStep = -1;
        hitStep = -1;
        edgeStep = -1;
        pathLength=0;
        // advance() increments step first, so the first planned sample is step 0 and path[3*s]
        // always holds step s, matching the replay index in advance().
        step=-1;
        int prevHeight;
        do {
        	prevHeight=height;
        	advance(true);
        	if (height<=0 && landStep<0)
        	{
        		landX=posX;
        		landY=posY;
        		landStep=step;
        	}
        	if (prevHeight>=36864 && height<=36864 && hitStep<0)
        	{
        		hitX=posX;
        		hitY=posY;
        		hitStep=step;
        	}
        	// Records the sample before this one; j is clamped to 0 when the first sample already
        	// lies in the area.
        	if (edgeStep<0 && Game.tileHeight(posX, posY, 6144)>=0
        			&& posY >= Game.bandTop - 20480 && posY <= Game.bandBottom + 20480 && height <= 69632) {
        		int j=pathLength-3;
        		if (j<0) j=0;
        		edgeX=path[j];
        		edgeY=path[j+1];
        		edgeHeight=path[j+2];
              	edgeStep = step-1;
            }

            path[pathLength] = posX;
            path[pathLength + 1] = posY;
            path[pathLength + 2] = height;
            pathLength += 3;
        } while (step < maxSteps && pathLength < 300 );
        
        // restore
        step=savedStep; fallOffset=savedOffset; posX=savedX; posY=savedY; airTime=savedAirTime; height=savedHeight; startHeight=savedStartHeight; slope=savedSlope; attacked=savedAttacked; tileX=posX>>10; tileY=posY>>10;
        // Planning stops both loops; setTarget restarts them only when an actor takes the ball.
        Game.loops[0].stop();
        Game.loops[1].stop();
    }

    /**
     * Launches the ball so that it reaches the given position after
     * {@code speed} ticks (clamped to 1..50).
     *
     * @return true if launched
     */
    final boolean moveTo(int toX, int toY, int speed, int type, int height) 
    {
        // The arguments are compared directly with posX and posY, so they use the same fixed-point
        // units.
        if ( toX == posX && toY == posY) return false;
        
        if (speed <= 0) speed = 1;
        if (speed > 50) speed = 50;
        int m = 170;
        int angle = Game.angleTo(posX, posY, toX, toY);
        int launchSpeed;
        // Solves s = v*t - d*t*t/2 for v: 40 pixels (40960) in 20 ticks gives (40960 + 34000) / 20
        // = 3748. A negative result from an overflowing cast and anything above 12 pixels per tick
        // are both clamped to 12288.
        if ((launchSpeed = (int) ((Game.distance(posX, posY, toX, toY) + (speed*m*speed>>1)) / speed)) < 0
                || launchSpeed > 12*1024)
            launchSpeed = 12*1024;

        planPath(angle, launchSpeed, m, computeLift(launchSpeed, type), 1*1024, 100);
        return true;
    }

    /** Launches toward a position with the given speed. */
    final boolean moveToward(int toX, int toY, int speed, int type, int accuracy) {

        if (toX == posX && toY == posY)
            return false;

        return aimAt(Game.angleTo(posX, posY, toX, toY), speed, type, accuracy);
    }

    /** Launches along a heading with the given speed, lift type and accuracy. */
    final boolean aimAt(int angle, int speed, int type, int accuracy) {
        planPath(angle, speed, 170, computeLift(speed,type), 1024, accuracy);
        return true;
    }

    /** Wall bounce: reflects the heading off the hit walls, slows down and replans. */
    final void bounce(int sides, int mode) {
    	int heading =this.heading;
        /* Reflect on the hit wall axis */
        if ((sides & 1)!=0 && heading > 90 && heading<270
              ||    (sides & 2)!=0 && (heading > 270 || heading < 90)
              ) {
            heading = 180 - heading;        // reflect across y axis
            if (heading < 0) heading += 360;
        }
        // e.g. 200 becomes 160.
        if ((sides & 4)!=0 && heading > 180 && heading<360
              ||    (sides & 8)!=0 && heading > 0 && heading<180) {
            heading = 360 - heading;
        }

        // Speed left at the current tick of the flight.
        int speed =this.speed - drag*this.step;
        // -1 passed as lift keeps the current vertical motion in planPath.
        int lift=-1;
        int gravity=-1;
        if (mode==1) {
            heading += Game.randRange(-15,15);
            if (heading < 0)
                heading += 360;
            if (heading >= 360)
                heading -= 360;
            speed>>=1;
            Game.playSound(1000);
        } else if (mode==2) {
	        speed /= 3;
        } else if (mode==0) {
        	speed>>=1;
        }
        else if (mode==4) {
        	speed>>=1;
        	if (speed>(1024<<2)) speed=1024<<2;
        	if  ( this.lastTarget !=null) {
				if (this.lastTarget.state==5 )
             	{
					if (Game.randRange(0,2)==0) {
		                // random deflection from the incoming heading
		                heading = this.heading + Game.randRange(-15,15);
		                if (heading<0)
		                    heading+=360;
		                if (heading>=360)
		                    heading-=360;
		            }
					
					if (Game.randRange(0,2)==0) {
						lift=(5*1024); 
						gravity=1024; 
					}
					if (this.lastTarget.flags[2]==0) {
						if (Game.randRange(0,2)!=0) {
							lift=(8*1024); 
							speed=6*1024; 
						} else {
							lift=(5*1024); 
						}
						gravity=1024; 
					}
			    }
			}
        }
		planPath(heading, speed, 170, lift, gravity, 100);

    }

    /**
     * Find a planned sample that hits the given position.
     *
     * @param targetX
     *            target x
     * @param targetY
     *            target y
     * @param targetHeight
     *            target height level
     * @return {x, y, height, stepIndex} if hit found, null otherwise
     */
    final int[] findHit(int targetX, int targetY, int targetHeight) {

    	// Only the first min(maxSteps, 100) samples are checked; the scan ends at the first sample
    	// farther away on both axes than the previous one.
    	int i=Math.min(maxSteps, 100) * 3;
        int prevDx = Integer.MAX_VALUE;
        int prevDy = Integer.MAX_VALUE;
        for(int idx=0;idx<i;idx+=3) {
            int x = path[idx];
            int y   = path[idx+1];
            int h   = path[idx+2];
            if (Game.lineHit(targetX,targetY,targetHeight,x,y,h)) {
                scratch[0] = x;
                scratch[1] = y;
                scratch[2]     = h;
                // Returns the shared scratch array, so a later findHit or getPathPoint call
                // overwrites this result.
                scratch[3]    = idx / 3;
                return scratch;
            }

            /* stop once the path moves away on both axes */
            int dx = Math.abs(x - targetX);
            int dy = Math.abs(y - targetY);
            if (dx > prevDx && dy > prevDy)
                return null;
            prevDx = dx;
            prevDy = dy;
        }
        return null;
    }

    /** Returns the planned sample at step 30, or null if the flight is not longer than that. */
    final int[] getPathPoint(int x) {
        
        // Sample 30 occupies path[90..92], always inside the buffer.
        if (30 >= maxSteps) return null;
        
        /* sample index steps*3 (x,y,height triples) */
        scratch[0] = path[3*(30)];
        scratch[1] = path[3*(30)+1];
        scratch[2] = path[3*(30)+2];
        scratch[3] = 30;

        return scratch;
    }

    /** Initial vertical speed derived from the launch speed for the given type. */
    private static int computeLift(int speed, int type) {
        // Adds 0 to 2 pixels per tick of random lift; e.g. type 1 with speed 6144 gives 4096 plus
        // that, capped at 10240.
        int rand = Game.randRange(0,2*1024);
        int out;
        if (type == 0) {
            out = speed + rand;
        } else if (type == 1) {
            out = ((speed<<1)/3) + rand;
            if (out > 10*1024) out = (10*1024);
        } else if (type == 2) {
            out = speed/3 + rand;
        } else {
            out = speed/5 + rand;
        }
        if (out < 0) out = 0;
        return out;
    }

    /** Attach a target for collision handling. */
    final void setTarget(Actor actor) {
        // The previous target is released first, and stopped if in phase 6.
        if (target != null) {
            if (target.phase == 6)
                target.stop();
        }
        target = null;
        targetSide = null;

        if (actor != null) {
            if (actor.kind == 0) {
                target = actor;
                targetSide = actor.side;
                lastTarget = actor;
                // kind 0 marks the ball dead, so drawShadow skips it and draw only flags its
                // sprite slot.
                dead = true;
                return;
            }

            /* state 4 and higher is ignored, except phase 2 in state 5 */
            if (actor.state>=4 && !(actor.phase==2 && actor.state==5))
                return;

            int remaining = step < maxSteps ? speed-drag*step : 0;
            // A quarter of the remaining speed, plus 64 per missing health point, plus up to one
            // pixel per tick either way; remaining 8192 and health 60 give 2048 + 2560 = 4608,
            // plus or minus 1024, never below 3072.
            int reboundSpeed = ((remaining>>2) + ((100-actor.health)<< 10>>4)
                                  + (Game.randRange(-1,1) << 10));
            int reboundHeading = actor.facing == 0 ? 180 : 0;
            if (reboundSpeed < 3 << 10)
                reboundSpeed = 3 << 10;

            // The current flight ends here whatever happens next.
            step = maxSteps;
            /* High ball: deflect off the actor once until it lands again */
            if (height >= 16<<10 && !attacked) {
                if (actor.side.stacked) actor.hold(); else actor.stop();
                if (actor.state <=4 ) {
                    if (remaining >= 14*1024 && Game.randRange(0,4)==0)
                        actor.turn(4<<10,actor.facing ^ 1);
                    else
                        actor.play(42,false,Integer.MAX_VALUE);
                }
                planPath(reboundHeading,reboundSpeed, 170, 2*1024, 1024,100);
                attacked=true;
            } else if (remaining < 12289 && slope < 6144 || actor.side.mirrored && actor.posX <  actor.side.leftLimit + 75*1024
                    || (!actor.side.mirrored && actor.posX > actor.side.rightLimit - 75*1024)) {

                /* Slow enough or near the side's own limit: the actor takes the ball */
                target = actor;
                targetSide = actor.side;
                Game.loops[0].start();
                Game.loops[1].start();
            } else {
                /* Otherwise the ball bounces off the actor */
                if (actor.side.stacked) {actor.hold();} else {actor.stop();}
                actor.play(28,false,Integer.MAX_VALUE);
                planPath(reboundHeading,reboundSpeed , 170, 0, 1024,100);
            }
            lastTarget=actor;

        }

        /* non-stacked sides: stop the other idle actors of the side */
        if (target != null && !targetSide.stacked) {
            target.clearPath();
            // firstActor..lastActor is inclusive.
            for (int i = targetSide.firstActor, last = targetSide.lastActor; i<=last; i++) {
                if (Game.actors[i] != target) {
                    if  ( Game.actors[i].phase==0) {
                        Game.actors[i].stop();
                    }
                }
            }
        }
        if  (target != null && targetSide.stacked)
        	target.tick();
    }

    /* ---- rendering hooks ------------------------------------------ */

    /** Steps the rolling animation frame forward or backward. */
    final void rotate(int dz) {
        if (dz > 0 ) {
            animFrame++;
            if (animFrame >= 4) animFrame = 0;
        } else if (dz < 0 ) {
            animFrame--;
            if (animFrame < 0) animFrame = 3;
        }
    }

    final void draw(Graphics g) {

        if (dead) {
           Game.spriteData[Game.spriteIndex+2] |= 0xff00;
           return;
        }

        // The sprite is raised by the height in pixels while the shadow stays on the ground point.
        int z = height >>10;
        Game.spriteRenderer.draw(g,animFrame, screenX, screenY-z, 0);

        /* Record the drawn position, height and frame in the sprite table */
        Game.spriteData[Game.spriteIndex+3]=(short)screenX;
        Game.spriteData[Game.spriteIndex+4]=(short)screenY;
        Game.spriteData[Game.spriteIndex+5]=(short)z;
        Game.spriteData[Game.spriteIndex+2]|=animFrame<<8;
    }

    static void drawSprite(Graphics g,int x, int y, int height, int id) {
        Game.spriteRenderer.draw(g,id, x, y-height, 0);
    }

    /** Draws the shadow and updates the screen anchor used by draw(). */
    final void drawShadow(Graphics g) {
        if ( dead) return;

        // screenX and screenY are set here and read by draw(), so drawShadow must run first each
        // frame.
        screenX = tileX + Game.camX;
        screenY = tileY + Game.camY;

        /* While the target's animation is of type 2 or 3, the ball follows its frame */
        if (target != null) {
            if (target.anim.type == 2 || target.anim.type == 3)
            {
                // The ball shifts 0 to 3 pixels toward the facing side with the target's frame; at
                // rest on frame 0 it gets a 2-pixel-per-tick hop.
                int i = target.anim.frame;
                i &= 3;
                if (slope == 0 && i == 0 && height == 0)
                {
                    slope = 2*1024;
                }
                screenX += (target.facing == 0)?-i:i;
            }
        }
        Game.shadowRenderer.draw(g,1, screenX, screenY, 0);
    }

    static void drawShadowAt(Graphics g,int x, int y) {
        Game.shadowRenderer.draw(g,1, x, y, 0);
    }
}
