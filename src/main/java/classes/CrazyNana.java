/*
 * Holds one item's identifier, name, image file names, type string and a disabled flag, each
 * exposed through a plain getter and setter. The no-argument constructor leaves the strings null
 * and the flag false. The Boolean constructor sets the flag and fills every string with an empty
 * string instead.
 */
package classes;

public class CrazyNana {

    String ID;
    /**
     * This is a boxed Boolean, so setDisable(null) is accepted. getDisable would then return null,
     * and unboxing that value throws a NullPointerException.
     */
    private Boolean isDisable = false;

    String Name;
    String ImageFile;
    String BigImageFile;
    String CrazyNanaType;

    public CrazyNana(){

    }
    public CrazyNana(Boolean isDisable ) {
        this.isDisable=isDisable;

        ID ="";
        Name="";
        ImageFile="";
        BigImageFile="";
        CrazyNanaType="";
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public Boolean getDisable() {
        return this.isDisable;
    }

    public void setDisable(Boolean disable) {
        this.isDisable = disable;
    }


    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getImageFile() {
        return ImageFile;
    }

    public void setImageFile(String imageFile) {
        ImageFile = imageFile;
    }

    public String getBigImageFile() {
        return BigImageFile;
    }

    public void setBigImageFile(String bigImageFile) {
        BigImageFile = bigImageFile;
    }

    public String getCrazyNanaType() {
        return CrazyNanaType;
    }

    public void setCrazyNanaType(String crazyNanaType) {
        CrazyNanaType = crazyNanaType;
    }
}
