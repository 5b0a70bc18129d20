/*
 * Carries one coupon's data, mostly as strings: identifiers, price, coordinates, barcode, image
 * and animation paths, name, details, expiry, and several status fields such as Burned, Redeemed,
 * GiftStatus and RedeemText. The only constructor fills the fourteen core fields. Every other
 * field stays null, or false for the open flag, until its setter runs. Implementing Serializable
 * lets an instance be passed by Java serialization, and every field is a String or a boolean.
 */
package classes;

import java.io.Serializable;

public class CuponObject implements Serializable {
    // campaign types a coupon can have
    public    enum CampaignTypeEnum {
        /**
         * Regular is written in mixed case while the weekday names are upper case, so valueOf must
         * receive exactly that casing or it throws. The CampaignType field itself is a String, not
         * this enum.
         */
        Regular, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY
       ;


    }
    /**
     * The status is kept as text, so callers compare it with equals against the exact value the
     * data holds; it is null until setBurned runs.
     */
    String Burned;

    String CampaignType;
    /**
     * Price and the two coordinates are strings, so any arithmetic on them needs a parse first,
     * and a non-numeric value only fails at that parse.
     */
    String  ID,  TypeID,Price  ,longitude,latitude,BarCode,SelfieImageFile,CouponImageFile,
             CouponIconeImageFile,MainAnimationRoute,
            SelfieAnimationRoute, Name,Details,ExpiryDate;
     String  Redeemed   ;
    /**
     * The constructor doesn't touch this flag, so every new coupon starts closed until
     * setOpen(true) is called.
     */
    boolean isOpen  =  false   ;


    String CrazyNanasWinnerFillForm;

    String CouponRubiesPrice;
    String CouponType;
       String RedeemText;

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    String GiftStatus;

    public String getGiftStatus() {
        return GiftStatus;
    }

    public void setGiftStatus(String giftStatus) {
        GiftStatus = giftStatus;
    }

    public String getRedeemText() {
        return RedeemText;
    }
    /**
     * The minute count is stored as text, so any use in a calculation first needs something like
     * Integer.parseInt.
     */
    String EscapeMinutesNumber;
    public String getEscapeMinutesNumber() {
        return EscapeMinutesNumber;
    }

    public void setEscapeMinutesNumber(String escapeMinutesNumber) {
        EscapeMinutesNumber = escapeMinutesNumber;
    }
    public void setRedeemText(String redeemText) {
        RedeemText = redeemText;
    }

    public String getCouponType() {
        return CouponType;
    }

    public void setCouponType(String couponType) {
        CouponType = couponType;
    }

    public String getCouponRubiesPrice() {
        return CouponRubiesPrice;
    }

    public void setCouponRubiesPrice(String couponRubiesPrice) {
        CouponRubiesPrice = couponRubiesPrice;
    }

    public String getCrazyNanasWinnerFillForm() {
        return CrazyNanasWinnerFillForm;
    }

    public void setCrazyNanasWinnerFillForm(String crazyNanasWinnerFillForm) {
        CrazyNanasWinnerFillForm = crazyNanasWinnerFillForm;
    }


    public String getRedeemed() {
        return Redeemed;
    }

    public void setRedeemed(String redeemed) {
        Redeemed = redeemed;
    }

    public String getBurned() {
        return Burned;
    }

    public void setBurned(String burned) {
        Burned = burned;
    }

    public String getCampaignType() {
        return CampaignType;
    }

    public void setCampaignType(String campaignType) {
        CampaignType = campaignType;
    }



    /**
     * All fourteen parameters are Strings, so a swapped argument still compiles. Note that
     * longitude comes before latitude here; passing (…, "32.1", "34.8", …) stores 32.1 as
     * longitude.
     */
    public CuponObject(String ID, String typeID, String price, String longitude, String latitude, String barCode, String selfieImageFile, String couponImageFile, String couponIconeImageFile, String mainAnimationRoute, String selfieAnimationRoute, String name, String details, String expiryDate) {
        this.ID = ID;
        TypeID = typeID;
        Price = price;
        this.longitude = longitude;
        this.latitude = latitude;
        BarCode = barCode;
        SelfieImageFile = selfieImageFile;
        CouponImageFile = couponImageFile;
        CouponIconeImageFile = couponIconeImageFile;
        MainAnimationRoute = mainAnimationRoute;
        SelfieAnimationRoute = selfieAnimationRoute;
        Name = name;
        Details = details;
        ExpiryDate = expiryDate;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTypeID() {
        return TypeID;
    }

    public void setTypeID(String typeID) {
        TypeID = typeID;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getBarCode() {
        return BarCode;
    }

    public void setBarCode(String barCode) {
        BarCode = barCode;
    }

    public String getSelfieImageFile() {
        return SelfieImageFile;
    }

    public void setSelfieImageFile(String selfieImageFile) {
        SelfieImageFile = selfieImageFile;
    }

    public String getCouponImageFile() {
        return CouponImageFile;
    }

    public void setCouponImageFile(String couponImageFile) {
        CouponImageFile = couponImageFile;
    }

    public String getCouponIconeImageFile() {
        return CouponIconeImageFile;
    }

    public void setCouponIconeImageFile(String couponIconeImageFile) {
        CouponIconeImageFile = couponIconeImageFile;
    }

    public String getMainAnimationRoute() {
        return MainAnimationRoute;
    }

    public void setMainAnimationRoute(String mainAnimationRoute) {
        MainAnimationRoute = mainAnimationRoute;
    }

    public String getSelfieAnimationRoute() {
        return SelfieAnimationRoute;
    }

    public void setSelfieAnimationRoute(String selfieAnimationRoute) {
        SelfieAnimationRoute = selfieAnimationRoute;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDetails() {
        return Details;
    }

    public void setDetails(String details) {
        Details = details;
    }

    public String getExpiryDate() {
        return ExpiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        ExpiryDate = expiryDate;
    }
}
