package com.norlanex;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
