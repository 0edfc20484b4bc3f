/*
 * Mutable bean for one transfer item: the file's name, extension, path and size, its kind, its
 * progress stage and a percentage. Every field stays null or zero until its setter runs, and no
 * setter checks or links its value to another field, so status and percent move only as callers
 * set them.
 */
package com.peltenor.freewificonnect.model.filetransfer;

/**
 * A file sent to or received from the peer, with its transfer state. Equality is identity: lists
 * and queues remove the very instance they hold.
 */
public class SharedFile {

    public enum FileType {
        DOC_FILE, IMAGE
    }

    public enum FileStatus {
        /**
         * SENDING and RECEIVING are the two in-progress stages, one per direction; COMPLETED
         * follows either.
         */
        WAITING, SENDING, RECEIVING, COMPLETED
    }

    private String fileName;
    private String fileExtension;
    private String filePath;
    private long fileSize;
    private FileType fileType;
    private FileStatus fileStatus;
    /**
     * Stored as given; the setter does not hold it to 0 to 100, so callers keep it within that
     * range.
     */
    private int transferPercent;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public FileStatus getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(FileStatus fileStatus) {
        this.fileStatus = fileStatus;
    }

    public int getTransferPercent() {
        return transferPercent;
    }

    public void setTransferPercent(int transferPercent) {
        this.transferPercent = transferPercent;
    }
}
