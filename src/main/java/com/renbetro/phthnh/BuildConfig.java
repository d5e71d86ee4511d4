package com.renbetro.phthnh;

/**
 * The app's build constants, as the build would generate them; Feedback reads VERSION_NAME.
 */
public final class BuildConfig {
  public static final String VERSION_NAME = "1.0";
}
