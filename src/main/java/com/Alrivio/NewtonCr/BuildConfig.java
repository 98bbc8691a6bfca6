package com.Alrivio.NewtonCr;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
