/*
 * Builds arrays of 3D points that place lights in layouts: flat grids, star fields with random
 * depth, spiral or ringed cones and cylinders, spheres, flat stars and snowflakes, and rotated
 * bauble shells. Each public builder is a static method that returns a new Point array sized from
 * a star count. Many of them also take a grid side TREE_SIZE and tune their spacing through switch
 * tables keyed on that count. Private helpers supply shared steps: planar rotation (rotateZ,
 * changeCoords), axis-angle rotation (rotate3d) and angle wrapping (periodIntervalKeeper). The
 * only state touched is in drawItemBauble, which advances the Z angle stored in each StarData it
 * reads, so repeated calls make the baubles spin.
 */
package uk.co.elvotro.christmaslightsultimate.layouts;

import java.util.Random;

import uk.co.elvotro.christmaslightsultimate.helpers.Constants;
import uk.co.elvotro.christmaslightsultimate.helpers.Geometry;

/**
 * Keeps no fields; every method works only on its arguments.
 */
public class CreateLayouts {

    /**
     * Lays NUM_STARS points on a flat grid with TREE_SIZE rows per column. i/TREE_SIZE picks the
     * column (x) and i%TREE_SIZE the row (y), and both are centred by subtracting TREE_SIZE/2 in
     * integer arithmetic. For TREE_SIZE 7 and 49 stars in portrait, i=10 gives column 1-3=-2, so
     * x=-2*56/7+0=-16, and row 3-3=0, so y=0+grow=-2.5.
     */
    public static Geometry.Point[] createGrid(int NUM_STARS, int TREE_SIZE, String appRotation) {
        Geometry.Point[] thisGrid = new Geometry.Point[NUM_STARS];
        // grow is added to y and shift to x; counts missing from the switch keep these defaults of
        // 0.5 and 1.5.
        float grow = 0.5f;
        float shift = 1.5f;

        switch (NUM_STARS) {
            case 49:
            case 81:
            case 169:
                grow = -2.5f;
                shift = 0.0f;
                break;
            case 64:
            case 36:
                grow = 4.0f;
                shift = 3.0f;
                break;

            case 100:
                grow = 3.0f;
                shift = 2.5f;
                break;
            case 121:
                grow = -2.0f;
                shift = 0.0f;
                break;

            case 144:
                grow = 2.0f;
                shift = 2.0f;
                break;

            case 196:
                grow = 1.5f;
                shift = 1.75f;
                break;

            case 225:
                grow = -3.0f;
                shift = .0f;
                break;
            default:
                break;
        }

        // Any rotation string other than "PORTRAIT" takes the landscape spacing, and a null string
        // throws here.
        if (appRotation.equals("PORTRAIT")) {

            for (int i = 0; i < NUM_STARS; i++) {
                // Each step is a fixed span divided by TREE_SIZE, so the portrait grid covers
                // about 56 units across and 104 down whatever its size.
                thisGrid[i] = new Geometry.Point((i/TREE_SIZE - TREE_SIZE/2) * 56.0f/TREE_SIZE + shift, (i%TREE_SIZE - TREE_SIZE/2)* 104.0f/TREE_SIZE + grow, 0.0f);
            }
        } else {
            for (int i = 0; i < NUM_STARS; i++) {
                // Landscape swaps the proportions to 184 by 92 and doubles both offsets.
                thisGrid[i] = new Geometry.Point((i/TREE_SIZE - TREE_SIZE/2) * 184.0f/TREE_SIZE + 2*shift, (i%TREE_SIZE - TREE_SIZE/2)* 92.0f/TREE_SIZE + 2*grow, 0.0f);
            }
        }

        return thisGrid;
    }

