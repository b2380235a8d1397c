package uk.co.elvotro.christmaslightsultimate.patterns;

public class Fades {
    //decreasing brightness steps used for fading trails

    private final int[] fadeTable27 =
            {255, 223, 191, 159, 127, 111, 95, 79, 63
                    , 55, 47, 39, 31
                    , 27, 23, 19, 15
                    , 13, 11, 9, 7
                    , 6, 5
                    , 4, 3, 2, 1};
private  final float [] dampingTable = new float[100];
private final int _maxLevel;

public Fades(int maxLevel){
	_maxLevel=maxLevel;
	for (int i=0;i<100;++i)
	{
        dampingTable[i] =  (float)Math.pow(0.9F,i);

	}
}


//Return the fade level for the given step, 0 outside the table
public int GetSmoothFade27(int bit)
{
    // Steps outside 0..26 return 0, so callers may pass any trail position.
    if(bit<27 && bit>=0)
    return  fadeTable27[bit];
    else return 0;
}


/**
 * pixel must not be below rippleOffsetPosition. For example, _maxLevel 255 at 10 steps gives 88.9,
 * returned as 87 when i is within offset ± 10*multiplier.
 */
public int GetSplash(int i, int pixel, int offset, int rippleOffsetPosition, float multiplier){
	int steps=pixel-rippleOffsetPosition;

	float spread = multiplier*steps;

	float sum;

	// brightness decays by a factor of 0.9 per step
	if(steps<100)
	sum = _maxLevel*dampingTable[steps];
	else
	sum = 0;

    if((float)i>=(offset-spread) && (float)i<=(offset+spread) && sum>1.0)
        return (int)(sum-1F);

    return 0;

}




}
