package com.selrelix.library.controller.activity.crop.lib;

/**
 * One image of an IImageList.
 */
public interface IImage {
}
