package com.quatenix.office.stub;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Brings up the stand-in servers of stubs/ on localhost, for the launcher and the tests. The cloud
 * server keeps its files and state under the folder named by the system property cloud.dir, or
 * else under a new temporary folder; both servers keep their ports there (ports.properties), and
 * take them again at the next start, or free ones where they are taken.
 */
public class StubServers {
    public static CloudServer cloud;
    public static ViewShareRelay relay;

    /** Nothing is started where cloud.url names the cloud server of another process (a second app instance). */
    public static void start() throws Exception {
        if (cloud == null && otherCloudUrl().isEmpty()) {
            String dir = System.getProperty("cloud.dir");
            File root = dir != null ? new File(dir) : Files.createTempDirectory("cloud").toFile();
            root.mkdirs();
            File portsFile = new File(root, "ports.properties");
            Properties ports = new Properties();
            if (portsFile.exists()) {
                try (Reader in = new FileReader(portsFile)) {
                    ports.load(in);
                }
            }
            cloud = new CloudServer(root);
            cloud.addUser("alice", "alice-pw", "Alice");
            cloud.addUser("bob", "bob-pw", "Bob");
            cloud.start(freePort(ports.getProperty("cloud", "0")));
            relay = new ViewShareRelay(cloud::shareOwner);
            relay.start(freePort(ports.getProperty("relay", "0")));
            ports.setProperty("cloud", String.valueOf(cloud.getPort()));
            ports.setProperty("relay", String.valueOf(relay.getPort()));
            try (Writer out = new FileWriter(portsFile)) {
                ports.store(out, "the stand-in servers' ports");
            }
            cloud.viewSharePort = String.valueOf(relay.getPort());
            cloud.viewShareNamespace = ViewShareRelay.NAMESPACE;
        }
    }

    /** The localhost port if it is free, or else (or where it is 0) a free one. */
    private static int freePort(String port) throws IOException {
        ServerSocket socket;
        try {
            socket = new ServerSocket(Integer.parseInt(port), 1, InetAddress.getLoopbackAddress());
        } catch (BindException e) {
            socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        }
        socket.close();
        return socket.getLocalPort();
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
