/*
 * Holds one set of adjustable settings per Profile instance, each starting from the class
 * defaults, plus a code string. The availability flags are static, so they are shared by every
 * Profile rather than kept per instance.
 */
package welnomex;

public class Profile {

    // Start Of Definition Of
    // Constants Of Parameters
    public static final int DEF_WB = 40;
    public static final int DEF_VAL = 10;
    public static final int DEF_EXPOSURE = 0;
    /**
     * FOCUS_AUTO equals DEF_VAL (10), so a new profile's focus starts at FOCUS_AUTO; likewise
     * shutter_speed starts at SHUTTER_AUTO.
     */
    public static final int FOCUS_AUTO = 10;
    public static final int FOCUS_INFINITY = 11;
    public static final int SHUTTER_AUTO = 10;
    public static final int SHUTTER_EM = 11;
    // Start Of Default
    // Values
    int wb_profile = 0;
    int wb_yellow_blue = DEF_WB;
    int wb_cyan_red = DEF_WB;
    int saturation = DEF_VAL;
    int contrast = DEF_VAL;
    int brightness = DEF_VAL;
    int exposure = DEF_EXPOSURE;
    int focus = DEF_VAL;
    int shutter_speed = DEF_VAL;
    String code;
    // Start Of
    // Availability
    public static boolean is_wb_profile;
    public static boolean is_wb_yellow_blue;
    public static boolean is_wb_cyan_red;
    public static boolean is_saturation;
    public static boolean is_contrast;
    public static boolean is_brightness;
    public static boolean is_exposure;
    public static boolean is_focus;
    public static boolean is_shutter_speed;

    /**
     * Clears all nine flags, affecting every Profile at once.
     */
    public static void cancelAvailability() {
        is_wb_profile = false;
        is_wb_yellow_blue = false;
        is_wb_cyan_red = false;
        is_saturation = false;
        is_contrast = false;
        is_brightness = false;
        is_exposure = false;
        is_focus = false;
        is_shutter_speed = false;
    }

}
