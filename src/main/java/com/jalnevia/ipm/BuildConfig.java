package com.jalnevia.ipm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
