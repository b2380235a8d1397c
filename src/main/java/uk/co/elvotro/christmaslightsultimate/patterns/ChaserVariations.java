/*
 * Picks a colour for pixel i of a chase pattern, as an int array of red, green and blue. Most
 * methods turn i into a repeating stripe position with a remainder and choose a hue for
 * ColorConversion.HSVtoRGB, with hues wrapped modulo 1536. The fading-trail methods take their
 * brightness from the step table in Fades. The palette methods blend between entries of one of the
 * arrays below. Nothing is changed after construction, so the methods can be called in any order.
 */
package uk.co.elvotro.christmaslightsultimate.patterns;

import uk.co.elvotro.christmaslightsultimate.helpers.ColorConversion;

public class ChaserVariations {
    /**
     * The references are final, but the array contents are not, and the RWB and GWR methods hand
     * these arrays out directly.
     */
    private final int[] COLOR_WHITE = {255, 255, 255};
    private final int[] COLOR_RED = {0xff, 0x00, 0x00};
    private final int[] COLOR_GREEN = {0x00, 0xff, 0x00};
    private final int[] COLOR_BLUE = {0x00, 0x00, 0xff};

    private final Fades fades;

	/**
	 * ColorFromPalette reads each palette as 16 consecutive r,g,b triples, which is 48 ints.
	 */
	int[] PaletteGreensAndPurplesStripes ={122,41,106,157,52,75,84,148,49,138,162,54,122,41,106,157,52,75,84,148,49,138,162,54,122,41,106,157,52,75,84,148,49,138,162,54,122,41,106,157,52,75,84,148,49,138,162,54};
	int[] PaletteBluesAndYellowsStripes ={46,66,114,48,48,117,170,151,57,170,132,57,46,66,114,48,48,117,170,151,57,170,132,57,46,66,114,48,48,117,170,151,57,170,132,57,46,66,114,48,48,117,170,151,57,170,132,57};
	int[] PaletteRedsAndGreensStripes ={170,62,57,170,99,57,35,98,55,44,132,55,170,62,57,170,99,57,35,98,55,44,132,55,170,62,57,170,99,57,35,98,55,44,132,55,170,62,57,170,99,57,35,98,55,44,132,55};
	int[] PalettePartyColors = {85,0,171,132,0,124,181,0,75,229,0,27,232,23,0,184,71,0,171,119,0,171,171,0,171,85,0,221,34,0,242,0,14,194,0,62,143,0,113,95,0,161,47,0,208,0,7,249};
	int [] PaletteRainbowStripes={255,0,0,213,42,0,171,85,0,171,127,0,171,171,0,86,213,0,0,255,0,0,213,42,0,171,85,0,86,170,0,0,255,42,0,213,85,0,171,127,0,129,171,0,85,213,0,43};
	public int [] PaletteHeat={0, 0, 0, 51, 0, 0, 102, 0, 0, 153, 0, 0, 204, 0, 0, 255, 0, 0, 255,51, 0, 255, 102, 0, 255, 153, 0, 255, 204, 0, 255, 255, 0, 255, 255,51, 255, 255, 102, 255, 255, 153, 255, 255, 204, 255, 255, 255};
	int [] PaletteClouds={0, 0,255, 0,  0,139, 0  ,0,139, 0,  0,139, 0,  0,139, 0,  0,139, 0,  0,139, 0,  0,139, 0,  0,255, 0,  0,139, 135, 206, 235 ,135 ,206 ,235 ,173, 216 ,230, 255, 255, 255, 173, 216 ,230 ,135, 206, 235};
	int [] PaletteLava={0, 0, 0, 128, 0,  0,   0, 0, 0, 128 , 0 , 0 ,139 , 0 , 0 ,128, 0 , 0, 139,   0 ,  0 ,139 ,  0 ,  0, 139,   0   , 0 ,139  ,0  , 0, 255 ,  0 ,  0 ,255 ,165 ,  0  ,255 ,255 ,255 ,255 ,165 ,  0 ,255, 0   ,0 ,139 ,  0 ,  0};
	int [] PaletteOcean={25 , 25 ,112  , 0 ,  0 ,139 ,  25  , 25 , 112, 0,  0, 128  , 0,   0, 139  , 0,    0, 205  ,46, 139 , 87 ,  0 ,128,  128 , 95 ,158 ,160  , 0   ,0, 255,   0, 139, 139 ,100, 149, 237 ,127, 255, 212, 46, 139, 87,   0, 255 ,255 ,135 ,206 ,250};
	int [] PaletteForest={0 ,100 ,  0,   0 ,100,   0, 85, 107 , 47 ,  0 ,100 ,  0  , 0, 128 ,  0 , 34 ,139, 34, 107 ,142 , 35 ,  0, 128,   0 , 46 ,139 , 87, 102 ,205, 170 ,50, 205 , 50, 154, 205, 50, 144 ,238, 144 ,124, 252 ,  0 ,102 ,205 ,170 , 34, 139 , 34};

