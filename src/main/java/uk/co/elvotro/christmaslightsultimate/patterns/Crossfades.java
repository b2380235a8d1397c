package uk.co.elvotro.christmaslightsultimate.patterns;

import java.util.Random;

import uk.co.elvotro.christmaslightsultimate.helpers.Constants;

@SuppressWarnings("CanBeFinal")




//Crossfade effects, used to blend between two source patterns.

public class Crossfades {
    private final Random rand = new Random();




    //fxIntVars[2] holds the crossfade state: [0] initialised flag, [1] scale, [2] direction


    public int[][] fxIntVars = new int[3][3];

    //Pixel ordering tables used by the crossfade effect functions

    private final int[] evensThenOddsTable = new int[Constants.MAX_NUM_MAIN_LIGHTS];
    private final int[] interlacedEvenAndReverseOddTable = new int[Constants.MAX_NUM_MAIN_LIGHTS];
    private final int[] interlacedOutsideToCentreTable = new int[Constants.MAX_NUM_MAIN_LIGHTS];
    private final int[] ditheredTable = new int[Constants.MAX_NUM_MAIN_LIGHTS];
    private final int[] shutterTable = new int[Constants.MAX_NUM_MAIN_LIGHTS];
    private final int[] randomTable = new int[Constants.MAX_NUM_MAIN_LIGHTS];

    //per-pixel blend factor (0..1) written by the crossfade functions
    public float[] fadeMask;


    	public String currentMessage;

    public
    				int patternCounter;
    public
                    int transitionTime;

    private final int _maxPixels;


    
    /**
     * fadeMask has maxPixels entries and the ordering tables hold 2500, so numLEDS must exceed
     * neither. As patternCounter runs from 0 to transitionTime, each effect moves the mask from
     * all 0 to all 1.
     */
    public Crossfades(int maxPixels){
    	_maxPixels=maxPixels;
    	fadeMask = new float[maxPixels];

    }

    // Pretty boring, not even a good transition
    public void simple(int numLEDS) {



        // Every effect shares fxIntVars[2], and setup runs only while [2][0] is 0. The caller must
        // clear it before each transition; otherwise a new effect reuses the old direction and
        // skips building its table.
        if (fxIntVars[2][0] == 0) {
            currentMessage = "Simple Wipe";
            fxIntVars[2][0] = 1;
        }

        // This is float division, so transitionTime 0 gives Infinity or NaN rather than an
        // exception. The result is not clamped, so a patternCounter past transitionTime gives
        // values above 1.
        final float xfade = (float) patternCounter / transitionTime;

        for (int i = 0; i < numLEDS; i++) {
            fadeMask[i] = xfade;  //just smoothly fade over time
        }
    }



    //A (mostly) simple fade focusing on vars 1 and 2
    //Var 1 is scale, Var 2 is direction

    public void sideToSideWipe(int numLEDS) {

        if (fxIntVars[2][0] == 0) {
            
            fxIntVars[2][1] = 63;
            fxIntVars[2][2] = rand.nextInt(2) == 1 ? 255 : -255;             //Positive or negative continuous change in brightness
            
            currentMessage = "Side to Side Wipe";
            fxIntVars[2][0] = 1;
        }

        // Pixel i sits 255*i/63 (about 4 per pixel) above or below the offset. Example with n=63
        // and +255: the offset starts at -255 with the last pixel at -5, and ends at 255 with
        // every pixel at 1. With -255 the offset runs 0..510 and pixel 0 leads. This is int
        // division, so transitionTime must be non-zero.
        final int initialoffset;

        if (fxIntVars[2][2] > 0)
            initialoffset = (255 + (fxIntVars[2][2] * numLEDS / fxIntVars[2][1])) * (patternCounter) / transitionTime - (fxIntVars[2][2] * numLEDS / fxIntVars[2][1]);
        else
            initialoffset = (255 - (fxIntVars[2][2] * numLEDS / fxIntVars[2][1])) * (patternCounter) / transitionTime;

        for (int i = 0; i < numLEDS; i++) {
            
            int finalintensity = initialoffset + (((fxIntVars[2][2] * i) / fxIntVars[2][1]));

            // 255 and above map to 1 and lower values to x/256, so the largest partial value is
            // 254/256.
            if (finalintensity < 0)
                fadeMask[i] = 0F;
            else if (finalintensity >= 255)
                fadeMask[i] = 1F;
            else
                fadeMask[i] = finalintensity / 256F;
        }
    
    }

    
    
