/*
 * Event carrying the SharedFile whose transfer stopped; the reference is set once in the
 * constructor and only read afterward.
 */
package com.peltenor.freewificonnect.events.filetransfer;

import com.peltenor.freewificonnect.model.filetransfer.SharedFile;

/**
 * The transfer of this file stopped.
 */
public class TransferCancelledEvent {
    private final SharedFile sharedFile;

    public TransferCancelledEvent(SharedFile sharedFile) {
        this.sharedFile = sharedFile;
    }

    public SharedFile getSharedFile() {
        return sharedFile;
    }
}
