package com.garvivel.unium;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
