package com.quatenix.office.stub;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.listener.DataListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

/**
 * Stand-in for the maker's view-share server (the socket.io server that ViewShareServerController
 * talks to), which can't be had: a relay on localhost built on netty-socketio. Each share key is a
 * room; the relay keeps who is in it and who follows (sync), who is master, whether the show is
 * started and its page and animation step, relays page control, pointers, markers and erasing to
 * the others in the room, carries a request for master to the master and its reply back, and after
 * each change sends the room its whole state ("show info").
 */
public class ViewShareRelay {
    public static final String NAMESPACE = "/show";

    private static class Room {
        /** Each member's connection, and whether it follows the show (sync). */
        final Map<UUID, Boolean> members = new LinkedHashMap<>();
        /** The master's connection: the owner's first, until it hands over or leaves. */
        UUID master;
        boolean started;
        int page;
        int anistep;
        /** The client that asked to become master and waits for the master's reply. */
        UUID requester;
    }

    private final Map<String, Room> rooms = new HashMap<>();
    /** The owner's user id of a share key (the owner is master until it hands over), or null. */
    private final Function<String, String> owners;
    private SocketIOServer server;
    private SocketIONamespace show;

    /** owners: the owner's user id of a share key; where it gives null, anyone who joins may be master. */
    public ViewShareRelay(Function<String, String> owners) {
        this.owners = owners;
    }

    /** Starts on the given localhost port. */
    public void start(int port) throws IOException {
        Configuration config = new Configuration();
        config.setHostname("localhost");
        // Each client's packets are taken in the order sent. netty-socketio answers a post before it
        // reads the packets in it, so one worker thread keeps the next post from overtaking them,
        // and clients stay on polling, as packets sent while one moves to its web socket can be
        // lost. The client's pings end each long poll well before its HTTP client's 10 s timeout.
        config.setWorkerThreads(1);
        config.setTransports(Transport.POLLING);
        config.setPingInterval(1000);
        config.setPort(port);
        server = new SocketIOServer(config);
        show = server.addNamespace(NAMESPACE);
        show.addDisconnectListener(client -> leave(client, null));
        on("join show", this::join);
        on("leave show", (client, data, ack) -> leave(client, data));
        on("check master", (client, data, ack) -> ack.sendAckData(answer(data, "check",
                isMaster(room(data), client.getSessionId()) ? "MASTER" : "PARTICIPANT")));
        on("show sync", this::sync);
        on("show start", (client, data, ack) -> startFinish(client, data, true));
        on("show finish", (client, data, ack) -> startFinish(client, data, false));
        on("show control", this::control);
        on("show pointer", (client, data, ack) -> relayFromMaster("show pointer", client, data));
        on("erase marker", (client, data, ack) -> relayFromMaster("erase marker", client, data));
        on("request master", this::requestMaster);
        on("reply master", this::replyMaster);
        server.start();
    }

    public void stop() {
        server.stop();
    }

    public int getPort() {
        return server.getConfiguration().getPort();
    }

    private void on(String event, DataListener<Map<String, Object>> listener) {
        @SuppressWarnings("unchecked")
        Class<Map<String, Object>> type = (Class<Map<String, Object>>) (Class<?>) Map.class;
        show.addEventListener(event, type, (client, data, ack) -> {
            synchronized (this) {
                listener.onData(client, data, ack);
            }
        });
    }

    private Room room(Map<String, Object> data) {
        return rooms.computeIfAbsent(String.valueOf(data.get("sharekey")), key -> new Room());
    }

    private static int number(Map<String, Object> data, String key) {
        Object value = data.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    private static Map<String, Object> answer(Map<String, Object> data, String key, Object value) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("sharekey", data.get("sharekey"));
        answer.put(key, value);
        return answer;
    }

    private boolean isMaster(Room room, UUID session) {
        return session.equals(room.master);
    }

    private void join(SocketIOClient client, Map<String, Object> data, AckRequest ack) {
        String key = String.valueOf(data.get("sharekey"));
        Room room = room(data);
        String owner = owners != null ? owners.apply(key) : null;
        if (room.master == null && (owner == null || owner.equals(String.valueOf(data.get("clientid"))))) {
            room.master = client.getSessionId();
        }
        room.members.put(client.getSessionId(), false);
        client.joinRoom(key);
        ack.sendAckData(answer(data, "stat", true));
        sendInfo(key);
    }

