package com.evvatec.wolpepper.utils;

import android.os.Environment;

final public class StoragePaths {

    /**
     * Absolute directory paths under the external storage root, each ending in a slash so a file
     * name can be appended directly.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WolPeppers/";
    public static final String SOLID_COLOR_DIR = ROOT_DIR + "SolidColorPeppers/";
    public static final String RAW_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WolPeppers/RAW/";
}
