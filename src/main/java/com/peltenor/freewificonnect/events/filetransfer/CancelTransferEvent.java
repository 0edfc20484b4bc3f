package com.peltenor.freewificonnect.events.filetransfer;

import com.peltenor.freewificonnect.model.filetransfer.SharedFile;

/**
 * The user cancelled the transfer of this file.
 */
public class CancelTransferEvent {
    private final SharedFile sharedFile;

    public CancelTransferEvent(SharedFile sharedFile) {
        this.sharedFile = sharedFile;
    }

    public SharedFile getSharedFile() {
        return sharedFile;
    }
}
