package ch.obrolin.phonetinfo;

/*
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ch.obrolin.phonetinfo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "paidVersionMinApi21";
  public static final String FLAVOR_api = "minApi21";
  public static final String FLAVOR_version = "paidVersion";
  public static final int VERSION_CODE = 22110119;
  public static final String VERSION_NAME = "1.0.82 Pro (minApi21)";
  // Fields from the variant
  public static final boolean PAID_VERSION = true;
}
