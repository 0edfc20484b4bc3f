/*
 * Holds one scan entry as a plain mutable value: the constructor stores IpAddr, HWAddr, Device and
 * the reachability flag as given, and each field has a matching getter and setter.
 */
package com.peltenor.freewificonnect.helper.hotspotutils;

public class ClientScanResult {
    private String IpAddr;
    private String HWAddr;
    private String Device;
    private boolean isReachable;

   /**
    * No checks are made, so null strings are stored and returned unchanged, and later setter calls
    * simply overwrite what the constructor stored.
    */
   public ClientScanResult(String ipAddr, String hWAddr, String device, boolean isReachable) {
        super();
        IpAddr = ipAddr;
        HWAddr = hWAddr;
        Device = device;
        this.isReachable = isReachable;
    }

    public String getIpAddr() {
        return IpAddr;
    }
    public void setIpAddr(String ipAddr) {
        IpAddr = ipAddr;
    }

    public String getHWAddr() {
        return HWAddr;
    }
    public void setHWAddr(String hWAddr) {
        HWAddr = hWAddr;
    }

    public String getDevice() {
        return Device;
    }
    public void setDevice(String device) {
        Device = device;
    }
    
    public boolean isReachable() {
        return isReachable;
    }  

    public void setReachable(boolean isReachable) {
        this.isReachable = isReachable;
    }
 
}
