package uk.co.elvotro.christmaslightsultimate;

public final class BuildConfig {
  public static final String APPLICATION_ID = "uk.co.elvotro.christmaslightsultimate";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 550;
  public static final String VERSION_NAME = "5.50";
}
