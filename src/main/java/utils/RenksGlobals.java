/*
 * Rank lookup tables. ranksArr holds point thresholds, and getRankIndex turns a numeric string
 * into an index from 0 to 10. That same index selects the rank icon, the two profile border images
 * and the colour from the parallel arrays, so all five arrays must keep 11 entries in the same
 * order.
 */
package utils;

import android.graphics.Color;

import com.selrelix.nanasapp.R;

public final class RenksGlobals {


    /**
     * Upper bounds per rank. getRankIndex compares against the first ten entries only; anything
     * above 3000 maps to index 10.
     */
    public static final  int [] ranksArr = {50,100,200,400,600,800,1000,1500,2250,3000,3000};

    /**
     * Indexed by getRankIndex, in the same order as ranksBorderImageMainArr, ranksBorderImageArr
     * and colorsArr.
     */
    public static final  int [] ranksImageArr = {R.drawable.nana_holder_icon
                                ,R.drawable.nana_keeper_icon
                                ,R.drawable.nana_grabber_icon
                                ,R.drawable.nana_taker_icon
                                ,R.drawable.nana_catcher_icon
                                ,R.drawable.nana_master_icon
                                ,R.drawable.nana_king_icon
                                ,R.drawable.nana_super_icon
                                ,R.drawable.nana_vanisher_icon
                                ,R.drawable.nana_ruler_icon
                                ,R.drawable.nana_god_icon};

    public static final  int [] ranksBorderImageMainArr = {R.drawable.home_profile_image_new_box_holder
                                ,R.drawable.home_profile_image_new_box_keeper
                                ,R.drawable.home_profile_image_new_box_grabber
                                ,R.drawable.home_profile_image_new_box_taker
                                ,R.drawable.home_profile_image_new_box_catcher
                                ,R.drawable.home_profile_image_new_box_master
                                ,R.drawable.home_profile_image_new_box_king
                                ,R.drawable.home_profile_image_new_box_super
                                ,R.drawable.home_profile_image_new_box_vanisher
                                ,R.drawable.home_profile_image_new_box_ruler
                                ,R.drawable.home_profile_image_new_box_god};

    public static final  int [] ranksBorderImageArr = {R.drawable.profile_image_new_box_holder
        ,R.drawable.profile_image_new_box_keeper
        ,R.drawable.profile_image_new_box_grabber
        ,R.drawable.profile_image_new_box_taker
        ,R.drawable.profile_image_new_box_catcher
        ,R.drawable.profile_image_new_box_master
        ,R.drawable.profile_image_new_box_king
        ,R.drawable.profile_image_new_box_super
        ,R.drawable.profile_image_new_box_vanisher
        ,R.drawable.profile_image_new_box_ruler
        ,R.drawable.profile_image_new_box_god};

    /**
     * Parsed once at class load; Color.parseColor throws for a malformed string.
     */
    public static final int colorsArr[]={Color.parseColor("#0076a9")
            ,Color.parseColor("#0076a9")
            ,Color.parseColor("#b46826")
            ,Color.parseColor("#b46826")
            ,Color.parseColor("#b46826")
            ,Color.parseColor("#35cc68")
            ,Color.parseColor("#ff003f")
            ,Color.parseColor("#9ea903")
            ,Color.parseColor("#2b2b2b")
            ,Color.parseColor("#b55fc6")
            ,Color.parseColor("#014645")};

    /**
     * Only the first threshold is exclusive. For example, "49" gives 0, "50" and "100" give 1,
     * "150" gives 2, and "3001" gives 10. Long.parseLong throws NumberFormatException for null,
     * empty or non-numeric input, and negative numbers give 0.
     */
    public static final int getRankIndex(String sNum){
        long num = Long.parseLong(sNum);
        if(num<ranksArr[0]){
            return 0;
        }else if(num<=ranksArr[1]){

            return 1;
        }else if(num<=ranksArr[2]){
            return 2;

        }else if(num<=ranksArr[3]){
            return 3;

        }else if(num<=ranksArr[4]){
            return 4;
        }else if(num<=ranksArr[5]){
            return 5;

        }else if(num<=ranksArr[6]){
            return 6;

        }else if(num<=ranksArr[7]){
            return 7;

        }else if(num<=ranksArr[8]){
            return 8;

        }else if(num<=ranksArr[9]){
            return 9;

        }else{
            return 10;
        }
    }

}
