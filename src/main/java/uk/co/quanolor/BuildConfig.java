package uk.co.quanolor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uk.co.quanolor";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.2.8";
  public static final int VERSION_CODE = 230010208;
}
