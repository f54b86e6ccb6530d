package com.parse;

/** Parse keeps its plugins in static state; the app initializes it again in every test. */
public class ParseTestState {
    public static void reset() {
        ParsePlugins.reset();
        ParseCorePlugins.getInstance().reset();
    }
}
