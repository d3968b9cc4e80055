package com.ixvizo.pfys;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
