package uk.co.elvotro.christmaslightsultimate.helpers;

public class ColorConversion
{
	
	/**
 	* Converts Hue Sat Val (HSV) values to Red, Green, Blue values
 	* @param h Hue, 0-1536, where 0 = Red
 	* @param s Saturation, 0-255, where 255 is fully saturated
 	* @param v Brightness, where 0 is no brightness, and 255 is full brightness
 	* @param mode hue mapping. 0 = full 0-1536 wheel over red, green and blue;
 	*             1 = 0-1024 wheel over red and green; 2 = 0-1024 wheel over green and blue;
 	*             3 = 0-1024 wheel over red and blue; any other value gives black
 	* @return array of 3 integer values, representing red, green, blue values, 0-255
 	*/  
   public static int[] HSVtoRGB( int h, int s, int v, int mode )
   {
       int r = 0, g = 0, b = 0;
       int i;
       int f;
       if (mode == 0)
       {
   	   		// Java's % keeps the sign of h, so negative hues are shifted up into range: -1 becomes
   	   		// 1535.
   	   		h = h % 1536;
   	   		if( h < 0 ) {
   	   			h = h + 1536;
   	   		}
       	
           // Six 256-wide sectors: i picks the sector (0-5) and f ramps 0-255 across it.
           i = h >>> 8;  /* h / 256 */
           f = h & 255;  /* h % 256 */
           switch( i ) {
           case 0:
               r = 255;
               g = f;
               break;
           case 1:
               r = 255-f;
               g = 255;
               break;
           case 2:
               g = 255;
               b = f;
               break;
           case 3:
               g = 255-f;
               b = 255;
               break;
           case 4:
               r = f;
               b = 255;
               break;
           default:
               r = 255;
               b = 255-f;
               break;
           }
       }
       else if (mode == 1)
       {
   	   		// Red, yellow, green, then back through yellow to red; blue stays 0.
   	   		h = h % 1024;
   	   		if( h < 0 ) {
   	   			h = h + 1024;
   	   		}
       	
           i = h >>> 8;  /* h / 256 */
           f = h & 255;  /* h % 256 */
           switch( i ) {
           case 0:
               r = 255;
               g = f;
               break;
           case 1:
               r = 255 - f;
               g = 255;
               break;
           case 2:
               g = 255;
               r = f;
               break;
           default:
               r = 255;
               g = 255 - f;
               break;
           }
       }
       else if (mode==2)
       {
   	   		// Green, cyan, blue, then back through cyan to green; red stays 0.
   	   		h = h % 1024;
   	   		if( h < 0 ) {
   	   			h = h + 1024;
   	   		}
       	
           i = h >>> 8;  /* h / 256 */
           f = h & 255;  /* h % 256 */
           switch( i ) {
           case 0:
               g = 255;
               b = f;
               break;
           case 1:
               g = 255 - f;
               b = 255;
               break;
           case 2:
               g = f;
               b = 255;
               break;
           default:
               g = 255;
               b = 255 - f;
               break;
           }
       }
       else if (mode == 3)
       {
    	   // Blue, magenta, red, then back through magenta to blue; green stays 0.
    	   h = h % 1024;
    	   if( h < 0 ) {
      			h = h + 1024;
      		}
          
              i = h >>> 8;  /* h / 256 */
              f = h & 255;  /* h % 256 */
              switch( i ) 
              {
              case 0:
            	  g = 0;
                  r = f;
                  b = 255;
                  break; 
              case 1:
            	  g = 0;
                  r = 255;
                  b = 255 - f;
                  break;
              case 2:
            	  g = 0;
                  r = 255;
                  b = f;
                  break;
              default:
            	  g = 0;
                  r = 255 - f;
                  b = 255;
                  break;
              }
       }

       // Pulls each channel toward 255 as s falls: s=255 leaves it unchanged, s=0 gives 255, and
       // r=0 with s=127 gives 128.
       int satComplement = s+1;
       r = 255 - (((255 - r) * satComplement ) >>> 8 );
       g = 255 - (((255 - g) * satComplement ) >>> 8 );
       b = 255 - (((255 - b) * satComplement ) >>> 8 );
       
       // Using v+1 over 256 makes v=255 a factor of exactly 1, while v=0 truncates every channel
       // to 0.
       float bri = ( (float) (v+1) ) / 256f;
       r = (int) (r * bri);
       g = (int) (g * bri);
       b = (int) (b * bri);
       
       int[] rgb = new int[3];
       rgb[0]=r;
       rgb[1]=g;
       rgb[2]=b;
       
       return rgb;
   }
  
