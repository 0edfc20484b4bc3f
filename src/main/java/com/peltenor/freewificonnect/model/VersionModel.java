package com.peltenor.freewificonnect.model;

/**
 * The latest version codes of the free and pro apps, as the server reports them.
 */
public class VersionModel {
    private int versionFree;
    private int versionPro;

    public int getVersionFree() {
        return versionFree;
    }

    public void setVersionFree(int versionFree) {
        this.versionFree = versionFree;
    }

    public int getVersionPro() {
        return versionPro;
    }

    public void setVersionPro(int versionPro) {
        this.versionPro = versionPro;
    }
}
