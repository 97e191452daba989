/*
 * Stand-in for com.github.paolorotolo.appintro.model.SliderPage (AppIntro 4.2, which is not
 * served): the title, description, image and background colour of one slide.
 */
package com.github.paolorotolo.appintro.model;

/**
 * Holds no title or description colours or typefaces, unlike AppIntro's SliderPage.
 */
public class SliderPage {
    private CharSequence title;
    private CharSequence description;
    private int imageDrawable;
    private int bgColor;

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getDescription() {
        return description;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    public int getImageDrawable() {
        return imageDrawable;
    }

    public void setImageDrawable(int imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }
}
