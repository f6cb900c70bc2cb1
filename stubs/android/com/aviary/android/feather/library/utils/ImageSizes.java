// Stand-in for the image editor SDK's size holder (com.aviary.android.feather.library.utils.ImageSizes),
// which cannot be had. The app only creates one to pass to DecodeUtils.decode and reads nothing
// from it.
package com.aviary.android.feather.library.utils;

public class ImageSizes {
}
