package com.cyvinia.core.decode;

public final class BuildConfig {
  /** When true, a decoded code the licence does not cover is shown masked instead of dropped. */
  public static final boolean DETECT_MODE = false;
}
