package com.sankuai.xm.integration.imageloader.shape;

/**
 * The shape an image is drawn in; the plain shape keeps the image as it is.
 */
public class ImageShape {
}