    /**
     * Builds a TREE_SIZE by TREE_SIZE lattice in x and y and gives each point a random depth;
     * spacing and shift come from per-count constants. A new Random on each call gives a fresh
     * depth pattern every time.
     */
    public static Geometry.Point[] createStarField(int NUM_STARS, int TREE_SIZE, String appRotation) {

        Geometry.Point[] starField = new Geometry.Point[NUM_STARS];
        float shiftY, shiftX;
        // scope and scopeZ set the spacing of the two axes; the cases for 169 and 196 leave scope
        // at this initial 7.
        float scope = 7.0f,
                scopeZ = 4.0f;

        Random astroid = new Random();

        // Smaller counts get wider spacing (scope up to 10) and a larger negative shift (down to
        // -4); any other count uses spacings of 6 and 4 with no shift.
        switch (NUM_STARS) {
            case 64:
            case 49:
            case 36:
            case 81:
                shiftX = -4.0f;
                shiftY = -4.0f;
                scopeZ = 6.0f;
                scope = 10.0f;
                break;
            case 169:
            case 196:
                shiftX = -1.0f;
                shiftY = -1.0f;
                scopeZ = 5.0f;
                break;
            case 144:
            case 121:
                shiftX = -2.0f;
                shiftY = -2.0f;
                scopeZ = 5.0f;
                scope = 8.0f;
                break;
            case 100:
                shiftX = -3.0f;
                shiftY = -3.0f;
                scopeZ = 6.0f;
                scope = 9.0f;
                break;

            default:
                shiftX = 0.0f;
                shiftY = 0.0f;
                scopeZ = 4.0f;
                scope = 6.0f;
                break;
        }

        // the inner loops advance the same index as the outer loop
        for (int i = 0; i < NUM_STARS; i++) {
            // The inner loops write TREE_SIZE*TREE_SIZE consecutive slots starting at i, so one
            // pass of the outer loop covers the array exactly when NUM_STARS equals TREE_SIZE
            // squared.
            if (appRotation.equals("PORTRAIT")) {

                for (int j = 0; j < TREE_SIZE; j++) {
                    for (int m = 0; m < TREE_SIZE; m++) {
                        int h = astroid.nextInt(TREE_SIZE);
                        // For TREE_SIZE 7 and 49 stars (shift -4, scopeZ 6, scope 10), m=0, j=0
                        // and h=3 give x=3.5*6-4=17, y=3.5*10-4=31 and z=0.5*6-4=-1; the depth
                        // reuses shiftX as its offset.
                        starField[i] = new Geometry.Point((TREE_SIZE / 2.0f - m) * scopeZ + shiftX, (TREE_SIZE / 2.0f - j) * scope + shiftY, (TREE_SIZE / 2.0f - h) * scopeZ + shiftX);
                        i++;
                    }
                }
            } else {
                for (int j = 0; j < TREE_SIZE; j++) {
                    for (int m = 0; m < TREE_SIZE; m++) {
                        int h = astroid.nextInt(TREE_SIZE);
                        // Landscape spaces x and z by scope and y by scopeZ, each enlarged by 1.5,
                        // which reverses the portrait pairing.
                        starField[i] = new Geometry.Point((TREE_SIZE / 2.0f - m) * scope * 1.5f + shiftX, (TREE_SIZE / 2.0f - j) * scopeZ * 1.5f + shiftY, (TREE_SIZE / 2.0f - h) * scope * 1.5f + shiftX);
                        i++;
                    }
                }

            }
        }

        return starField;
    }

