/*
 * Holds a single global logging switch, set off; as a compile-time constant it changes only on
 * rebuild.
 */
package uk.co.elvotro.christmaslightsultimate.helpers;

public class LoggerConfig {
	
	public static final boolean ON = false;
	
}
