/*
 * Show status payload for SHOW_INFO events: master flag, participant count, sync, started flag,
 * page and anistep. It adds a copy constructor and a readable toString.
 */
package com.quatenix.office.gcs.viewshare.server;

public class ShowInfoArg extends ViewShareArgBase {
    public boolean master;
    /**
     * Participants count
     */
    public int join;
    public int sync;
    public boolean started;
    public int page = -1;
    public int anistep = -1;

    public ShowInfoArg() {
    }

    /**
     * Copies every field, including the inherited sharekey. All of them are primitives or a
     * String, so the copy shares no mutable state with other.
     */
    public ShowInfoArg(ShowInfoArg other) {
        sharekey = other.sharekey;
        master = other.master;
        join = other.join;
        sync = other.sync;
        started = other.started;
        page = other.page;
        anistep = other.anistep;
    }

    @Override
    public String toString() {
        // Prints sharekey in quotes and the other fields bare, for example sharekey='k',
        // master=false, join=3. A null sharekey prints as 'null'.
        return "ShowInfoArg{" +
                "sharekey='" + sharekey + '\'' +
                ", master=" + master +
                ", join=" + join +
                ", sync=" + sync +
                ", started=" + started +
                ", page=" + page +
                ", anistep=" + anistep +
                '}';
    }
}
