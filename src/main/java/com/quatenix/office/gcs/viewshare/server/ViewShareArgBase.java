package com.quatenix.office.gcs.viewshare.server;

/**
 * Base of most event payloads; each subclass inherits sharekey.
 */
abstract public class ViewShareArgBase {
    /**
     * Show instance id
     */
    public String sharekey;
}
