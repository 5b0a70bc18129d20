/*
 * Holds one shield offer's text: ID, two display lines, rubies price, number of shields received,
 * a purchase token, and a separate price. With only the implicit no-argument constructor, every
 * field starts null and is filled by setters.
 */
package classes;

public class ShieldObject {

    String ID,Line1,Line2,RubisPrice,ShieldsReceiveNumber,TempBuyPackageToken;
    /**
     * price is separate from RubisPrice, and each has its own getter and setter, so setting one
     * leaves the other unchanged.
     */
    String price;

    public String getPrice() {
        return price;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getLine1() {
        return Line1;
    }

    public void setLine1(String line1) {
        Line1 = line1;
    }

    public String getLine2() {
        return Line2;
    }

    public void setLine2(String line2) {
        Line2 = line2;
    }

    public String getRubisPrice() {
        return RubisPrice;
    }

    public void setRubisPrice(String rubisPrice) {
        RubisPrice = rubisPrice;
    }

    public String getShieldsReceiveNumber() {
        return ShieldsReceiveNumber;
    }

    public void setShieldsReceiveNumber(String shieldsReceiveNumber) {
        ShieldsReceiveNumber = shieldsReceiveNumber;
    }

    public String getTempBuyPackageToken() {
        return TempBuyPackageToken;
    }

    public void setTempBuyPackageToken(String tempBuyPackageToken) {
        TempBuyPackageToken = tempBuyPackageToken;
    }

    /**
     * Writes the lower-case price field read by getPrice, not RubisPrice.
     */
    public void setPrice(String string) {this.price=string;
    }
}
