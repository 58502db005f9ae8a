/*
 * Plain data holder for a capture or preview mode: a mode string (a preset name or CUSTOM), a
 * picture or video type, and a pixel size. Both constructors start as a custom picture mode, and
 * the no-argument one leaves the size at 0x0.
 */
package com.elsarix.extension.camera.controller;

import java.util.Locale;

public class CameraMode
{

    public static String PRESET_PHOTO       = "preset:photo";
    public static String PRESET_HIGH        = "preset:high";
    public static String PRESET_MEDIUM      = "preset:medium";
    public static String PRESET_LOW         = "preset:low";
    public static String PRESET_352x288     = "preset:352x288";
    public static String PRESET_640x480     = "preset:640x480";
    public static String PRESET_1280x720    = "preset:1280x720";
    public static String PRESET_1920x1080   = "preset:1920x1080";
    public static String PRESET_3840x2160   = "preset:3840x2160";

    public static String CUSTOM             = "custom";

    public static String TYPE_PICTURE       = "picture";
    public static String TYPE_VIDEO         = "video";



    public String mode;
    public String type;

    public int    width;
    public int    height;


    public CameraMode()
    {
        this.mode = CUSTOM;
        this.type = TYPE_PICTURE;
        this.width = 0;
        this.height = 0;
    }

    public CameraMode( int width, int height )
    {
        this.mode = CUSTOM;
        this.type = TYPE_PICTURE;
        this.width = width;
        this.height = height;
    }


    @Override
    public String toString()
    {
        // A fixed locale keeps digit formatting stable; a custom 640 by 480 mode prints as
        // "[custom,640x480]".
        return String.format( Locale.UK, "[%s,%dx%d]", mode, width, height );
    }

}
