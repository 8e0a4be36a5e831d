package com.quatenix.office.stub;

import java.io.File;
import java.nio.file.Files;

/**
 * Brings up the stand-in servers of stubs/ on free localhost ports, for the launcher and the tests.
 * The cloud server keeps its files under the folder named by the system property cloud.dir, or
 * else under a new temporary folder.
 */
public class StubServers {
    public static CloudServer cloud;
    public static ViewShareRelay relay;

    /** Nothing is started where cloud.url names the cloud server of another process (a second app instance). */
    public static void start() throws Exception {
        if (cloud == null && otherCloudUrl().isEmpty()) {
            String dir = System.getProperty("cloud.dir");
            cloud = new CloudServer(dir != null ? new File(dir) : Files.createTempDirectory("cloud").toFile());
            cloud.addUser("alice", "alice-pw", "Alice");
            cloud.addUser("bob", "bob-pw", "Bob");
            cloud.start();
            relay = new ViewShareRelay(cloud::shareOwner);
            relay.start();
            cloud.viewSharePort = String.valueOf(relay.getPort());
            cloud.viewShareNamespace = ViewShareRelay.NAMESPACE;
        }
    }

    private static String otherCloudUrl() {
        return System.getProperty("cloud.url", "");
    }

    public static void stop() {
        if (cloud != null) {
            cloud.stop();
            cloud = null;
            relay.stop();
            relay = null;
        }
    }

    /** The cloud server's address, as the user enters it in the domain settings. */
    public static String cloudUrl() {
        return cloud != null ? cloud.getUrl() : otherCloudUrl();
    }
}
