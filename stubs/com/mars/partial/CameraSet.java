/*
 * Plain stand-in for the camera library's start-up. The real one starts the native P2P stack
 * (a device, not rebuilt here); this one only lets the app's start run through.
 */
package com.mars.partial;

public class CameraSet {
    public static void Initial(int mode, int maxCameras, int timeout) {
    }
}