    public void randomWipe(int numLEDS) {
    	


        if (fxIntVars[2][0] == 0) {
           
            fxIntVars[2][1] = 63;
            fxIntVars[2][2] = rand.nextInt(2) == 1 ? 255 : -255;             //Positive or negative continuous change in brightness

            for (int i = 0; i < numLEDS; i++) {
                randomTable[i] = i;  //fill with 0 thru numLEDs
            }

            final Random rnd = new Random(); //shuffle it back up
            // Fisher-Yates shuffle: each slot swaps with a random slot at or after it, giving a
            // permutation so every pixel is written exactly once per call.
            for (int i = 0; i < numLEDS - 1; ++i) {
                final int h = rnd.nextInt(numLEDS - i) + i;
                final int t = randomTable[i];
                randomTable[i] = randomTable[h];
                randomTable[h] = t;
            }
            //end of array randomize code

            currentMessage = "Random Fade";

            fxIntVars[2][0] = 1;
        }



        final int xfade;

        if (fxIntVars[2][2] > 0)
            xfade = (255 + (fxIntVars[2][2] * numLEDS / fxIntVars[2][1])) * (patternCounter) / transitionTime - (fxIntVars[2][2] * numLEDS / fxIntVars[2][1]);
        else
            xfade = (255 - (fxIntVars[2][2] * numLEDS / fxIntVars[2][1])) * (patternCounter) / transitionTime;

        for (int i = 0; i < numLEDS; i++) {
            
            int finalintensity = xfade + (((fxIntVars[2][2] * i)) / fxIntVars[2][1]);

            // The ramp runs over shuffled positions, so pixels reach 1 in random order.
            if (finalintensity < 0)
                fadeMask[randomTable[i]] = 0F;
            else if (finalintensity >= 255)
                fadeMask[randomTable[i]] = 1F;
            else
                fadeMask[randomTable[i]] = finalintensity / 256F;
        }


    }




    public void centreWipe(int numLEDS) {



        if (fxIntVars[2][0] == 0) {
           
            fxIntVars[2][1] = 63;
            fxIntVars[2][2] = rand.nextInt(2) == 1 ? 255 : -255;             //Positive or negative continuous change in brightness

            //Interleave pixels from both ends towards the centre: 0, n-1, 1, n-2, 2, n-3 ...
            for (int i = 0; i < (numLEDS + 1) / 2; i++) {
                // For example, numLEDS 6 gives 0, 5, 1, 4, 2, 3, and numLEDS 5 gives 0, 4, 1, 3, 2.
                interlacedOutsideToCentreTable[i * 2] = i;
                interlacedOutsideToCentreTable[i * 2 + 1] = numLEDS - i - 1;
            }
            //end of interlaced weave code

            currentMessage = "Centre Wipe";

            fxIntVars[2][0] = 1;
        }


        final int xfade;

        if (fxIntVars[2][2] > 0)
            xfade = (255 + (fxIntVars[2][2] * numLEDS / fxIntVars[2][1])) * (patternCounter) / transitionTime - (fxIntVars[2][2] * numLEDS / fxIntVars[2][1]);
        else
            xfade = (255 - (fxIntVars[2][2] * numLEDS / fxIntVars[2][1])) * (patternCounter) / transitionTime;

        for (int i = 0; i < numLEDS; i++) {
            
            int finalintensity = xfade + (((fxIntVars[2][2] * i)) / fxIntVars[2][1]);

            if (finalintensity < 0)
                fadeMask[interlacedOutsideToCentreTable[i]] = 0F;
            else if (finalintensity >= 255)
                fadeMask[interlacedOutsideToCentreTable[i]] = 1F;
            else
                fadeMask[interlacedOutsideToCentreTable[i]] = finalintensity / 256F;
        }
    
    }



