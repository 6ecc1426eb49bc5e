package com.cyvinia.scan.manager;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
