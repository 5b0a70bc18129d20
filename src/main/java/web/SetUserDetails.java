package web;

import java.util.HashMap;

/**
 * Saves the profile form (a new photo as the File ImageFile).
 */
public class SetUserDetails extends BaseRequest.Bool {

	public SetUserDetails(HashMap<String, Object> map) {
		params.putAll(map);
	}
}
