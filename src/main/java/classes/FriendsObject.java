/*
 * Holds one friend entry: user ID, full name, image file, a FollowingOnMe marker, an iFollow
 * marker, userNanas and a world level, all as Strings. The four-argument constructor fills the
 * first four and leaves iFollow, userNanas and userWorldLevel null. The no-argument constructor
 * leaves every field null so setters can fill them later. Being Serializable, an instance can be
 * passed by Java serialization.
 */
package classes;

import java.io.Serializable;

public class FriendsObject implements Serializable {
    /**
     * Follow state is kept as a String rather than a boolean, so checks have to compare its text.
     */
    String iFollow;
    String userNanas;
    String userWorldLevel;

    public String getUserNanas() {
        return userNanas;
    }

    public String getUserWorldLevel() {
        return userWorldLevel;
    }

    public void setUserWorldLevel(String userWorldLevel) {
        this.userWorldLevel = userWorldLevel;
    }

    public void setUserNanas(String userNanas) {
        this.userNanas = userNanas;
    }

    public String getiFollow() {
        return iFollow;
    }

    public void setiFollow(String iFollow) {
        this.iFollow = iFollow;
    }


    String UserID;
    /**
     * userFullName - Friend name
     */
    String userFullName;
    String ImageFile;
    String FollowingOnMe;

    /**
     * The order is UserID, userFullName, ImageFile, FollowingOnMe. Because all four are Strings,
     * swapping two arguments compiles without any warning.
     */
    public FriendsObject(String UserID, String userFullName, String ImageFile, String FollowingOnMe) {
        this.UserID = UserID;
        this.userFullName = userFullName;
        this.ImageFile = ImageFile;
        this.FollowingOnMe = FollowingOnMe;
    }

    public FriendsObject() {
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String UserID) {
        this.UserID = UserID;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getImageFile() {
        return ImageFile;
    }

    public void setImageFile(String ImageFile) {
        this.ImageFile = ImageFile;
    }

    public String getFollowingOnMe() {
        return FollowingOnMe;
    }

    public void setFollowingOnMe(String FollowingOnMe) {
        this.FollowingOnMe = FollowingOnMe;
    }

}
