package com.solrera.islamic.nikah.marriage.app.models;

import java.io.Serializable;

/**
 * One slot of a profile's photo album. imageExists tells a real photo from an empty slot.
 * isFocusable starts true, so a tap opens the slot; AlbumAdapter clears it while a long press
 * offers deletion and sets it again afterwards. Serializable because ImageSlider receives
 * a list of them in a Bundle.
 */
public class Album implements Serializable {

    private String image_path;
    private boolean imageExists;
    private boolean isFocusable = true;

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public boolean getImageExists() {
        return imageExists;
    }

    public void setImageExists(boolean imageExists) {
        this.imageExists = imageExists;
    }

    public boolean getIsFocusable() {
        return isFocusable;
    }

    public void setIsFocusable(boolean isFocusable) {
        this.isFocusable = isFocusable;
    }
}
