/*
 * Holds one purchasable package: ID, name, image file, price, a purchase token and a Boolean
 * package type. A single six-argument constructor fills them all, and setters can change them
 * later. Within this package, the simple name Package refers to this class and shadows
 * java.lang.Package.
 */
package classes;

public class Package {
   /**
    * The order is ID, name, packageType, token, imageFile, price. The Boolean sits third among
    * Strings, so only it is type-checked, and swapping any two of the Strings compiles.
    */
   public Package (String ID, String name, Boolean packageType, String tempBuyPackageToken, String imageFile, String price) {
        this.ID = ID;
        Name = name;
        PackageType = packageType;
        TempBuyPackageToken = tempBuyPackageToken;
        ImageFile = imageFile;
        Price = price;
    }

    String ID,
            Name,ImageFile,TempBuyPackageToken,Price;
    /**
     * This is a boxed Boolean, so it may be null, and using getPackageType() directly in an if
     * condition would then throw on unboxing.
     */
    Boolean PackageType;







    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public Boolean getPackageType() {
        return PackageType;
    }

    public void setPackageType(Boolean packageType) {
        PackageType = packageType;
    }

    public String getTempBuyPackageToken() {
        return TempBuyPackageToken;
    }

    public void setTempBuyPackageToken(String tempBuyPackageToken) {
        TempBuyPackageToken = tempBuyPackageToken;
    }

    public String getImageFile() {
        return ImageFile;
    }

    public void setImageFile(String imageFile) {
        ImageFile = imageFile;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }
}
