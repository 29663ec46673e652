package com.p1001;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean(null);
}
