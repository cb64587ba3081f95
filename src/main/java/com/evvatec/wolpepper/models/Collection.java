package com.evvatec.wolpepper.models;

/**
 * One photo collection as the collection screen shows it. downloadUrl is set for curated ones only.
 */
public final class Collection {
    public String id;
    public String title;
    public String publishedAt;
    public String description;
    public String name;
    public String profileImage;
    public String username;
    public int totalPhotos;
    public String coverPhoto;
    public boolean curated;
    public String downloadUrl;
}
