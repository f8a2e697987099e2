/*
 * Directory fragments that each begin with the platform file separator, so they can be appended to
 * a storage root path.
 */
package com.talnodex.library.crop;

import java.io.File;

public class ImgConfig {
    public static final String BASE_DIR = File.separator + "sskz";
    public static final String BASE_PERSON_IMAGE_DIR = File.separator + "nurse" + File.separator + "info";
}
