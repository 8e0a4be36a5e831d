/*
 * Keeps this client's side of a shared slide show in step with a Socket.IO server. connect creates
 * the socket and binds one handler per ViewShareEvent value. Every incoming event or ack reply
 * goes through handleServerEvent, which parses the first payload with Gson, drops it when its
 * sharekey belongs to another session, updates the cached status, pointer and markers, and then
 * notifies the listener. Outgoing requests carry sharekey and clientid and are sent only after
 * joinShow has stored both. setListener must come first, because events that arrive with no
 * listener are discarded without touching the cache.
 */
package com.quatenix.office.gcs.viewshare.server;

import android.app.Activity;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quatenix.office.Logger;
import com.quatenix.office.gcs.server.GcsServer;
import com.quatenix.office.gcs.server.PointJsonAdapter;
import com.quatenix.office.gcs.server.UserInfoResponse;
import com.quatenix.office.utils.Util;

import io.socket.client.Ack;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewShareServerController {
    private GcsServer server;
    private boolean selfMaster;
    private boolean selfSync;
    private Socket socket;
    private ViewShareEventListener listener;
    /**
     * Registers PointJsonAdapter so that Point-typed fields in the argument classes are read
     * through it.
     */
    private Gson gson = new GsonBuilder()
            .registerTypeAdapter(Point.class, new PointJsonAdapter())
            .create();

    /**
     * SHOW_INFO replaces this object as a whole, while SHOW_CONTROL, SHOW_STARTED, SHOW_FINISHED
     * and SHOW_SYNC_RESPONSE edit its fields in place.
     */
    private ShowInfoArg status = new ShowInfoArg();
    /**
     * Markers keyed by page number, each list kept in arrival order; this class only adds entries.
     */
    private SparseArray<List<ServerMarker>> markers = new SparseArray<>();
    private ServerPointer pointer = new ServerPointer();
    /**
     * Records the last handled event other than STATUS_UPDATE, starting at ERROR.
     */
    private ViewShareEvent prevEvent = ViewShareEvent.ERROR;
    /**
     * Tracks the local start/finish state, separately from status.started, which follows the
     * server.
     */
    private boolean localShowStarted = false;

    private static final String SHAREKEY = "sharekey";
    private static final String CLIENTID = "clientid";
    private static final String STATUSID = "statusid";

    private static final String SYNC = "sync";
    private static final String SERVER_NS = "/show";

    private String shareKey;
    private String clientId;

    public ViewShareServerController(GcsServer gcsServer) {
        server = gcsServer;
    }

    /**
     * Wraps the caller's listener so that each callback is posted through runOnUiThread and
     * reaches the caller on the activity's UI thread rather than on the socket's thread.
     */
    public void setListener(@NonNull final ViewShareEventListener listener, @NonNull Activity activity) {
        ViewShareEventListener _listener = new ViewShareEventListener() {
            @Override
            public void onReceiveEvent(@NonNull final ViewShareEvent event, @Nullable final Object args) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        listener.onReceiveEvent(event, args);
                    }
                };
                activity.runOnUiThread(r);
            }
        };
        this.listener = _listener;
    }

    /**
     * The socket and its handlers are created only on the first call; later calls reuse them and
     * only reconnect, so handlers are never bound twice.
     */
    public void connect(String viewShareUrl, String ServerNamespace) {
        if(socket == null) {
            try {
                Manager mgr = new Manager(new URI(viewShareUrl));
                socket = mgr.socket(ServerNamespace);
                registerServerListener();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        socket.connect();
    }

    private void registerServerListener() {
        ViewShareEvent[] events = ViewShareEvent.values();
        for(ViewShareEvent event : events) {
            registerServerListener(event);
        }
    }

    /**
     * Every registration routes to handleServerEvent with the same enum constant it was bound for.
     */
    private void registerServerListener(final ViewShareEvent event) {
        final String name = event.getEventName();

        Logger.d("register event : [%s]", name);
        Emitter.Listener socketListener = new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                handleServerEvent(event, objects);
            }
        };

        socket.on(name, socketListener);
    }

    /**
     * Only objects[0] is read: a JSONObject is turned to text and then parsed, a String is parsed
     * directly, and any other payload type leaves arg null.
     */
    private void handleServerEvent(ViewShareEvent event, Object... objects) {
        Logger.d("server event <%s> <%s>", event, objects == null ? "null" : Arrays.toString(objects));

        if(listener != null) {
            Object arg = null;
            if (event.hasArg()) {
                Class cls = event.getArgType();
                if (objects != null && objects.length > 0) {
                    if(objects[0] instanceof JSONObject) {
                        String tmp = ((JSONObject)objects[0]).toString();
                        arg = gson.fromJson(tmp, cls);
                    } else if(objects[0] instanceof String) {
                        arg = gson.fromJson((String)objects[0], cls);
                    }
                }
            }

            // Ignore events that belong to another share session
            if(arg instanceof ViewShareArgBase) {
                String eventShareKey = ((ViewShareArgBase) arg).sharekey;
                // Before joinShow the share key is null, so every event passes. After joining "A",
                // an event carrying "B" or no key returns here without updating the cache,
                // notifying the listener or changing prevEvent.
                if(this.shareKey != null && !this.shareKey.equals(eventShareKey)) {
                    return;
                }
            }

            if (event.hasArg() && arg == null) {
                // Nothing was parsed: the cached state stays as it was and no status reply is sent.
            } else if (event == ViewShareEvent.STATUS_UPDATE) {
                // Answers the server on the STATUS event, echoing the received statusid together
                // with this client's current sync flag.
                sendStatus((StatusUpdateArg) arg);
            } else if(event == ViewShareEvent.SHOW_INFO) {
                // After this, getStatus hands out the new object, and an earlier reference no
                // longer tracks changes.
                setStatus((ShowInfoArg) arg);
            } else if(event == ViewShareEvent.SHOW_POINTER) {
                setPointerMarker((ShowPointerArg) arg);
            } else if(event == ViewShareEvent.SHOW_CONTROL) {
                ShowControlArg curr = ((ShowControlArg)arg);
                // Only page and anistep change; the other status fields keep their values.
                this.status.page = curr.page;
                this.status.anistep = curr.anistep;
            } else if(event == ViewShareEvent.SHOW_STARTED) {
                ShowStartedFinishedArg value = (ShowStartedFinishedArg)arg;
                // A false stat leaves started unchanged, as it does for SHOW_FINISHED.
                if(value.stat) {
                    status.started = true;
                }
            } else if(event == ViewShareEvent.SHOW_FINISHED) {
                ShowStartedFinishedArg value = (ShowStartedFinishedArg)arg;
                if(value.stat) {
                    status.started = false;
                }
            } else if(event == ViewShareEvent.SHOW_SYNC_RESPONSE) {
                ShowSyncResponse value = (ShowSyncResponse)arg;
                if(value.stat) {
                    this.status.page = value.page;
                    this.status.anistep = value.anistep;
                }
            }

            // Events without an argument type reach the listener with a null arg.
            if(listener != null) {
                listener.onReceiveEvent(event, arg);
            }

            // Status pings are excluded so that they don't overwrite the last meaningful event.
            if(event != ViewShareEvent.STATUS_UPDATE) {
                prevEvent = event;
            }
        }
    }

    /**
     * When not joined, createBasicJSONObject yields null and setData passes that null along, so
     * nothing is emitted.
     */
    private void sendStatus(StatusUpdateArg arg) {
        int statusId = arg.statusid;
        JSONObject res = createBasicJSONObject();
        res = setData(STATUSID, statusId, res);
        res = setData(SYNC, selfSync, res);

        if(res != null) {
            socket.emit(ViewShareEvent.STATUS.getEventName(), res);
        }
    }

    /**
     * Returns null when the share key or client id is missing or put fails; every caller treats
     * null as "send nothing".
     */
    private JSONObject createBasicJSONObject() {
        try {
            if(isValid()) {
                JSONObject object = new JSONObject();
                object.put(SHAREKEY, this.shareKey);
                object.put(CLIENTID, getClientId());
                return object;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null-propagating helper: a null out stays null, and a null value leaves out unchanged with
     * the key omitted. A put failure turns the result to null, so later setData calls and the emit
     * are skipped.
     */
    private JSONObject setData(String key, Object value, JSONObject out) {
        if(out != null && value != null) {
            try {
                out.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
                out = null;
            }
        }
        return out;
    }

    /**
     * Storing both ids first is what makes isValid true. The clientid actually sent may be the
     * cached user id from getClientId instead of the argument. The ack goes through the same parse
     * and share-key filter as JOIN_SHOW_RESPONSE.
     */
    public void joinShow(String clientId, String shareKey) {
        this.clientId = clientId;
        this.shareKey = shareKey;
        JSONObject args = createBasicJSONObject();

        if(args != null) {
            final String eventName = ViewShareEvent.JOIN_SHOW.getEventName();
            socket.emit(eventName, args, new Ack() {
                @Override
                public void call(Object... objects) {
                    handleServerEvent(ViewShareEvent.JOIN_SHOW_RESPONSE, objects);
                }
            });
        }
    }

    public void leaveShow() {
        JSONObject args = createBasicJSONObject();
        args = setData(SYNC, selfSync, args);

        if(args != null) {
            final String eventName = ViewShareEvent.LEAVE_SHOW.getEventName();
            socket.emit(eventName, args);
        }
    }

    /**
     * The local flag changes even when nothing can be sent because the client has not joined.
     */
    public void syncShow(boolean sync) {
        selfSync = sync;

        JSONObject args = createBasicJSONObject();
        args = setData(SYNC, selfSync, args);

        if(args != null) {
            final String eventName = ViewShareEvent.SHOW_SYNC.getEventName();
            socket.emit(eventName, args, new Ack() {
                @Override
                public void call(Object... objects) {
                    Logger.d("show sync [%s]", objects == null ? "NULL" : Arrays.toString(objects));
                    // If the reply's stat is true, its page and anistep are copied into the cached
                    // status.
                    handleServerEvent(ViewShareEvent.SHOW_SYNC_RESPONSE, objects);
                }
            });
        }
    }

    /**
     * Only a joined client that is not master may ask; a null userName leaves the "username" key
     * out.
     */
    public void requestMaster(String userName) {
        if(!isValid() || isMaster()) {
            return;
        }
        JSONObject args = createBasicJSONObject();
        args = setData("username",userName, args);

        if(args != null) {
            final String eventName = ViewShareEvent.REQUEST_MASTER.getEventName();
            socket.emit(eventName, args, new Ack() {
                @Override
                public void call(Object... objects) {
                    handleServerEvent(ViewShareEvent.REQUEST_MASTER_RESPONSE, objects);
                }
            });
        }
    }

    public void checkMaster() {
        if(!isValid()) {
            return;
        }
        JSONObject args = createBasicJSONObject();

        if(args != null) {
            final String eventName = ViewShareEvent.CHECK_MASTER.getEventName();
            socket.emit(eventName, args, new Ack() {
                @Override
                public void call(Object... objects) {
                    handleServerEvent(ViewShareEvent.CHECK_MASTER_RESPONSE, objects);
                }
            });
        }
    }

    /**
     * Only the master answers, sending "OK" or "REJECT" under reqstat on the literal event name
     * "reply master".
     */
    public void replyMaster(boolean ok) {
        if(!isValid() || !isMaster()) {
            return;
        }

        String s = ok ? "OK" : "REJECT";

        JSONObject args = createBasicJSONObject();
        args = setData("reqstat", s, args);

        if(args != null) {
            final String eventName = "reply master";
            socket.emit(eventName, args);
        }
    }

    /**
     * Relies on connect having created the socket.
     */
    public void disconnect() {
        this.socket.disconnect();
    }

    /**
     * Returns the live cached object, which later SHOW_CONTROL, start, finish or sync events
     * change and SHOW_INFO replaces.
     */
    public synchronized ShowInfoArg getStatus() {
        return status;
    }

    private synchronized void setStatus(ShowInfoArg info) {
        // The whole object is replaced.
        status = info;
    }

    /**
     * An unparsable color drops the event. A "pointer" takes only the first point, a "marker"
     * stores a shallow clone of the points array appended to its page's list, and any other type
     * is ignored.
     */
    private synchronized void setPointerMarker(ShowPointerArg info) {
        Util.ColorParseResult colorTmp = Util.parseColor(info.color);
        if(colorTmp.success) {
            int color = colorTmp.color;
            if (info.type.equals("pointer")) {
                this.pointer.color = color;
                this.pointer.point.set(info.points[0].x, info.points[0].y);
            } else if (info.type.equals("marker")) {
                ServerMarker marker = new ServerMarker();
                marker.color = color;
                marker.page = info.page;
                marker.points = info.points.clone();
                List<ServerMarker> pageMarkers = this.markers.get(marker.page);
                if (pageMarkers == null) {
                    pageMarkers = new ArrayList<>();
                    this.markers.put(marker.page, pageMarkers);
                }
                pageMarkers.add(marker);
            }
        }
    }

    /**
     * Builds a new ServerPointer from the current one while holding the same lock as
     * setPointerMarker.
     */
    public synchronized ServerPointer getPointer() {
        ServerPointer copy = new ServerPointer(this.pointer);
        return copy;
    }

    public void setMaster(boolean master) {
        selfMaster = master;
    }

    public boolean isMaster() {
        return selfMaster;
    }

    public boolean isSync() {
        return selfSync;
    }

    /**
     * Returns false when no status object is held.
     */
    public boolean isStarted() {
        return status != null && status.started;
    }

    /**
     * The local flag is set before the master check, so a non-master records the start but emits
     * nothing. The payload is built inline rather than through createBasicJSONObject.
     */
    public void startShow() {
        this.localShowStarted = true;
        if(isMaster() && isValid()) {
            try {
                JSONObject arg = new JSONObject();
                arg.put(SHAREKEY, this.shareKey);
                arg.put(CLIENTID, getClientId());
                socket.emit(ViewShareEvent.SHOW_START.getEventName(), arg);
            } catch (JSONException ignored) {}
        }
    }

    public boolean isValid() {
        return this.shareKey != null && this.clientId != null;
    }

    /**
     * Prefers the user id cached by GcsServer and overwrites clientId with it; otherwise falls
     * back to the id given to joinShow.
     */
    private String getClientId() {
        if(server != null) {
            UserInfoResponse.UserInfo info = server.getCachedUserInfo();
            if(info != null) {
                String id = info.getUserId();
                if (id != null) {
                    clientId = id;
                }
            }
        }

        return clientId;
    }

    public boolean isLocalShowStarted() {
        return localShowStarted;
    }

    public void setLocalShowStarted(boolean started) {
        this.localShowStarted = started;
    }

    public void finishShow() {
        this.localShowStarted = false;
        if(isMaster() && isValid()) {
            try {
                JSONObject arg = new JSONObject();
                arg.put(SHAREKEY, this.shareKey);
                arg.put(CLIENTID, getClientId());
                socket.emit(ViewShareEvent.SHOW_FINISH.getEventName(), arg);
            } catch (JSONException ignored) {}
        }
    }

    /**
     * Writes sharekey and clientid into the caller's object, then sends only type, action, page
     * and anistep alongside them.
     */
    public void controlShow(ShowControlArg arg) {
        if(isValid() && isMaster()) {
            arg.sharekey = this.shareKey;
            arg.clientid = getClientId();
            JSONObject serverArg = null;
            try {
                serverArg = new JSONObject();
                serverArg.put(SHAREKEY, this.shareKey);
                serverArg.put(CLIENTID, getClientId());
                serverArg.put("type", arg.type);
                serverArg.put("action", arg.action);
                serverArg.put("page", arg.page);
                serverArg.put("anistep", arg.anistep);
                socket.emit(ViewShareEvent.SHOW_CONTROL.getEventName(), serverArg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Points are sent as an array of [x, y] pairs; for example (120, 45) becomes [120,45], and an
     * empty docPoints sends []. The type text matches the two types setPointerMarker handles when
     * events come back.
     */
    public void showPointerMarker(boolean marker, String color, Point[] docPoints, int page, int anistep) {
        if(isValid() && isMaster()) {
            JSONObject args = createBasicJSONObject();
            String typeText = (marker) ? "marker" : "pointer";
            args = setData("type", typeText, args);
            args = setData("color", color, args);
            args = setData("page", page, args);
            args = setData("anistep", anistep, args);
            JSONArray points = new JSONArray();
            for(Point docPoint : docPoints) {
                JSONArray jsonPoint = new JSONArray();
                jsonPoint.put(Math.round(docPoint.x));
                jsonPoint.put(Math.round(docPoint.y));
                points.put(jsonPoint);
            }
            args = setData("points", points, args);


            if(args != null) {
                socket.emit(ViewShareEvent.SHOW_POINTER.getEventName(), args);
            }
        }
    }

    /**
     * Only the request is sent; the local markers cache is not cleared here.
     */
    public void eraseMarker(int page, int anistep) {
        if(isMaster() && isValid()) {
            JSONObject args = createBasicJSONObject();
            args = setData("page", page, args);
            args = setData("anistep", anistep, args);
            if(args != null) {
                socket.emit(ViewShareEvent.ERASE_MARKER.getEventName(), args);
            }
        }
    }
}