    /**
     * A client leaves with "leave show", or by disconnecting (data null) from every room it was in.
     * After a master leaves, the owner (or, where the owner is not known, anyone) who joins next is
     * master; a room left empty is closed.
     */
    private synchronized void leave(SocketIOClient client, Map<String, Object> data) {
        for (Iterator<Map.Entry<String, Room>> rooms = this.rooms.entrySet().iterator(); rooms.hasNext(); ) {
            Map.Entry<String, Room> entry = rooms.next();
            String key = entry.getKey();
            Room room = entry.getValue();
            boolean wasMaster = isMaster(room, client.getSessionId());
            if ((data == null || key.equals(String.valueOf(data.get("sharekey"))))
                    && room.members.remove(client.getSessionId()) != null) {
                client.leaveRoom(key);
                if (client.getSessionId().equals(room.requester)) {
                    room.requester = null;
                }
                if (wasMaster) {
                    room.master = null;
                }
                if (room.members.isEmpty()) {
                    rooms.remove();
                } else {
                    sendInfo(key);
                }
            }
        }
    }

    private void sync(SocketIOClient client, Map<String, Object> data, AckRequest ack) {
        Room room = room(data);
        boolean member = room.members.containsKey(client.getSessionId());
        if (member) {
            room.members.put(client.getSessionId(), Boolean.TRUE.equals(data.get("sync")));
        }
        Map<String, Object> answer = answer(data, "stat", member);
        answer.put("page", room.page);
        answer.put("anistep", room.anistep);
        ack.sendAckData(answer);
        sendInfo(String.valueOf(data.get("sharekey")));
    }

    private void startFinish(SocketIOClient client, Map<String, Object> data, boolean start) {
        String key = String.valueOf(data.get("sharekey"));
        Room room = room(data);
        if (isMaster(room, client.getSessionId())) {
            room.started = start;
            show.getRoomOperations(key).sendEvent(start ? "show started" : "show finished", answer(data, "stat", true));
            sendInfo(key);
        }
    }

    private void control(SocketIOClient client, Map<String, Object> data, AckRequest ack) {
        Room room = room(data);
        if (isMaster(room, client.getSessionId())) {
            room.page = number(data, "page");
            room.anistep = number(data, "anistep");
            relayFromMaster("show control", client, data);
            sendInfo(String.valueOf(data.get("sharekey")));
        }
    }

    /** Pointers, markers, erasing and page control go from the master to the others in the room. */
    private void relayFromMaster(String event, SocketIOClient client, Map<String, Object> data) {
        if (isMaster(room(data), client.getSessionId())) {
            show.getRoomOperations(String.valueOf(data.get("sharekey"))).sendEvent(event, client, data);
        }
    }

    /** The request goes to the whole room: the master answers it, the others keep the asker's name. */
    private void requestMaster(SocketIOClient client, Map<String, Object> data, AckRequest ack) {
        Room room = room(data);
        boolean allowed = room.members.containsKey(client.getSessionId()) && !isMaster(room, client.getSessionId());
        Map<String, Object> answer = answer(data, "stat", allowed);
        answer.put("type", room.requester == null ? "OK" : "PENDING");
        ack.sendAckData(answer);
        if (allowed && room.requester == null) {
            room.requester = client.getSessionId();
            Map<String, Object> request = answer(data, "username", data.get("username"));
            show.getRoomOperations(String.valueOf(data.get("sharekey"))).sendEvent("request master", request);
        }
    }

    private void replyMaster(SocketIOClient client, Map<String, Object> data, AckRequest ack) {
        String key = String.valueOf(data.get("sharekey"));
        Room room = room(data);
        if (!isMaster(room, client.getSessionId()) || room.requester == null) {
            return;
        }
        boolean requesterIn = room.members.containsKey(room.requester);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("sharekey", key);
        if ("OK".equals(data.get("reqstat")) && requesterIn) {
            room.master = room.requester;
            room.requester = null;
            show.getRoomOperations(key).sendEvent("master changed", answer);
            sendInfo(key);
        } else {
            room.requester = null;
            show.getRoomOperations(key).sendEvent("reject master", answer);
        }
    }

    /** The room's whole state, to everyone in it. */
    private void sendInfo(String key) {
        Room room = rooms.get(key);
        int sync = 0;
        for (boolean follows : room.members.values()) {
            sync += follows ? 1 : 0;
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("sharekey", key);
        info.put("master", room.master != null);
        info.put("join", room.members.size());
        info.put("sync", sync);
        info.put("started", room.started);
        info.put("page", room.page);
        info.put("anistep", room.anistep);
        show.getRoomOperations(key).sendEvent("show info", info);
    }
}
