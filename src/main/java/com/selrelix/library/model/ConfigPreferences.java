/*
 * Stores the signed-in user's account, profile, social-login, push-token, last-location and
 * search-filter values as strings in the private preferences file named "preferences", using the
 * inherited get and put. Each getter reads through get, which yields "" for a key never written,
 * so the numeric getters parse with NumberUtils and fall back to 0 on empty or malformed text.
 * Each setter commits at once. A few values are transformed before storage: a location is split
 * into two decimal keys, the address list becomes Gson JSON, and the password is kept only as its
 * SHA-256 hex. Listeners registered here fire for changes to any key in the same file.
 */
package com.selrelix.library.model;

import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.selrelix.library.utils.ImageUtils;
import com.selrelix.library.utils.StorageUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import correct.org.apache.commons.codec.digest.DigestUtils;
import correct.org.apache.commons.lang3.StringUtils;
import correct.org.apache.commons.lang3.math.NumberUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class ConfigPreferences extends Preferences {

	/**
	 * Each constant's value is the literal key written to the file; changing a value leaves data
	 * saved under the old key unreachable.
	 */
	private static final String ACCESS_TOKEN = "ACCESS_TOKEN";
	private static final String FB_ACCESS_TOKEN = "FB_ACCESS_TOKEN";
	private static final String FB_EMAIL = "FB_EMAIL";
	private static final String FB_USERFULLNAME = "FB_USERFULLNAME";
	private static final String FB_USERNAME = "FB_USERNAME";
	private static final String FB_USER_ID = "FB_USER_ID";
	private static final String GCM_DEVICE_TOKEN = "GCM_DEVICE_TOKEN";
	private static final String LAST_LOCATION_LAT = "LAST_LOCATION_LAT";
	private static final String LAST_LOCATION_LON = "LAST_LOCATION_LON";
	private static final String LASTSIMPLEADDRESS = "LASTSIMPLEADDRESS";
	private static final String USERID = "USERID";
	private static final String USER_ADDRESS = "USER_ADDRESS";
	private static final String USER_AGE = "USER_AGE";
	private static final String USER_CHILDRENTYPE1 = "USER_CHILDRENTYPE1";
	private static final String USER_CHILDRENTYPE2 = "USER_CHILDRENTYPE2";
	private static final String USER_CHILDRENTYPE3 = "USER_CHILDRENTYPE3";
	private static final String USER_DOB_UNIX = "USER_DOB_UNIX";
	private static final String USER_EMAIL = "USER_EMAIL";
	private static final String USER_EXPIRIENCE = "USER_EXPIRIENCE";
	private static final String USER_FULLNAME = "USER_FULLNAME";
	private static final String USER_Filter_AgeHigh = "Filter_AgeHigh";
	private static final String USER_Filter_AgeLow = "Filter_AgeLow";
	private static final String USER_Filter_Distance = "Filter_Distance";
	private static final String USER_Filter_Price = "Filter_Price";
	private static final String USER_Filter_isRated = "Filter_isRated";
	private static final String USER_GENDER = "USER_GENDER";
	private static final String USER_HASCAR = "USER_HASCAR";
	private static final String USER_IMAGEURL = "USER_IMAGEURL";
	private static final String USER_LANGUAGE = "USER_LANGUAGE";
	private static final String USER_MORE = "USER_MORE";
	private static final String USER_NAME = "USER_NAME";
	private static final String USER_NUMCHILDREN = "USER_NUMCHILDREN";
	private static final String USER_PASSWORD = "USER_PASSWORD";
	private static final String USER_PHONE = "USER_PHONE";
	private static final String USER_PRICE = "USER_PRICE";
	private static final String USER_PRICE_BY = "USER_PRICE_BY";
	private static final String user_Address_City = "user_Address_City";
	private static final String user_Address_State = "user_Address_State";
	private static final String user_Address_Street = "user_Address_Street";
	/**
	 * Held in a static field so it stays strongly reachable, since SharedPreferences keeps its
	 * registered listeners only through weak references.
	 */
	public static final SharedPreferences.OnSharedPreferenceChangeListener debugPrinter = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
			// Values are not logged, they may hold tokens or passwords
			Log.v("DEBUG", "PREFS CHANGED: " + key);
		}
	};

	/**
	 * All instances open the same "preferences" file, so a value written through one instance is
	 * read back through any other.
	 */
	public ConfigPreferences(final Application context) {
		super("preferences");
	}

	/**
	 * Like every String getter here, returns "" rather than null when the key has never been
	 * written.
	 */
	public String getAccessToken() {
		return get(ACCESS_TOKEN);
	}

	public String getFBAccessToken() {
		return get(FB_ACCESS_TOKEN);
	}

	public String getFBEmail() {
		return get(FB_EMAIL);
	}

	public String getFBUserFullName() {
		return get(FB_USERFULLNAME);
	}

	public String getFBUserID() {
		return get(FB_USER_ID);
	}

	public String getFBUserName() {
		return get(FB_USERNAME);
	}

	public String getGCMDeviceToken() {
		return get(GCM_DEVICE_TOKEN);
	}
    public String getUserAddressState(){
        return get(user_Address_State);
    }

    public String getUserAddressCity(){
        return get(user_Address_City);
    }

    public String getUserAddressStreet(){
        return get(user_Address_Street);
    }

	public String getUserAddress() { return get(USER_ADDRESS); }

    public String getUserAge() { return get(USER_AGE);
    }

    public String getUserGender() { return get(USER_GENDER); }

    public String getUserExpirience() { return get(USER_EXPIRIENCE); }

    public String getUserPrice() { return get(USER_PRICE); }

    public String getUserPriceBy() { return get(USER_PRICE_BY); }

    public String getUserNumChildren() { return get(USER_NUMCHILDREN); }

    public String getUserChildrenType1() { return get(USER_CHILDRENTYPE1); }

    public String getUserChildrenType2() { return get(USER_CHILDRENTYPE2); }

    public String getUserChildrenType3() { return get(USER_CHILDRENTYPE3); }

    public String getUserHascar() { return get(USER_HASCAR); }

    public String getUserMore() { return get(USER_MORE); }

    public String getUserFilterAgehigh() { return get(USER_Filter_AgeHigh); }

    public String getUserFilterDistance() { return get(USER_Filter_Distance); }

    public String getUserFilterPrice() { return get(USER_Filter_Price); }

    public String getUserFilterAgelow() { return get(USER_Filter_AgeLow); }

    public String getUserFilterIsrated() { return get(USER_Filter_isRated); }
	public Location getLastLocation() {
		final double lat = NumberUtils.toDouble(get(LAST_LOCATION_LAT));
		final double lon = NumberUtils.toDouble(get(LAST_LOCATION_LON));

		final Location l = new Location("preferences");
		l.setLatitude(lat);
		l.setLongitude(lon);

		return l;
	}

	/**
	 * Returns an empty list when nothing is stored or when the stored text fails to parse, because
	 * the exception is swallowed before list is reassigned.
	 */
	public ArrayList<String> getLastSimpleAddress() {
		ArrayList<String> list = new ArrayList<String>();
		try {

			String str = get(LASTSIMPLEADDRESS);

			if (!str.isEmpty()) {
				// The type passed is the raw ArrayList class, so Gson does not enforce String
				// elements; a stored JSON array of strings comes back as Strings.
				list = new Gson().fromJson(str, TypeToken.get(list.getClass()).getType());
			}
		} catch (Exception e) {

		}

		return list;
	}

	/**
	 * Reads the decimal text written by setUserDOB; 0 when absent or not a number.
	 */
	public long getUserDOB() {
		return NumberUtils.toLong(get(USER_DOB_UNIX));
	}

	public String getUserEmail() {
		
		return get(USER_EMAIL);
	}

	public String getUserFullName() {
		return get(USER_FULLNAME);
	}

	/**
	 * Reads the decimal text written by setUserID; 0 when absent or not a number.
	 */
	public long getUserID() {
		return NumberUtils.toLong(get(USERID));
	}

	/**
	 * Always returns the fixed UserImage.jpg path in the app directory; when ImageUtils does not
	 * see an image there, it tries to create the file, and an IOException is ignored, so the
	 * returned File may not exist.
	 */
	public File getUserImageFile() {
		final File image = new File(StorageUtils.getAppDir(), "UserImage.jpg");
		if (!ImageUtils.isImageFile(image)) {
			try {
				image.createNewFile();
			} catch (final IOException e) {
				// Ignore
			}
		}
		return image;
	}

	/**
	 * Same path and check as getUserImageFile, but it only tests and never creates the file.
	 */
	public Boolean getIsUserImageFile() {
		final File image = new File(StorageUtils.getAppDir(), "UserImage.jpg");

		return ImageUtils.isImageFile(image);
	}
	public String getUserImageURL() {
		return get(USER_IMAGEURL);
	}

	/**
	 * Language.fromName receives the text that setUserLanguage stored from language.toString(), so
	 * the two must stay in agreement.
	 */
	public Language getUserLanguage() {
		return Language.fromName(get(USER_LANGUAGE));
	}

	public String getUserName() {
		return get(USER_NAME);
	}

	/** The SHA-256 (hex) that setUserPassword keeps. */
	public String getUserPassword(){
		return get(USER_PASSWORD);
	}

	public String getUserPhone(){
		return get(USER_PHONE);
	}
	/**
	 * Whitespace-only tokens count as missing: "  " gives false, as does a key never set.
	 */
	public boolean hasAccessToken() {
		return StringUtils.isNotBlank(get(ACCESS_TOKEN));
	}

	public void setAccessToken(final String accessToken) {
		put(ACCESS_TOKEN, accessToken);
	}

	public void setFBAccessToken(final String accessToken) {
		put(FB_ACCESS_TOKEN, accessToken);
	}

	public void setFBEmail(final String email) {
		put(FB_EMAIL, email);
	}

	public void setFBUserFullName(final String userName) {
		put(FB_USERFULLNAME, userName);
	}

	public void setFBUserID(final String fbUserID) {
		put(FB_USER_ID, fbUserID);
	}

	public void setFBUserName(final String userName) {
		put(FB_USERNAME, userName);
	}

	public void setGCMDeviceToken(final String deviceToken) {
		put(GCM_DEVICE_TOKEN, deviceToken);
	}

	/**
	 * Only latitude and longitude are kept, as decimal text in two separate commits; provider,
	 * accuracy and time are not stored.
	 */
	public void setLastLocation(final Location location) {
		put(LAST_LOCATION_LAT, String.valueOf(location.getLatitude()));
		put(LAST_LOCATION_LON, String.valueOf(location.getLongitude()));

	}

	/**
	 * A null list throws on getClass, the exception is swallowed, and the previously stored value
	 * stays unchanged.
	 */
	public void setLastSimpleAddress(final ArrayList<String> simpleAddress) {
		try {
			put(LASTSIMPLEADDRESS, new Gson().toJson(simpleAddress, TypeToken.get(simpleAddress.getClass()).getType()));

		} catch (Exception e) {

		}
	}

	/**
	 * Adds a listener rather than replacing one; it is called for changes to any key in this file.
	 */
	public void setListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Stored as decimal text so getUserDOB can parse it back with NumberUtils.toLong.
	 */
	public void setUserDOB(final long dob) {
		put(USER_DOB_UNIX, String.valueOf(dob));
	}

	public void setUserEmail(final String email) {
		put(USER_EMAIL, email);
	}

	public void setUserFullName(final String userFullName) {
		put(USER_FULLNAME, userFullName);
	}

	public void setUserID(final long userID) {
		put(USERID, String.valueOf(userID));
	}

	public void setUserImageURL(final String imageURL) {
		put(USER_IMAGEURL, imageURL);
	}

	/**
	 * A null language throws NullPointerException at toString before anything is written.
	 */
	public void setUserLanguage(final Language language) {
		put(USER_LANGUAGE, language.toString());
	}

	public void setUserName(final String userName) {
		put(USER_NAME, userName);
	}

	/** Keeps only the password's SHA-256 (hex), never the password itself. */
	public void setUserPassword(final String password) {
		// To check a password later, hash the candidate with DigestUtils.sha256Hex and compare it
		// with getUserPassword; the stored value is 64 hex characters.
		put(USER_PASSWORD, DigestUtils.sha256Hex(password));
	}

	public void setUserPhone(final String phone) {
		put(USER_PHONE, phone);
	}

	public void setUserAddress(final String address) { put(USER_ADDRESS, address); }

    public void setUserAddressState(final String address) {put(user_Address_State, address);}

    public void setUserAddressCity(final String address) {put(user_Address_City, address);}

    public void setUserAddressStreet(final String address) {put(user_Address_Street, address);}

    /**
     * These setters store the argument text exactly as given, with no parsing or range check.
     */
    public void setUserNumChildren(final String address) { put(USER_NUMCHILDREN, address); }

    public void setUserChildrenType1(final String address) { put(USER_CHILDRENTYPE1, address); }

    public void setUserChildrenType2(final String address) { put(USER_CHILDRENTYPE2, address); }

    public void setUserChildrenType3(final String address) { put(USER_CHILDRENTYPE3, address); }

    public void setUserAge(final String age){ put(USER_AGE,age); }

    public void setUserGender(final String gender){ put(USER_GENDER,gender); }

    public void setUserExpirience(final String expire){ put(USER_EXPIRIENCE,expire); }

    public void setUserPrice(final String price){ put(USER_PRICE,price); }

    public void setUserPriceBy(final String priceby){ put(USER_PRICE_BY,priceby); }

    public void setUserHascar(final String hascar){ put(USER_HASCAR,hascar); }

    public void setUserMore(final String more){ put(USER_MORE,more); }

	public void setUserFilterAgehigh(final String AgeHigh){ put(USER_Filter_AgeHigh,AgeHigh); }

	public void setUserFilterDistance(final String distance){ put(USER_Filter_Distance,distance); }

	public void setUserFilterPrice(final String price){ put(USER_Filter_Price,price); }

	public void setUserFilterAgelow(final String Agelow){ put(USER_Filter_AgeLow,Agelow); }

	public void setUserFilterIsrated(final String Israte){ put(USER_Filter_isRated,Israte); }

	/**
	 * Registers the static debugPrinter so every later key change is logged at verbose level.
	 */
	void debugPrint() {
		prefs.registerOnSharedPreferenceChangeListener(debugPrinter);
	}

}
