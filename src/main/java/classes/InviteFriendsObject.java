/*
 * Holds one invite-list entry: user ID, following and follower counts, full name, image file, a
 * FollowingOnMe marker, an iFollow marker, userNanas and a world level, all as Strings. The single
 * six-argument constructor fills the identity and count fields and leaves iFollow, userNanas and
 * userWorldLevel null until their setters run. There is no no-argument constructor, so every
 * instance starts from those six values. Unlike FriendsObject, this class is not Serializable.
 */
package classes;

public class InviteFriendsObject {
    String iFollow;
    String  userNanas;

    public String getUserWorldLevel() {
        return userWorldLevel;
    }

    public void setUserWorldLevel(String userWorldLevel) {
        this.userWorldLevel = userWorldLevel;
    }

    /**
     * The field is declared after its accessors; in Java, where a field is declared has no effect
     * on how methods use it.
     */
    String userWorldLevel;
    public String getUserNanas() {
        return userNanas;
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
     * Both counts are Strings, so sorting or summing them needs a parse first. Compared as text,
     * "10" sorts before "9".
     */
    String userCountFollowing;

    String userCountFollowers;

    String userFullName;


    String ImageFile;

    String FollowingOnMe;

    /**
     * The order is UserID, following count, followers count, full name, image, FollowingOnMe.
     * Since all six are Strings, swapping the two counts compiles silently.
     */
    public InviteFriendsObject(String UserID, String userCountFollowing, String userCountFollowers, String userFullName, String ImageFile, String FollowingOnMe) {
        this.UserID = UserID;
        this.userCountFollowing = userCountFollowing;
        this.userCountFollowers = userCountFollowers;
        this.userFullName = userFullName;
        this.ImageFile = ImageFile;
        this.FollowingOnMe = FollowingOnMe;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String UserID) {
        this.UserID = UserID;
    }

    public String getUserCountFollowing() {
        return userCountFollowing;
    }

    public void setUserCountFollowing(String userCountFollowing) {
        this.userCountFollowing = userCountFollowing;
    }

    public String getUserCountFollowers() {
        return userCountFollowers;
    }

    public void setUserCountFollowers(String userCountFollowers) {
        this.userCountFollowers = userCountFollowers;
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
