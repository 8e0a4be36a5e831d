package com.quatenix.office.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's cloud storage server (the server behind GcsServer and StorageApi),
 * which can't be had here: a plain HTTP server on localhost, built on the JDK's own
 * com.sun.net.httpserver. It answers /domain/info from its own settings.
 */
public class CloudServer {
    /** Host, port and namespace of the view-share relay that /domain/info hands out. */
    public String viewShareHost = "localhost";
    public String viewSharePort = "0";
    public String viewShareNamespace = "/viewshare";

    private final File root;
    private final Gson gson = new Gson();
    private HttpServer server;

    /** root: the folder under which the server keeps its users' folders and files. */
    public CloudServer(File root) {
        this.root = root;
    }

    /** Starts on a free localhost port. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/domain/info", this::domainInfo);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address the user enters in the domain settings. */
    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public File getRoot() {
        return root;
    }

    /** The domain asked for (the request's Host) is always ACTIVE here. */
    private void domainInfo(HttpExchange exchange) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("serverDomain", exchange.getRequestHeaders().getFirst("Host"));
        data.addProperty("status", "ACTIVE");
        data.addProperty("docviewServer", viewShareHost);
        data.addProperty("docviewSocketServer", viewShareHost);
        data.addProperty("docviewSocketServerNamespace", viewShareNamespace);
        data.addProperty("docviewSocketServerPort", viewSharePort);
        sendJson(exchange, answer(data));
    }

    private JsonObject answer(Object data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("errorCode", "0");
        answer.add("data", gson.toJsonTree(data));
        return answer;
    }

    private void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