    /**
     * Places NUM_STARS points up a vertical axis, choosing a shape by type. Types 0 to 3 make
     * cones whose radius grows with height (y*radFactor); types 7 to 10 make cylinders of fixed
     * radius radFactor*185 whose heights start 15 units higher. Height y runs over [0, 256) and is
     * mapped to -y/3+48, so index 0 sits at the top.
     */
    public static Geometry.Point[] createTreeOrCylinder(int type, int NUM_STARS , int TREE_SIZE, float radFactor) {

        Geometry.Point[] thisTree = new Geometry.Point[NUM_STARS];


        // x, y and z live outside the loop, so a type not in the switch leaves them at zero and
        // every point becomes (0, 48, 0).
        float x, y, z, factor;
        x = 0.0f;
        y = 0.0f;
        z = 0.0f;
        Random rand = new Random (  );

        // factor is the angle per unit of height for the spiral types 0 and 7; counts not listed
        // use 0.72.
        switch (NUM_STARS) {
            case 36:
            case 49:
            case 64:
            case 81:
                factor = 0.34949f;
                break;
            case 121:
            case 324:
                factor = 0.62f;
                break;
            case 144:
            case 361:
                factor = 0.61f;
                break;
            case 169:
            case 400:
                factor = 0.67f;
                break;
            case 196:
            case 900:
                factor = 0.71f;
                break;
            case 225:
            case 1600:
                factor = 0.77f;
                break;
            case 100:
            case 289:
                factor = 0.65f;
                break;

            default:
                factor = 0.72f;
                break;
        }

        for (int i = 0; i < NUM_STARS; i++) {
            switch (type) {
                case 0:
                    // Types 0 and 1 are the same spiral with different angular rates: factor from
                    // the count table for type 0, radFactor itself for type 1.
                    y = i/(float) NUM_STARS*256;
                    z = (float) (y*radFactor*Math.sin(y*factor));
                    x = (float) (y*radFactor*Math.cos(y*factor));
                    break;
                case 1:
                    y = i/(float) NUM_STARS*256;
                    z = (float) (y*radFactor*Math.sin(y*radFactor));
                    x = (float) (y*radFactor*Math.cos(y*radFactor));
                    break;
                case 2:
                    // Type 2 stacks rings of TREE_SIZE points; d is the ring and a the position on
                    // it, both offset by TREE_SIZE-1. For TREE_SIZE 7 and 49 stars, i=0 gives d=0,
                    // a lone point at radius 0. Indices 1 to 7 form ring 1 at y=7/49*256≈36.6, and
                    // indices 43 to 48 form ring 7 at y=256.
                    int d = ((i+TREE_SIZE-1)/TREE_SIZE);
                    int a = ((i+TREE_SIZE-1)%TREE_SIZE);
                    y = (d*TREE_SIZE)/(float)NUM_STARS*256;
                    z = (float) (Math.sin(a * (float) (2 * Math.PI) / TREE_SIZE) * radFactor * y);
                    x = (float) (Math.cos(a * (float) (2 * Math.PI) / TREE_SIZE) * radFactor * y);
                    break;
                case 3:
                    // A random angle from 1536 equal steps round the circle scatters type 3 points
                    // over the cone instead of spiralling them.
                    double chaoticAngle = rand.nextInt(1536);
                    chaoticAngle = (2.0 * (float) Math.PI * chaoticAngle) / 1536.0;
                    y = i/(float) NUM_STARS*256;
                    z = (float) (y*radFactor*Math.sin(chaoticAngle));
                    x = (float) (y*radFactor*Math.cos(chaoticAngle));
                    break;
                case 7:
                    // Cylinder heights start at 15, so the mapped top is 48-5=43 instead of 48.
                    y = i/(float) NUM_STARS*256 + 15.0f;
                    z = (float) (radFactor*185.0f*Math.sin(factor*y));
                    x = (float) (radFactor*185.0f*Math.cos(factor*y));
                    break;
                case 8:
                    y = i/(float) NUM_STARS*256 + 15.0f;
                    z = (float) (radFactor*185.0f*Math.sin(radFactor*y));
                    x = (float) (radFactor*185.0f*Math.cos(radFactor*y));
                    break;
                case 9:
                    // Type 9 uses unshifted rings: ring d holds indices d*TREE_SIZE up to
                    // d*TREE_SIZE+TREE_SIZE-1, and ring 0 sits at the mapped top of 43.
                    d = (i / TREE_SIZE);
                    a = (i % TREE_SIZE);
                    y = ((d*TREE_SIZE))/(float)NUM_STARS*256 + 15.0f;
                    z = (float) (Math.sin(a * (float) (2 * Math.PI) / TREE_SIZE) * radFactor * 185.0);
                    x = (float) (Math.cos(a * (float) (2 * Math.PI) / TREE_SIZE) * radFactor * 185.0);
                    break;
                case 10:
                    chaoticAngle = rand.nextInt(1536);
                    chaoticAngle = (2.0 * (float) Math.PI * chaoticAngle) / 1536.0;
                    y = i/(float) NUM_STARS*256 + 15.0f;
                    z = (float) (radFactor*185.0f*Math.sin(chaoticAngle));
                    x = (float) (radFactor*185.0f*Math.cos(chaoticAngle));
                    break;
                default:
                    break;
            }
            // The mapping squeezes 256 units of height into about 85 and turns it upside down, so
            // a larger y lies lower.
            thisTree[i] = new Geometry.Point(x, -y/3+48.0f, z);
        }

        return thisTree;
    }

    /**
     * Makes the same spirals as createTreeOrCylinder types 0 and 7: a cone for type 6 and a
     * cylinder for any other type. Here the angular rate comes from the caller and the cylinder
     * starts at y=0 instead of 15. For y=128 and factor 0.5, the angle is 64 radians.
     */
    public static Geometry.Point[] createTwistyTreeOrCylinder(int type, int NUM_STARS, float radFactor, float factor) {

        Geometry.Point[] thisTree = new Geometry.Point[NUM_STARS];

        float x, y, z;

        for (int i = 0; i < NUM_STARS; i++) {
            y = i/(float) NUM_STARS*256;

            if (type == 6){
                z = (float) (y*radFactor*Math.sin(factor*y));
                x = (float) (y*radFactor*Math.cos(factor*y));
            } else {
                z = (float) (185.0f*radFactor*Math.sin(factor*y));
                x = (float) (185.0f*radFactor*Math.cos(factor*y));
            }

            thisTree[i] = new Geometry.Point(x, -y/3+48.0f, z);
        }

        return  thisTree;
    }

