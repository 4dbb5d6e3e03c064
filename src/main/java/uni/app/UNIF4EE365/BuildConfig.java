package uni.app.UNIF4EE365;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uni.app.UNIF4EE365";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2012;
  public static final String VERSION_NAME = "2.1.2";
  public static final String OAK = "0619740e3d2142ff2f7941a5046c41c7b";
  public static final String UTSVersion = "46344545333635";
}
