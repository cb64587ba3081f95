/*
 * A plain wallpaper record with public fields, made Parcelable so it can be passed between Android
 * components. Only sixteen fields travel through the parcel, and they are written and read in the
 * same order. Every other field, such as previewUrl or likes, comes back as null, zero or false
 * after unparcelling.
 */
package com.evvatec.wolpepper.models;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public final class Wallpaper implements Parcelable {
    public String id;
    public String category;
    public String name;
    public String author;
    public String authorUrl;
    public String tags;
    public String description;
    public String license;
    public String localPath;
    public String color;
    public String sourceUrl;
    public String imageUrl;
    public boolean favorite;
    public String previewUrl;
    public String shareUrl;
    public String views;
    public String duration;
    public String fileType;
    public String resolution;
    public int fileSize;
    public int likes;
    public String ratio;
    public int downloads;
    public int width, height;
    public String rating;
    public String createdAt;
    public String thumbnailUrl;
    public String uploader;
    public String thumbnailPath;
    public boolean premium;

    public Wallpaper(){}

    /**
     * Reads must follow the exact order of writeToParcel, so a new parcelled field has to be
     * inserted at the same position in both.
     */
    private Wallpaper(Parcel in) {
        id = in.readString();
        name = in.readString();
        author = in.readString();
        authorUrl = in.readString();
        sourceUrl = in.readString();
        thumbnailUrl = in.readString();
        imageUrl = in.readString();
        category = in.readString();
        tags = in.readString();
        width = in.readInt();
        height = in.readInt();
        fileSize = in.readInt();
        color = in.readString();
        license = in.readString();
        description = in.readString();
        // favorite travels as one byte: 1 for true, 0 for false.
        favorite = in.readByte() != 0;
    }

    /**
     * The Android framework uses this CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<Wallpaper> CREATOR = new Creator<Wallpaper>() {
        @Override
        public Wallpaper createFromParcel(Parcel in) {
            return new Wallpaper(in);
        }

        @Override
        public Wallpaper[] newArray(int size) {
            return new Wallpaper[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(author);
        parcel.writeString(authorUrl);
        parcel.writeString(sourceUrl);
        parcel.writeString(thumbnailUrl);
        parcel.writeString(imageUrl);
        parcel.writeString(category);
        parcel.writeString(tags);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeInt(fileSize);
        parcel.writeString(color);
        parcel.writeString(license);
        parcel.writeString(description);
        parcel.writeByte((byte) (favorite ? 1 : 0));
    }

    /**
     * The arguments come in a different order from the field declarations: author is second and
     * sourceUrl is last. Every other field keeps its default value.
     */
    public Wallpaper(String id,
                     String author,
                     String imageUrl,
                     String category,
                     String thumbnailUrl,
                     String sourceUrl){
        this.id = id;
        this.author = author;
        this.imageUrl = imageUrl;
        this.category = category;
        this.thumbnailUrl = thumbnailUrl;
        this.sourceUrl = sourceUrl;
    }
}
