package com.zalvanor.games.traboulet;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
