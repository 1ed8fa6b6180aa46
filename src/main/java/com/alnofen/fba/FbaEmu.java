/*
 * Static bridge to the native fbawrapper library. The static block loads the library and sets the
 * numeric codes for control, filter and mode when the class is first initialised, so the library
 * is present before any native method can run. Callers such as the GL surface drive the core
 * through these methods, passing paths and integer codes and getting integer results back.
 * listDatFiles is the only Java logic here: it lists the .dat files in a folder under
 * AppConfig.ipsDir and returns their paths in sorted order.
 */
package com.alnofen.fba;

import android.content.Context;
import android.graphics.Bitmap;

import com.alnofen.emu.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FbaEmu {
    /**
     * Codes set once in the static block below; FbaGLSurface passes controlDevice and controlPort
     * to setControl.
     */
    public static int controlDevice;
    public static int controlPort;
    public static int filterLinear;
    public static int filterNearest;
    public static int modeHigh;
    public static int modeOff;
    public static int modeOn;

    /**
     * Compares full paths with String.compareTo, so order is by UTF-16 code unit and upper case
     * sorts before lower case; an item that is not a String throws ClassCastException.
     */
    public static class FileNameComparator implements Comparator {
        @Override // java.util.Comparator
        public int compare(Object o1, Object o2) {
            String p1 = (String) o1;
            String p2 = (String) o2;
            return p1.compareTo(p2);
        }
    }

    public static native int addIpsPatch(String str);

    public static native int cheatEnable(int i, int i2);

    public static native int coreLoop(int i);

    public static native int deinit();

    public static native int drawBmp(Bitmap bitmap);

    public static native int drawGL();

    public static native int enableIpsPatch(int i);

    public static native int getCheatOptionCount(int i);

    public static native String getCheatOptionName(int i, int i2);

    public static native String getIpsPatchDesc(String str);

    public static native int getRomInfo(String str, int i);

    public static native String getRomText(String str, int i, int i2);

    public static native int getVideoHeight();

    public static native int getVideoWidth();

    public static native int init(int i);

    public static native int ipsInit(int i);

    public static native int loadRom(String str);

    public static native int loadState(String str);

    public static native int saveState(String str);

    public static native void setFilter(int i, int i2);

    public static native int setGLQuality(int i);

    public static native int soInit(int i, int i2, String str, String str2, String str3, Context context);

    public static native int unloadRom();

    public static native int setControl(int port, int type);

    public static native int setKeyState(int key, int state);

    public static native int setSoundEnable(int val);

    static {
        System.loadLibrary("fbawrapper");
        controlDevice = 1;
        controlPort = 1;
        filterLinear = 2;
        filterNearest = 3;
        modeHigh = 0;
        modeOff = 1;
        modeOn = 2;
    }

    public static ArrayList<String> listDatFiles(String pathName) {
        // pathName is appended as it is, with no separator added between it and ipsDir.
        String fullPath = AppConfig.ipsDir + pathName;
        File[] list = new File(fullPath).listFiles();
        ArrayList<String> ret = new ArrayList<>();
        // listFiles gives null when the path is not a directory or cannot be read, and an empty
        // list is returned then.
        if (list != null) {
            for (File f : list) {
                // The suffix check is case-sensitive, so a name ending in .DAT is skipped.
                if (f.isFile() && f.getPath().endsWith(".dat")) {
                    ret.add(f.getPath());
                }
            }
        }
        FileNameComparator fnc = new FileNameComparator();
        Collections.sort(ret, fnc);
        return ret;
    }
}
