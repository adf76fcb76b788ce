package com.prilanor.tapfrogs;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
