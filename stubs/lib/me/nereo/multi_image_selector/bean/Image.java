// Stand-in for multi-image-selector's Image bean (me.nereo.multi_image_selector): one picked image by its path.
package me.nereo.multi_image_selector.bean;

public class Image {
    public String path;
}