    //Like randomWipe, but interleaved
    public void interlacedWipe(int numLEDS) {



        if (fxIntVars[2][0] == 0) {
           
            fxIntVars[2][1] = 63;
            fxIntVars[2][2] = rand.nextInt(2) == 1 ? 255 : -255;             //Positive or negative continuous change in brightness

            //Even positions keep their index, odd positions count back from the end

            int b = 0;

            for (int i = 0; i < numLEDS; i++) {

                // b is incremented before the test, so i=0 counts as odd and keeps its index. For
                // example, numLEDS 6 gives 0, 5, 2, 3, 4, 1, and numLEDS 5 gives 0, 3, 2, 1, 4.
                b++;

                if (b % 2 == 1) interlacedEvenAndReverseOddTable[i] = i;
                else interlacedEvenAndReverseOddTable[i] = numLEDS - numLEDS % 2 - i;

            }
            //end of target array setup

            currentMessage = "Interlaced Wipe";

            fxIntVars[2][0] = 1;
        }


        final int xfade;

        if (fxIntVars[2][2] > 0)
            xfade = (255 + (fxIntVars[2][2] * numLEDS / fxIntVars[2][1])) * (patternCounter) / transitionTime - (fxIntVars[2][2] * numLEDS / fxIntVars[2][1]);
        else
            xfade = (255 - (fxIntVars[2][2] * numLEDS / fxIntVars[2][1])) * (patternCounter) / transitionTime;

        for (int i = 0; i < numLEDS; i++) {
            
            int finalintensity = xfade + (((fxIntVars[2][2] * i)) / fxIntVars[2][1]);

            if (finalintensity < 0)
                fadeMask[interlacedEvenAndReverseOddTable[i]] = 0F;
            else if (finalintensity >= 255)
                fadeMask[interlacedEvenAndReverseOddTable[i]] = 1F;
            else
                fadeMask[interlacedEvenAndReverseOddTable[i]] = finalintensity / 256F;
        }
    
    }



    //an alternative to normal direction wipe: even pixels first, then odd ones
    public void doubleWipe(int numLEDS) {



        if (fxIntVars[2][0] == 0) {
            
            fxIntVars[2][1] = 63;
            fxIntVars[2][2] = rand.nextInt(2) == 1 ? 255 : -255;             //Positive or negative continuous change in brightness

            int a = 0;
            boolean b = true;

            for (int i = 0; i < numLEDS; i++) {

                evensThenOddsTable[i] = a;
                a += 2;  //every other LED
                // b allows the jump back to 1 only once; without it, a would reset every time it
                // passed numLEDS. For example, numLEDS 6 gives 0, 2, 4, 1, 3, 5.
                if (a >= numLEDS && b) {
                    a = 1;  //zoom back (but not beyond) for odd numbers
                    b = false;  //never again
                }
            }
            //end of target array setup

            currentMessage = "Double Wipe";

            fxIntVars[2][0] = 1;
        }


        final int xfade;

        if (fxIntVars[2][2] > 0)
            xfade = (255 + (fxIntVars[2][2] * numLEDS / fxIntVars[2][1])) * (patternCounter) / transitionTime - (fxIntVars[2][2] * numLEDS / fxIntVars[2][1]);
        else
            xfade = (255 - (fxIntVars[2][2] * numLEDS / fxIntVars[2][1])) * (patternCounter) / transitionTime;

        for (int i = 0; i < numLEDS; i++) {
            
            int finalintensity = xfade + (((fxIntVars[2][2] * i)) / fxIntVars[2][1]);

            if (finalintensity < 0)
                fadeMask[evensThenOddsTable[i]] = 0F;
            else if (finalintensity >= 255)
                fadeMask[evensThenOddsTable[i]] = 1F;
            else
                fadeMask[evensThenOddsTable[i]] = finalintensity / 256F;
        }
    
    }



