package com.sankuai.xm.integration.imageloader.shape;

/**
 * A circle of a diameter (px) the image is cropped to.
 */
public class CircleShape extends ImageShape {
    private final int diameter;

    public CircleShape(int diameter) {
        this.diameter = diameter;
    }

    public int getDiameter() {
        return diameter;
    }
}