    /**
     * Spreads NUM_STARS points along one curve on a sphere of radius 25. Latitude climbs from -π/2
     * in equal steps, and longitude is latitude times the gain sin(π*progress/4)*48. At progress 0
     * the gain is 0 and the points form one meridian arc in the x-y plane. At progress 2 the gain
     * is 48, winding about 24 turns from pole to pole. The gain repeats every 8 units of progress.
     */
    public static Geometry.Point[] createSwirlySphere(int NUM_STARS, float progress) {

        Geometry.Point[] thisSphere = new Geometry.Point[NUM_STARS];

        float x, y, z;
        float range = 25.0f;

        float longRad;

        for (int i = 0; i < NUM_STARS; i++) {
            // Steps of π/NUM_STARS start on the south pole and stop one step short of the north
            // pole.
            longRad = -((float) Math.PI /2.0f) + ((float) Math.PI/NUM_STARS)*i;
            float Intracos = (float)Math.sin((float)Math.PI*progress/4.0f)*48.0f*longRad;
            // Every point satisfies x²+y²+z²=625, because the squared cosine and sine of each
            // angle sum to one.
            x = ((float)Math.cos(Intracos)*(float)Math.cos(longRad)*range);
            y = ((float)Math.sin(longRad)*range);
            z = ((float)Math.sin(Intracos)*(float)Math.cos(longRad)*range);
            thisSphere[i] = new Geometry.Point(x, y, z);
        }

        return thisSphere;
    }

    /**
     * Fills TREE_SIZE*TREE_SIZE points on a sphere of radius 25, so NUM_STARS must be at least
     * TREE_SIZE squared; any extra slots stay null. phi grows by π/TREE_SIZE per row. theta is
     * never reset and grows by the same step at every point, so it wraps round several times and
     * traces one winding line. For TREE_SIZE 7 the last point has theta=48π/7, about 3.4 full
     * turns.
     */
    public static Geometry.Point[] createLineSphere(int NUM_STARS, int TREE_SIZE) {
        Geometry.Point[] sphere = new Geometry.Point[NUM_STARS];
        float x, y, z;
        float range = 25.0f;
        int j = 0;
        // The step is rounded to float precision before being widened back to double.
        double arc = (double) (float) Math.PI / TREE_SIZE;
        double theta = 0;
        double phi = 0;

        for (int i = 0; i < TREE_SIZE; i++) {
            for (int k = 0; k < TREE_SIZE; k++) {
                x = (float) (range * Math.cos(phi) * Math.sin(theta));
                y = (float) (range * Math.sin(phi) * Math.sin(theta));
                z = (float) (range * Math.cos(theta));

                sphere[j] = new Geometry.Point(x, y, z);
                theta += arc;
                j++;
            }
            phi += arc ;
        }
        return sphere;
    }

    /**
     * Maps a flat point pattern onto bauble shells. For each of the first type entries of
     * thisBauble, it scales the pattern, lifts it onto the back half of a sphere, then scales,
     * rotates and enlarges it and appends the result. thisBauble needs at least type entries. The
     * result is trimmed to the points produced: type times the number of non-null vertices.
     */
    public static Geometry.Point[] drawItemBauble(StarData[] thisBauble, int type, Geometry.Point[] vertex) {

        // The buffer has a fixed capacity of 2500 slots, filled in order with the points that are
        // not null, so the baubles must not hold more than 2500 points.
        Geometry.Point[] twiceMapped = new Geometry.Point[Constants.MAX_NUM_MAIN_LIGHTS];

        int z;
        z = 0;

        float Xprime, Yprime, Zprime;

        for (int k = 0; k < type; k++) {
            float smallScaleFactor = thisBauble[k].getScale();
            float sphereScaleFactor = thisBauble[k].getScaleFull();
            float varX = thisBauble[k].getTetaX();
            float varY = thisBauble[k].getTetaY();
            float varZ = thisBauble[k].getTetaZ();
            float signTeta = thisBauble[k].getTetaDeltaZsign();
            // The update comes after varZ was read, so this call draws with the old angle and the
            // next call sees the advanced one.
            thisBauble[k].setTetaZ(thisBauble[k].getTetaZ() + signTeta * thisBauble[k].getTetaDeltaZ());
            // Wrapping keeps each angle within [0, 2π] before it is used.
            varX = periodIntervalKeeper(varX, 0.0f, (float)(2*Math.PI));
            varY = periodIntervalKeeper(varY, 0.0f, (float)(2*Math.PI));
            varZ = periodIntervalKeeper(varZ, 0.0f, (float)(2*Math.PI));


            for (int i = 0; i < vertex.length; i++) {
                if (vertex[i] != null) {
                    Xprime = smallScaleFactor*vertex[i].x;
                    Yprime = smallScaleFactor*vertex[i].y;
                    Zprime = 0.0f;

                    // Inside the unit circle a point is lifted to z=-sqrt(1-x²-y²); outside it
                    // stays flat at z=0. With scale 0.5, vertex (0.6, 0.8) becomes (0.3, 0.4) with
                    // z≈-0.866, and scaleFull 2 then gives (0.6, 0.8, -1.73).
                    if (1.0 - Xprime * Xprime - Yprime * Yprime > 0)
                        Zprime = -1 * (float) Math.sqrt(1 - Xprime * Xprime - Yprime * Yprime);       // back side

                    Geometry.Point bigPoint = new Geometry.Point(Xprime * sphereScaleFactor, Yprime * sphereScaleFactor, Zprime * sphereScaleFactor);
                    // Rotations apply about Z, then X, then Y; 3D rotations do not commute, so
                    // changing the order changes the final orientation.
                    Geometry.Point bigPointF = rotate3d(bigPoint, varZ, new Geometry.Point(0.0f, 0.0f, 1.0f));
                    Geometry.Point bigPointF2 = rotate3d(bigPointF, varX, new Geometry.Point(1.0f, 0.0f, 0.0f));
                    bigPointF = rotate3d(bigPointF2, varY, new Geometry.Point(0.0f, 1.0f, 0.0f));

                    // The fixed factor 25 matches the radius used by the sphere layouts.
                    Geometry.Point bigPointL = new Geometry.Point(bigPointF.x * 25, bigPointF.y * 25, bigPointF.z * 25);

                    twiceMapped[z] = new Geometry.Point(bigPointL.x, bigPointL.y, bigPointL.z);

                    z++;
                }
            }

        }


        // Copying into an exact-length array keeps the buffer's unused null slots out of the
        // result.
        Geometry.Point[] noEmptyTM = new Geometry.Point[z];

        for (int i = 0; i < z; i++) {
            noEmptyTM[i] = twiceMapped[i];
        }

        return noEmptyTM;
    }
    

