/*
 * String constants for event names, to be shared across the program instead of repeating literals.
 * Each value equals its field name except Sign_Up, whose value is "SignUp", so any code that
 * matches events by string must use "SignUp".
 */
package utils;

/**
 * A final class holding only static constants; nothing here has state or behaviour.
 */
public final class FirebaseEvents {

    public static final String Catch_Nana = "Catch_Nana";
    public static final String Catch_Nana_Sparky = "Catch_Nana_Sparky";
    public static final String Catch_Nana_Rubis = "Catch_Nana_Rubis";
    public static final String Catch_Nana_Stuck = "Catch_Nana_Stuck";

    public static final String Catch_Nana_Regular_Crazy = "Catch_Nana_Regular_Crazy";
    public static final String Catch_Nana_Coupon = "Catch_Nana_Coupon";

    public static final String Catch_Nana_Magnet = "Catch_Nana_Magnet";

    public static final String Catch_Nana_Treasure_Chest = "Catch_Nana_Treasure_Chest";
    public static final String Catch_Nana_Battery = "Catch_Nana_Battery";
    public static final String Catch_Nana_Electrical = "Catch_Nana_Electrical";
    public static final String Catch_Nana_Data_Crazy = "Catch_Nana_Data_Crazy";


    public static final String Catch_Nana_Thief = "Catch_Nana_Thief";
    public static final String Catch_Nana_Nasty = "Catch_Nana_Nasty";
    public static final String Catch_Nana_Shield = "Catch_Nana_Shield";

    public static final String Catch_Nana_Tutorial = "Catch_Nana_Tutorial";

    public static final String Magnet_Nana_Using = "Magnet_Nana_Using";

    public static final String Catch_Nana_Tip = "Catch_Nana_Tip";

    public static final String View_Map_Page = "View_Map_Page";

    /**
     * The numeric suffix is part of the event string itself, so each package size is reported as a
     * separate event name.
     */
    public static final String Buying_Shields_Package_3 = "Buying_Shields_Package_3";
    public static final String Buying_Shields_Package_7 = "Buying_Shields_Package_7";
    public static final String Buying_Shields_Package_12 = "Buying_Shields_Package_12";

    public static final String Using_Thief = "Using_Thief";

    public static final String RubiesReward_NanaCatcher = "RubiesReward_NanaCatcher";

    public static final String Redeem_Coupon = "Redeem_Coupon";

    public static final String Send_Nana_As_a_Gift = "Send_Nana_As_a_Gift";


    public static final String Selfie_Photo = "Selfie_Photo";

    public static final String Facebook_Login = "Facebook_Login";

    /**
     * The value deliberately differs from the field name; keep it unchanged so that events already
     * recorded under "SignUp" continue to match.
     */
    public static final String Sign_Up = "SignUp";

    public static final String SignIn = "SignIn";
}
