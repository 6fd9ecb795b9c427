package com.garbedor.expiredfoodcommon;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