    /**
     * Radius and spike length are both zero, so every point collapses to the origin: 6 arms of
     * 3*3+4*3=21 points, 126 in total.
     */
    public static Geometry.Point[] createTestShape() {
        int rays = 6;
        return createSnowflake(0.0f, 0.0f, rays, 3, 3);
    }

    /**
     * Draws spokes straight rays from the origin, 2π/spokes apart, each holding len=total/spokes
     * points at distances size*3*(i+1)/len. For total 20 and spokes 6, len is 3, the points sit at
     * size, 2*size and 3*size, and the 2 slots left by the integer division stay null.
     */
    public static Geometry.Point[] createSpokedStar(float size, int spokes, int total) {

        Geometry.Point[] starshape = new Geometry.Point[total];
        int progress = 0;

        for (int j = 0; j < spokes; j++) {
            float vartop = (float)(2 * Math.PI)/spokes*j;
            int len = total/spokes;
            for (int i = 0; i < len; i++) {
                Geometry.Point exitPoint = new Geometry.Point(0.0f, (float)(i+1)/len*size*3, 0.0f);
                Geometry.Point exitPointFlat = rotateZ(exitPoint, vartop);
                if (progress < total) {
                    starshape[progress] = new Geometry.Point(exitPointFlat.x, exitPointFlat.y, 0);
                    progress++;
                }
            }
        }
        return starshape;
    }

    /**
     * Builds one arm with createSnowflakeArm and copies it snowflakes times, each copy turned a
     * further 2π/snowflakes about Z and flattened to z=0. spikeNum, 3*twinNum+4*bottomNum, is the
     * exact length of the arm array.
     */
    public static Geometry.Point[] createSnowflake(float directRad, float spikeLen, int snowflakes, int twinNum, int bottomNum) {
        int spikeNum = 3*twinNum+4*bottomNum;
        Geometry.Point[] snowflake = new Geometry.Point[snowflakes*spikeNum];
        Geometry.Point[] spikeRoot = createSnowflakeArm(directRad, spikeLen, twinNum, bottomNum);

        int progress = 0;

        for (int j = 0; j < snowflakes; j++) {
            float varTop = (float)(2.0f * Math.PI)/snowflakes*j;
            for (int i = 0; i < spikeNum; i++) {
                Geometry.Point outPoint = rotateZ(new Geometry.Point(spikeRoot[i].x, spikeRoot[i].y, spikeRoot[i].z), varTop);
                snowflake[progress] = new Geometry.Point(outPoint.x, outPoint.y, 0.0f);
                progress++;
            }
        }

        return snowflake;
    }

