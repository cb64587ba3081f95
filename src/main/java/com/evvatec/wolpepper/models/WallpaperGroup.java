/*
 * A named, expandable list of wallpapers; the list starts null until assigned.
 */
package com.evvatec.wolpepper.models;

import java.util.ArrayList;

public final class WallpaperGroup {
    public String name;
    public boolean expanded;
    public ArrayList<Wallpaper> wallpapers;
}
