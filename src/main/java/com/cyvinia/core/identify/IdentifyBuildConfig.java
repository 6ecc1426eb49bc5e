/*
 * Release-build constants; as compile-time constants, javac inlines them into every class that
 * uses them.
 */
package com.cyvinia.core.identify;

public final class IdentifyBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyvinia.core.identify";
  public static final String BUILD_TYPE = "release";
}