    /**
     * Stacks three parts along the +y axis. The first is the spine: twinNum axis points plus two
     * side branches of bottomNum points each, of length spikeLen. The second is the same shape
     * with branches of twice that length, moved up by directRad. The third is a bare axis section
     * moved up by 2*directRad. spikeB is the size of each of the first two parts, so the total is
     * 2*spikeB+twinNum=3*twinNum+4*bottomNum.
     */
    private static Geometry.Point[] createSnowflakeArm(float directRad, float spikeLen, int twinNum, int bottomNum) {
        int spikeB = bottomNum * 2 + twinNum;
        Geometry.Point[] spike = new Geometry.Point[3 * twinNum + 4 * bottomNum];
        Geometry.Point[] spine, twinspikes, bottomSpike;

        spine = createSnowflakeArmPart(directRad, spikeLen, twinNum, bottomNum, false);
        twinspikes = createSnowflakeArmPart(directRad, spikeLen*2, twinNum, bottomNum, false);
        bottomSpike = createSnowflakeArmPart(directRad, 0.0f , twinNum, bottomNum, true);


        for (int i = 0; i < spikeB; i++) {
            spike[i] = spine[i];
            // spine and twinspikes both hold spikeB points, so one loop copies both, the second
            // into the slots after the first.
            spike[i+ spikeB] = new Geometry.Point(twinspikes[i].x, directRad + twinspikes[i].y, twinspikes[i].z);
        }

        for (int i = 0; i < twinNum; i++) {
            spike[i + spikeB + spikeB] = new Geometry.Point(bottomSpike[i].x, 2*directRad +bottomSpike[i].y, bottomSpike[i].z);
        }

        return spike;
    }

    /**
     * Lays twinNum points evenly along the y axis strictly between 0 and directRad, at
     * directRad*(i+1)/(twinNum+1). Unless spikeless, it appends two branches of bottomNum points
     * each, starting from (0, directRad) at +60 and -60 degrees.
     */
    private static Geometry.Point[] createSnowflakeArmPart(float directRad, float spikeLen, int twinNum, int bottomNum, boolean spikeless) {

        Geometry.Point[] spikeArmPart;
        Geometry.Point[] spike1, spike2;

        if(spikeless) spikeArmPart = new Geometry.Point[twinNum];
        else spikeArmPart = new Geometry.Point[twinNum + bottomNum + bottomNum];

        for (int i = 0; i < twinNum; i++) {
            spikeArmPart[i] = new Geometry.Point(0.0f, directRad / (twinNum + 1.0f) * (i + 1), 0.0f);
        }

        if(!spikeless) {
            // Rotating (0, r) by π/3 gives x=-r*sin(π/3), so spike1 leans towards -x and spike2
            // towards +x.
            spike1 = createSnowflakeBit(new Geometry.Point(0.0f, directRad, 0.0f), spikeLen, (float) (Math.PI / 3), bottomNum);
            spike2 = createSnowflakeBit(new Geometry.Point(0.0f, directRad, 0.0f), spikeLen, (float) (- Math.PI / 3), bottomNum);

            for (int j = 0; j < bottomNum; j++) {
                spikeArmPart[twinNum + j] = spike1[j];
                spikeArmPart[twinNum + bottomNum + j] = spike2[j];
            }
        }

        return spikeArmPart;
    }

    /**
     * Places bottomNum points along a ray of length directRad, turned by angle from +y, at
     * fractions (i+1)/(bottomNum+1), then shifts them by bitStart. With bottomNum 3 and length 4
     * they sit at 1, 2 and 3 along the ray, so the ray's end is not included.
     */
    private static Geometry.Point[] createSnowflakeBit(Geometry.Point bitStart, float directRad, float angle, int bottomNum) {
        Geometry.Point[] snowBit = new Geometry.Point[bottomNum];
        for (int i = 0; i < bottomNum; i++) {
            Geometry.Point exitPoint = new Geometry.Point(0.0f, directRad / (bottomNum + 1.0f) * (i + 1), 0.0f);
            Geometry.Point exitPointFlat = rotateZ(exitPoint, angle);
            snowBit[i] = new Geometry.Point(exitPointFlat.x + bitStart.x, exitPointFlat.y + bitStart.y, 0.0f);
        }

        return snowBit;
    }

