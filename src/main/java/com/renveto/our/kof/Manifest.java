package com.renveto.our.kof;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.renveto.our.kof.permission.C2D_MESSAGE";
    }
}