   /**
 	* Converts Red, Green, Blue values to Hue, Sat, Brightness
 	* @param r Red, 0-255, where 255 is bright red
 	* @param g Green, 0-255, where 255 is bright green
 	* @param b Blue , 0-255, where 255 is bright blue
 	* @return array of 3 integer values, where 0-1536 = hue, 0-255 = saturation, and 0-255 = brightness
 	*/
   public static int [] RGBtoHSV( int r, int g, int b ) {
       float h, s, v;
       int[] hsv = new int[3];

       float min, max, delta;
       float fr = ( (float) r ) / 255f;
       float fg = ( (float) g ) / 255f;
       float fb = ( (float) b ) / 255f;
       
       min = Math.min( fr, Math.min( fg, fb ) );
       max = Math.max( fr, Math.max( fg, fb ) );

       v = max;                                // v
       delta = max - min;
       // When all channels are equal, including black, delta and max can be 0, so return before
       // dividing by them.
       if( min == max ) {
           // grey: no hue and no saturation
           hsv[0]=0;
           hsv[1]=0;
           hsv[2]=(int)(v * 255);

           return hsv;
       }
       s = delta / max;            // s
       // The min channel picks the sector, and ties take the earlier branch, so pure red (255,0,0)
       // gives hue 0, never 1536.
       if( fr == min )
           h = 3 - ( fg - fb ) / delta;            // between green & blue
       else if( fb == min )
           h = 1 - ( fr - fg ) / delta;          // between red & green
       else
           h = 5 - ( fb - fr ) / delta;           // between blue & red
      
       // Six sectors of 256 each; the cast below truncates the fraction.
       h=h*256; //1536/6=256
       hsv[0] = (int) h;
       hsv[1] = (int) (s * 255);
       hsv[2] = (int) (v * 255);
       
       return hsv;
   }
   
   public static int[] HeatRamp(int inVal)
   {
	   
	   int[] color = new int[3];

	   // Each 85-step third ramps one channel by 3 per step: red, then green, then blue; 100 gives
	   // [255,45,0].
	   int scale = inVal % 85;
	   scale *= 3;
	   if (scale > 255)
	   {
		   scale = 255;
	   }
	   
	   if (inVal >= 170)
	   {
		   color[0] = 255;
		   color[1] = 255;
		   color[2] = scale;
	   }
	   else if (inVal >= 85)
	   {
		   color[0] = 255;
		   color[1] = scale;
		   color[2] = 0;
	   }
	   else
	   {
		   color[0] = scale;
		   color[1] = 0;
		   color[2] = 0;
	   }
	   return color;   
   }
   
   public static int[] HueShift(int[] rgb, int hueOffset )
   {
    
       int[] hsv;
              
       hsv=RGBtoHSV( rgb[0], rgb[1], rgb[2] );
       
       // A negative offset can leave a negative hue here; HSVtoRGB wraps it back into range.
       hsv[0] = (hsv[0] + hueOffset) % 1536;
       
       return HSVtoRGB( hsv[0], hsv[1], hsv[2], 0 );
       
   }
   
   public static int[] HueOnly(int[] rgb, int hueAbs )
   {
    
       int[] hsv;
              
       hsv=RGBtoHSV( rgb[0], rgb[1], rgb[2] );
       
       // Saturation and brightness from rgb are kept, and HSVtoRGB wraps hueAbs into 0-1535.
       hsv[0] = hueAbs;
       
       return HSVtoRGB( hsv[0], hsv[1], hsv[2], 0 );
   }
   
}
