package net.solnedor.stopwatchstudy;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
