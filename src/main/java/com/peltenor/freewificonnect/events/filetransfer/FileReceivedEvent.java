/*
 * Event carrying the SharedFile that began arriving from the peer; the reference is set once in
 * the constructor and only read afterward.
 */
package com.peltenor.freewificonnect.events.filetransfer;

import com.peltenor.freewificonnect.model.filetransfer.SharedFile;

/**
 * A file started arriving from the peer.
 */
public class FileReceivedEvent {
    private final SharedFile sharedFile;

    public FileReceivedEvent(SharedFile sharedFile) {
        this.sharedFile = sharedFile;
    }

    public SharedFile getSharedFile() {
        return sharedFile;
    }
}
