package com.talrevik.lsltcsgl;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
