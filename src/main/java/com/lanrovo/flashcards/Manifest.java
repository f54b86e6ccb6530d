package com.lanrovo.flashcards;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name prefixed with this app's package.
         */
        public static final String C2D_MESSAGE = "com.lanrovo.flashcards.permission.C2D_MESSAGE";
    }
}
