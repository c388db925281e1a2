/*
 * One feature row of the premium screen, holding a drawable resource id and a string resource id,
 * both fixed at construction.
 */
package com.dortetro.apps.habbittracker.models;

public class PremiumGuide {
    private final int image;
    private final int title;

    public PremiumGuide(int image, int title) {
        this.image = image;
        this.title = title;
    }

    public int getImage() {
        return image;
    }

    /** A string resource id. */
    public int getTitle() {
        return title;
    }
}
