package hu.bririlio.hir24;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "hu.bririlio.hir24";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hir24";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "2.7.1";
}
