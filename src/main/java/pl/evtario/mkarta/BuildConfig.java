package pl.evtario.mkarta;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "pl.evtario.mkarta.katowice";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "katowice";
  public static final int VERSION_CODE = 73;
  public static final String VERSION_NAME = "1.3.8";
}
