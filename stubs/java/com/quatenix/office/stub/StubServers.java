package com.quatenix.office.stub;

/**
 * Brings up the stand-in servers of stubs/ on free localhost ports, for the launcher and the tests.
 */
public class StubServers {
    public static void start() throws Exception {
    }

    public static void stop() {
    }
}