    /**
     * Traces a star outline with the given number of tips at radius rOut and inner corners at
     * radius rIn. The outline has 2*points straight edges of segSize=NUM_STARS/(2*points) points
     * each. The result holds segSize*2*points points, so for 49 stars and 5 tips it has 40 points.
     */
    public static Geometry.Point[] createOutlineStar(float rIn, float rOut, int points, int NUM_STARS) {
        float secSize = 1.0f/points;
        float halfSec = secSize/2.0f;
        float varTop = halfSec * (float)(2*Math.PI);
        float fullRot = (float)(2*Math.PI);

        // bigInRX and bigInRY form the edge from an inner corner at (rIn, 0) to a tip at angle
        // π/points and radius rOut; bigInR is the edge length, and secOffset is its direction as a
        // fraction of a turn.
        float bigInRX = (rOut*(float)Math.cos(varTop)-rIn);
        float bigInRY = (rOut*(float)Math.sin(varTop));
        float bigInR = (float) Math.sqrt((bigInRX*bigInRX + bigInRY*bigInRY));
        float secOffset = 0.0f;

        // acos covers only the upper half-turn, so a downward edge (bigInRY below zero) is
        // reflected to 1-secOffset; a zero-length edge keeps an offset of 0 and avoids dividing by
        // zero.
        if (bigInR != 0)
            secOffset = (float)(Math.acos(bigInRX/bigInR))/fullRot;
        if (bigInRY < 0)
            secOffset = 1 - secOffset;



        // Turning that edge back half a sector makes it run from the corner at -π/points to the
        // tip on the +x axis; outOffset mirrors it about the x axis, giving the edge between that
        // tip and the corner at +π/points.
        float inOffset = -halfSec + secOffset;
        float outOffset = halfSec - secOffset;
        float outPosX = rIn*(float)Math.cos(varTop);
        float outPosY = -rIn*(float)Math.sin(varTop);
        int innerSegs, outerSegs, fullSegs;


        innerSegs = points;
        outerSegs = points;
        fullSegs = innerSegs+outerSegs;
        int segSize = NUM_STARS/fullSegs;
        float jumpX = bigInR/segSize;

        float pointSize;

        Geometry.Point[] segment = new Geometry.Point[segSize*fullSegs];


        Geometry.Point outPos = new Geometry.Point(outPosX, outPosY, 0.0f);
        Geometry.Point outPos2 = new Geometry.Point(outPosX, -outPosY, 0.0f);


        Geometry.Point offsetPoint = new Geometry.Point(0.0f, 0.0f, 0.0f);


        int q = 0;  // control point for inner loop
        int v = 0;  // control point for outer loop

        for (int i = 0; i < 2*points; i++){
            // Even edges start at their corner and step outwards, stopping one jump short of the
            // tip. Odd edges are walked in reverse, from one jump short of the tip back to the
            // other corner, so consecutive points follow the outline.
            boolean inSegItem = (i % 2) == 0;
            float varOffset;
            // pointSize is read before q is incremented, so edges 2k and 2k+1 share a rotation of
            // k/points of a turn and together form tip k.
            pointSize = (float) q/points;
            Geometry.Point orPos;

            if(inSegItem) {
                orPos = outPos;
                varOffset = inOffset;
            }
            else {
                orPos = outPos2;
                varOffset = outOffset;
                q++;
            }

            for (int j = 0; j < segSize; j++) {
                float iFraction;
                Geometry.Point exitPoint;
                if(inSegItem) {
                    iFraction = j;
                }
                else {
                    iFraction = segSize - j - 1;
                }
                exitPoint = new Geometry.Point(iFraction * jumpX, 0.0f, 0.0f);

                // Each point is turned to its edge direction, moved to its corner, and then turned
                // about the origin to its tip's position.
                Geometry.Point passPoint1 = changeCoords(exitPoint, varOffset, orPos);
                Geometry.Point passPoint2 = changeCoords(passPoint1, pointSize, offsetPoint);
                if (v < NUM_STARS) {
                    segment[v] = new Geometry.Point(passPoint2.x, passPoint2.y, 0.0f);
                    v++;
                }
            }
        }

        return segment;
    }

    /**
     * Rotates counterclockwise about Z by angle radians and keeps z; rotating (1, 0) by π/2 gives
     * (0, 1) up to rounding.
     */
    private static Geometry.Point rotateZ(Geometry.Point in, float angle) {
        float x = (float) (in.x*Math.cos(angle) - in.y*Math.sin(angle));
        float y = (float) (in.x*Math.sin(angle) + in.y*Math.cos(angle));
        return new Geometry.Point(x, y, in.z);
    }

    /**
     * Rotates in the x-y plane by sector turns (0.25 is a quarter turn) and then adds base; the
     * input z is ignored, and the result has z=0.
     */
    private static Geometry.Point changeCoords(Geometry.Point in, float sector, Geometry.Point base){
        float angle = 2.0f * (float)Math.PI * sector;
        Geometry.Point out = new Geometry.Point(in.x *(float)Math.cos(angle) - in.y *(float)Math.sin(angle), in.x *(float)Math.sin(angle) + in.y *(float)Math.cos(angle), 0.0f);
        return new Geometry.Point(out.x + base.x,out.y + base.y,0.0f);
    }


