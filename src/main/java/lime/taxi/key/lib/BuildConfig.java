package lime.taxi.key.lib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "lime.taxi.key.id117";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "id117";
  public static final int VERSION_CODE = 697;
  public static final String VERSION_NAME = "3.9.463.1198(697)";
}