    private int _maxLevel;
	
	ChaserVariations(int maxLevel){		
		
		 fades = new Fades(maxLevel);
		_maxLevel = maxLevel;
	}
	
    /**
     * The hues 0, 512 and 1024 are a third of the 1536 range apart. A negative i gives a negative
     * remainder, which falls into the last branch.
     */
    int [] ChaseSeqRGB(int i){
		 	if((i%3)==0)
		 	  return  ColorConversion.HSVtoRGB(  0 , 255,255,0);
		 	else if((i%3)==1)
		 	 return ColorConversion.HSVtoRGB( 512 , 255,255,0);
		 	 else 
			return ColorConversion.HSVtoRGB( 1024 , 255,255,0); 	
	    }
	
	    /**
	     * An even i gets all-zero arguments, and an odd i gets full saturation at hue b.
	     */
	    int [] ChaseSeqCustom(int i ,int b){
			 	if((i%2)==0)
			 		return  ColorConversion.HSVtoRGB(  0 , 0,0,0); 	
			 	else
			 	 return ColorConversion.HSVtoRGB(b, 255,255,0); 
		    }	 
	
	 
	 
	    int [] ChaseSeqCustom2(int i,int b ,int a)
	    {
			 	if((i%2)==0)
			 	  return  ColorConversion.HSVtoRGB(a, 255,255,0); 	
			 	else
			 	 return ColorConversion.HSVtoRGB(b, 255,255,0); 
		    }
	
	    /**
	     * hc is 768 ahead of h, which is half of the 1536 range. For example, shift 100 and i 5
	     * give h 105 and hc 873, and since 5 % 5 is 0 that pixel gets hc.
	     */
	    int [] ChaseSeqRotateCompliment(int i , int shift)
	    {
	  		 int h= (shift+i)%1536;
	          
	         int hc   = (shift + i + 768) % 1536; 
	         
			 if((i%5)==0)
			  return  ColorConversion.HSVtoRGB(hc, 255,255,0); 	
			 else
			 return ColorConversion.HSVtoRGB(h, 255,255,0); 
		 }
	
	
	    int [] ChaseSeqRotateAnalogic45(int i , int shift)
	    {
		 	 int h                    = (shift + i) % 1536;    // Base color for this iteration
	         int split_complement_1   = (shift + i + 192) % 1536;      // First of three split complement color
	         int split_complement_2   = (shift + i + 1344) % 1536;     // Second of three split complement color (-192 adjusted to 0..1535 range)
	         // Position 0 uses +192, positions 1 and 3 use -192, and position 2 uses the base hue.
	         int stripeposition = i % 4;
			 if((stripeposition)==0)
			  return ColorConversion.HSVtoRGB(split_complement_1, 255,255,0); 	
			 else if(stripeposition==1)
			  return ColorConversion.HSVtoRGB(split_complement_2, 255,255,0); 
			 else if(stripeposition==3)
			  return ColorConversion.HSVtoRGB(split_complement_2, 255,255,0); 
			 else 
			 return ColorConversion.HSVtoRGB(h, 255,255,0); 
		 }
	
	    int [] ChaseSeqRotateAccentedAnalogic30(int i , int shift)
		 {
	  		 int h 	  = (shift + i) % 1536;    // Base color for this iteration 
	         int to_1 = (shift + i + 128) % 1536;      // First of three split complement color 
	         int to_2 = (shift + i + 1280) % 1536;     // Second of three split complement color (-128 adjusted to 0..1535 range)
	         int ac   = (shift + i + 768) % 1536;      // Accent color
	         // Over six pixels the order is +128, base, -128, accent, -128, base. The accent at
	         // position 3 is 768 away from the base.
	         int  stripeposition = i % 6;
			 if((stripeposition)==0)
			  return ColorConversion.HSVtoRGB(to_1, 255,255,0); 	
			 else if(stripeposition==1)
			  return ColorConversion.HSVtoRGB(h, 255,255,0); 
			 else if(stripeposition==5)
			  return ColorConversion.HSVtoRGB(h, 255,255,0); 
			 else if(stripeposition==2)
			  return ColorConversion.HSVtoRGB(to_2, 255,255,0); 
			 else if(stripeposition==4)
			  return ColorConversion.HSVtoRGB(to_2, 255,255,0);
			 else 
			  return ColorConversion.HSVtoRGB(ac, 255,255,0); 
		 }

	int [] ChaseSeqFadeTrail9Bright(int i , int a) {
		int h = (a + i) % 1536;
		// trail runs 0..8, so only the first nine fade steps are used, from 255 down to 63. A
		// negative i gives a negative trail, which GetSmoothFade27 turns into 0.
		int trail =  i % 9;
		return ColorConversion.HSVtoRGB(h         , 255, fades.GetSmoothFade27(trail),0);
	}