    public void shutterWipe(int numLEDS, int NumShutters) {


        if (fxIntVars[2][0] == 0) {
           
            fxIntVars[2][1] = 63;
            fxIntVars[2][2] = rand.nextInt(2) == 1 ? 255 : -255;             //Positive or negative continuous change in brightness

            int d = 0;

            // NumShutters must be non-zero. For example, numLEDS 9 with NumShutters 3 gives the
            // table 0, 3, 6, 1, 4, 7, 2, 5, 8, and ramp position k sets pixel shutterTable[k].
            // Each shutter takes numLEDS / NumShutters slots.
            for (int i = 0; i < numLEDS / NumShutters; ++i) {
                for (int j = 0; j < NumShutters; ++j) {
                    if (j * i < numLEDS) {  //cover a non-ideal scenario
                        shutterTable[j * (numLEDS / NumShutters) + i] = d;
                        ++d;
                    }
                }
            }
            
            currentMessage = "Shutters Wipe";

            fxIntVars[2][0] = 1;
        }


        final int xfade;

        if (fxIntVars[2][2] > 0)
            xfade = (255 + (fxIntVars[2][2] * numLEDS / fxIntVars[2][1])) * (patternCounter) / transitionTime - (fxIntVars[2][2] * numLEDS / fxIntVars[2][1]);
        else
            xfade = (255 - (fxIntVars[2][2] * numLEDS / fxIntVars[2][1])) * (patternCounter) / transitionTime;

        for (int i = 0; i < numLEDS; i++) {
            
            int finalintensity = xfade + (((fxIntVars[2][2] * i)) / fxIntVars[2][1]);

            if (finalintensity < 0)
                fadeMask[shutterTable[i]] = 0F;
            else if (finalintensity >= 255)
                fadeMask[shutterTable[i]] = 1F;
            else
                fadeMask[shutterTable[i]] = finalintensity / 256F;
        }
    
    }



    //Fades pixels in bit-reversed order across all pixels; ignores the pixel count argument of the other wipes
    public void dither() {

        if (fxIntVars[2][0] == 0) {

            fxIntVars[2][1] = 63;
            // Direction is fixed at +255, so later table positions reach 1 first.
            fxIntVars[2][2] = 255;


            //constrain to powers of 2, find highest order bit, count from 0 to highest order bit with every data bit reversed
            //n is the last pixel
            int n = _maxPixels-1;


            // d ends as the highest set bit of n below 1<<15, so for n above 0, 2d is above n.
            // _maxPixels below 1 makes n negative with every bit set, giving d = 1<<14.
            int d = 0;
            int mask, rev, p;

            //get highest bit
            for (mask = 1; mask < (1 << 15); mask <<= 1)
                if ((n & mask) != 0) d = mask;


            //count from 0 to highest bit
            p = 0;

                // Keeps the bit-reversed values of 0..2d-1 that are below _maxPixels, so the table
                // holds every pixel once. For example, _maxPixels 10 gives n=9, d=8, and the table
                // 0, 8, 4, 2, 6, 1, 9, 5, 3, 7.
                for (int i = 0; i < d << 1; ++i) {
                    rev = 0;
                    for (mask = 1; mask <= d; mask <<= 1) {
                        rev <<= 1;
                        if ((i & mask) != 0) rev |= 1;
                    }

                    if (rev < _maxPixels) {
                        ditheredTable[p] = rev;
                        ++p;
                    }
                }
            


            //End of target array setup

            currentMessage = "Dither Fade";

            fxIntVars[2][0] = 1;
        }




        final int xfade = (255 + (fxIntVars[2][2] * _maxPixels / fxIntVars[2][1])) * (patternCounter) / transitionTime - (fxIntVars[2][2] * _maxPixels / fxIntVars[2][1]);

        for (int i = 0; i < _maxPixels; i++) {

            
            int finalintensity = xfade + (((fxIntVars[2][2] * i)) / fxIntVars[2][1]);

            // The setup above keeps only values below the pixel count, so this always holds.
            if (ditheredTable[i] < _maxPixels) {
                if (finalintensity < 0)
                    fadeMask[ditheredTable[i]] = 0F;
                else if (finalintensity >= 255)
                    fadeMask[ditheredTable[i]] = 1F;
                else
                    fadeMask[ditheredTable[i]] = (finalintensity) / (256F);

            }
        }
    }
    
    
}
