package com.valvirex.android;

/**
 * The build's constants: this build is the rflink flavor.
 */
public final class BuildConfig {

    public static final String FLAVOR = "rflink";

    private BuildConfig() {
    }
}