	int [] ChaseSeqFadeTrail9CustomColor(int i , int a) {
		int trail =  i % 9;
		return ColorConversion.HSVtoRGB(a         , 255, fades.GetSmoothFade27(trail),0);
	}

	int [] ChaseSeqFadeTrail9CustomColors(int i , int a, int b) {
		// d 0..8 draws in colour b and d 9..17 in colour a, so each colour covers nine pixels.
		int d = i % 18;
		int trail =  d % 9;
		if(d>=9) return ColorConversion.HSVtoRGB(a         , 255, fades.GetSmoothFade27(trail),0);
		else return ColorConversion.HSVtoRGB(b         , 255, fades.GetSmoothFade27(trail),0);
	    }
	
	    int [] ChaseSeqFadeTrail9RBBright(int i )
		  {
			
			int H = 0;
			// The first nine pixels of each 18 get hue 1024, and the next nine get hue 0.
			int d=i%18;
			if(d<9)H=1024; 
		    int trail =  i % 9;
			
			return ColorConversion.HSVtoRGB(H         , 255, fades.GetSmoothFade27(trail),0);
		}
	
	
	    int [] ChaseSeqFadeTrail9RGBright(int i )
		  {
			int H = 0;
			int d=i%18;
			// The first nine pixels of each 18 get hue 512, and the next nine get hue 0.
			if(d<9)H=512; 
		    
		    int trail =  i % 9;
		 
			
			return ColorConversion.HSVtoRGB(H         , 255, fades.GetSmoothFade27(trail),0);
	    }
	
	
    /**
     * The shared field arrays are returned, not copies, so a caller that writes to the result
     * changes the colour for every later call.
     */
    int [] ChaseSeqRWB(int i){
			
		  	 if((i%3)==0)
			   return  COLOR_RED;    	
			 else if((i%3)==1)
			   return COLOR_WHITE;
			 else 
			  return COLOR_BLUE; 
			      
			}
		
	int [] ChaseSeqGWR(int i){	
			
		 if((i%3)==0)
	        return  COLOR_GREEN;  	  	
		 else if((i%3)==1)
		   return COLOR_WHITE; 
		 else 
	     return COLOR_RED; 
		      
		}
		
	    int [] ChasePalette(int i,int []pal)
	    {
	      // i must be non-negative. Multiples of 16 leave the blend fraction at 0, so each pixel
	      // gets an exact palette entry without blending, cycling through the 16 entries.
	      int index = (i%16)*16;   

		  return ColorFromPalette(pal,index);
	    
	     }
			
	    int [] ColorFromPalette(int [] palette,int index){
	        // index must be non-negative. A negative remainder would make the unsigned shift
	        // produce a huge entry number.
	        int offset = index % 256;
	       
	        // palette entry (0..15) this offset falls in
	        int  offset8 = offset >>> 4;

	        int  index1 = offset8;
	        int  index2 = index1*3;
	        int r_1 = palette[index2];
	        int g_1 = palette[index2+1];
	        int b_1 = palette[index2+2];

	        int  index2_adj;
	        // After entry 15 the blend wraps back to entry 0.
	        if (index1 == 15 ) 
	            index2_adj = 0;
	        else
	            index2_adj = index1+1;

	        // find the amount of "blend" between the palette colors
	        int  blend_frac = (offset & 15)<< 4;
	        // For example, index 40 gives entry 2 with blend_frac (8 << 4) = 128. That takes half
	        // of entry 2 plus half of entry 3.
	        int  blend_frac_compliment = 256 - blend_frac;

	        int nr1 = (r_1 * blend_frac_compliment) / 256;
	        int ng1 = (g_1 * blend_frac_compliment) / 256;
	        int nb1 = (b_1 * blend_frac_compliment) / 256;
	        int r_2 = palette[index2_adj*3];
	        int g_2 = palette[index2_adj*3+1];
	        int b_2 = palette[index2_adj*3+2];  

	        nr1 += (r_2 * blend_frac) / 256;
	        ng1 += (g_2 * blend_frac) / 256;
	        nb1 += (b_2 * blend_frac) / 256;
	        // With entries up to 255 the two weights add to 256, so the sum already stays within
	        // 255. These clamps only come into play for larger entries.
	        if ( nr1 > 255 ) nr1 = 255;
	        if ( ng1 > 255 ) ng1 = 255;
	        if ( nb1 > 255) nb1 = 255;
	        int [] toReturn =new int[3];
	        toReturn[0]=nr1; toReturn[1]=ng1; toReturn[2]=nb1;
	        return toReturn;
	    }
	
	
	
	
	
}
