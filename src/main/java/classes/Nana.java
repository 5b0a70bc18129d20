/*
 * Holds one item's full data as a Serializable bean. Most fields are Strings: identifiers, price,
 * name, type, coordinates, sprite, trivia, hint, world level, redeem text, coupon type, rubies
 * price, barcode, details, expiry, and image and animation paths. distance, px and degrees are
 * boxed Doubles and color is an int. With only the implicit no-argument constructor, an instance
 * starts with all Strings and Doubles null and color 0, and is filled field by field through
 * setters. Two setters, setBarCode and setCode, both write BarCode.
 */
package classes;

import java.io.Serializable;

public class Nana implements Serializable {

    String ID;
    String Price;
    String Name;
    String TypeID;
    /**
     * The coordinates are text while distance, px and degrees are numbers, so converting between
     * them needs a parse.
     */
    String latitude;
    String longitude;
    /**
     * These three are boxed Doubles that stay null until set, so reading one into a primitive
     * double before its setter has run throws a NullPointerException.
     */
    Double distance;
    Double px;
    Double degrees;

    /**
     * color is a primitive int that starts at 0, so an unset color can't be told apart from a
     * color value of 0.
     */
    int color;

    public String getSpriteSelfieImageFile() {
        return SpriteSelfieImageFile;
    }

    public void setSpriteSelfieImageFile(String spriteSelfieImageFile) {
        SpriteSelfieImageFile = spriteSelfieImageFile;
    }

    String SpriteSelfieImageFile;


    public String getTriviaAnswer() {
        return TriviaAnswer;
    }

    public void setTriviaAnswer(String triviaAnswer) {
        TriviaAnswer = triviaAnswer;
    }

    String TriviaAnswer;

    public String getTriviaImageFile() {
        return TriviaImageFile;
    }

    public void setTriviaImageFile(String triviaImageFile) {
        TriviaImageFile = triviaImageFile;
    }

    String TriviaImageFile;
    public String getRedeemText() {
        return RedeemText;
    }
    public void setRedeemText(String redeemText) {
        RedeemText = redeemText;
    }

    String RedeemText;
    public String getHint() {
        return Hint;
    }

    public void setHint(String hint) {
        Hint = hint;
    }

    String Hint;
    public String getWorldLevel() {
        return WorldLevel;
    }

    public void setWorldLevel(String worldLevel) {
        WorldLevel = worldLevel;
    }

    String WorldLevel;
    /**
     * Does the same as setCode: both assign BarCode, so whichever runs last wins.
     */
    public void setBarCode(String barCode) {
        BarCode = barCode;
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

    /**
     * Coupon type and rubies price are plain Strings here, just as in CuponObject.
     */
    String CouponType;
    String CouponRubiesPrice;
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getBarCode() {
        return BarCode;
    }

    /**
     * Despite its name, this writes BarCode, the same field that setBarCode writes and getBarCode
     * reads.
     */
    public void setCode(String barCode) {
        BarCode = barCode;
    }

    String BarCode;
    String Details;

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

    String ExpiryDate;
    String CouponIconeImageFile;

    public String getCouponIconeImageFile() {
        return CouponIconeImageFile;
    }

    public void setCouponIconeImageFile(String couponIconeImageFile) {
        CouponIconeImageFile = couponIconeImageFile;
    }

    public String getCouponImageFile() {
        return CouponImageFile;
    }

    public void setCouponImageFile(String couponImageFile) {
        CouponImageFile = couponImageFile;
    }

    String CouponImageFile;

    String MainAnimationRoute;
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

    String SelfieAnimationRoute;

    public String getSelfieImageFile() {
        return SelfieImageFile;
    }

    public void setSelfieImageFile(String selfieImageFile) {
        SelfieImageFile = selfieImageFile;
    }

    String SelfieImageFile;



    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTypeID() {
        return TypeID;
    }

    public void setTypeID(String typeID) {
        TypeID = typeID;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Double getPx() {
        return px;
    }

    public void setPx(Double px) {
        this.px = px;
    }

    public Double getDegrees() {
        return degrees;
    }

    public void setDegrees(Double degrees) {
        this.degrees = degrees;
    }
}
