package web;

/**
 * Whether a user other than the signed-in one has this name.
 */
public class UserFullNameExistBesidesThisUser extends UserFullNameExist {

	public UserFullNameExistBesidesThisUser(String userFullName) {
		super(userFullName);
	}
}