    /**
     * Rotates in about the axis base by angle radians with the axis-angle matrix, divided by the
     * axis's squared length so base need not be a unit vector. About (0, 0, 1) by π/2, the point
     * (1, 0, 0) maps to (0, 1, 0), matching rotateZ.
     */
    private static Geometry.Point rotate3d(Geometry.Point in, float angle, Geometry.Point base) {

        float rotAngle = periodIntervalKeeper(angle, 0.0f, (float)(2*Math.PI));

        float R[][] = new float[4][4];
        float M[][] = new float[4][1];
        float O[][] = new float[4][];
        O[0] = new float[1];
        O[1] = new float[1];
        O[2] = new float[1];
        O[3] = new float[1];
        O[0][0] = 0.0f;
        O[1][0] = 0.0f;
        O[2][0] = 0.0f;

        float matSet = base.x * base.x + base.y * base.y + base.z * base.z;
        // A near-zero axis has no direction, so the input object itself is returned unchanged
        // instead of dividing by almost zero.
        if (matSet < 0.0001)
            return in;
        // Set Rotation spec
        R[0][0] = (base.x*base.x      + (base.y*base.y + base.z*base.z)*(float)Math.cos(rotAngle))/matSet;
        R[0][1] = ((base.x*base.y*(1-(float)Math.cos(rotAngle)) - (float)Math.sqrt(matSet)*base.z*(float)Math.sin(rotAngle))/matSet);
        R[0][2] = ((base.x*base.z*(1-(float)Math.cos(rotAngle)) + (float)Math.sqrt(matSet)*base.y*(float)Math.sin(rotAngle))/matSet);
        R[0][3] = 0.0f;

        // Set Rotation spec
        R[1][0] = ((base.x*base.y*(1- (float)Math.cos(rotAngle)) + (float)Math.sqrt(matSet)*base.z*(float)Math.sin(rotAngle))/matSet);
        R[1][1] = (base.y*base.y      + (base.x*base.x + base.z*base.z)*(float)Math.cos(rotAngle))/matSet;
        R[1][2] = ((base.y*base.z*(1-(float)Math.cos(rotAngle)) - (float)Math.sqrt(matSet)*base.x*(float)Math.sin(rotAngle))/matSet);
        R[1][3] = 0.0f;

        // Set Rotation spec
        R[2][0] = ((base.x*base.z*(1-(float)Math.cos(rotAngle)) - (float)Math.sqrt(matSet)*base.y*(float)Math.sin(rotAngle))/matSet);
        R[2][1] = ((base.y*base.z*(1-(float)Math.cos(rotAngle)) + (float)Math.sqrt(matSet)*base.x*(float)Math.sin(rotAngle))/matSet);
        R[2][2] = (base.z*base.z      + (base.x*base.x + base.y*base.y)*(float)Math.cos(rotAngle))/matSet;
        R[2][3] = 0.0f;

        // Set Rotation spec
        R[3][0] = 0.0f;
        R[3][1] = 0.0f;
        R[3][2] = 0.0f;
        R[3][3] = 1.0f;

        //Populate M matrix for multiply operation
        M[0][0] = in.x;
        M[1][0] = in.y;
        M[2][0] = in.z;
        // The fourth component 1 makes M a homogeneous point; the last column of R is zero, so
        // only the rotation acts.
        M[3][0] = 1.0f;

        //multiply out via loops // rows
        for (int i = 0; i < 4; i++) {

            // cols
            for (int j = 0; j < 1;  ++j) {
                // O[i][0] accumulates row i of R times M; only the first three rows are returned.
                O[i][j] = 0.0f;

                // this does the sum-product...
                for (int k = 0; k < 4; ++k)
                    O[i][j] += (R[i][k] * M[k][j]);
            }
        }

        return new Geometry.Point(O[0][0], O[1][0], O[2][0]);
    }


    /**
     * Maps a sine wave of the given period into [0, 1]: 0 gives 0.5, a quarter period gives 1, and
     * three quarters of a period give 0.
     */
    public static float usin(float varThisable, float period){
        float varCos = (float) Math.sin((varThisable / period) * (float) Math.PI * 2.0f);
        varCos = (varCos + 1.0f) / 2.0f;
        return varCos;
    }

    /**
     * Wraps in into [minf, maxf] by whole steps of maxf-minf, and a value equal to either bound
     * stays as it is. With [0, 2π], 7.0 becomes about 0.717 and -1.0 about 5.283, one step each;
     * the number of steps grows with the distance from the interval.
     */
    private static float periodIntervalKeeper(float in, float minf, float maxf) {

        float out = in;
        float range = maxf - minf;

        while(out > maxf){
            out -= range;
        }

        while(out < minf){
            out += range;
        }

        return out;
    }



}
