/*
 * Holds one category's title and image URL, as read from the bundled category JSON.
 */
package com.evvatec.wolpepper.models;

public final class CategoryItem {
    public String imageUrl;
    public String title;

    public CategoryItem(){}

    public CategoryItem(String title, String imageUrl){
        this.title = title;
        this.imageUrl = imageUrl;
    }
}
