/*
 * Static helpers for an Android app: date, number and size formatting fixed to the US locale,
 * great-circle distance, media duration lookup, multipart form filling, address flattening, URL
 * encoding, and regex-based validation of names, nicknames, emails, passwords and phones. The
 * methods share no mutable state; the only links between them are that formatting, timestamp and
 * password checks all route through format, and the validators all turn any exception from
 * Validate.matchesPattern into a false or empty result instead of letting it escape.
 */
package com.selrelix.library.utils;

import android.location.Address;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import correct.org.apache.commons.codec.net.URLCodec;
import correct.org.apache.commons.lang3.StringUtils;
import correct.org.apache.commons.lang3.Validate;
import correct.org.apache.commons.lang3.math.NumberUtils;
import correct.org.apache.commons.lang3.time.DateFormatUtils;
import correct.org.apache.commons.lang3.time.DateUtils;
import correct.org.apache.http.Consts;
import correct.org.apache.http.entity.mime.MultipartEntity;
import correct.org.apache.http.entity.mime.content.StringBody;
import correct.org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

public final class Utils {

	/**
	 * Date and time patterns for DateFormatUtils and parseDate; formatFullDateTime joins them as
	 * "dd/MM/yyyy HH:mm:ss".
	 */
	public static final String formatTime = "HH:mm:ss";
	public static final String formatDate = "dd/MM/yyyy";
	public static final String formatFullDateTime = formatDate + " " + formatTime;
	/**
	 * Formatter equivalents of the patterns above; every conversion uses index 1$, so a single
	 * Date, Calendar or long argument fills the day, month, year and time fields.
	 */
	public static final String stringformatterDate = "%1$td/%1$tm/%1$tY";
	public static final String stringformatterFullDateTime = stringformatterDate + " %1$tH:%1$tM:%1$tS";
	
	/**
	 * Query fragment with a trailing ampersand so that further parameters can be appended directly
	 * after it.
	 */
	private static final String urlTimestamp = "timestamp=%s&";

	/**
	 * Adds each pair as a UTF-8 text part named after the pair; an UnsupportedEncodingException
	 * ends the loop silently, keeping only the parts added before it.
	 */
	public static void addParamsToMultipart(MultipartEntity entity, ArrayList<BasicNameValuePair> params) {
		try {
			for (BasicNameValuePair p : params) {
				entity.addPart(p.getName(), new StringBody(p.getValue(), Consts.UTF_8));
			}
		} catch (UnsupportedEncodingException e) {
		}
	}

    /**
     * Full-name pattern: one or more Unicode letters, spaces, periods, apostrophes or hyphens.
     */
    private static final String REGEX_FULLNAME = "^[\\p{L} .'-]+$";
    /**
     * The two %s slots are filled with the minimum and maximum lengths by validatePassword.
     */
    private static final String REGEX_PASSWORD = "^[a-zA-Z0-9_-]{%s,%s}$";
    private static final String REGEX_EMAIL = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
    /**
     * Nickname pattern: Latin letters, Hebrew letters U+05D0 to U+05EA, digits, period, underscore
     * and space; the * also lets the empty string match, so length is checked separately.
     */
    private static final String REGEX_NICK_NAME="[a-z\u05D0-\u05EAA-Z0-9._ ]*";


	/**
	 * Calculates the distance between two points given in latitude and longitude,
	 * using the Haversine method.
	 *
	 * lat1, lon1 Start point lat2, lon2 End point
	 * @returns Distance in kilometers
	 */
	public static double computeAerialDistance(double lat1, double lon1, double lat2, double lon2) {

		// Mean Earth radius in kilometres, which gives the result its unit; identical points give
		// a = 0 and therefore 0 km.
		final int R = 6371; // Radius of the earth

		double latDistance = Math.toRadians(lat2 - lat1);
		double lonDistance = Math.toRadians(lon2 - lon1);
		double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
				+ Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2)
				* Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
		// Converts the haversine term into the central angle in radians.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

		return R * c;
	}

	/**
	 * Formats a string, replacing the {@code args} inside {@code format}
	 * @param format the string to be formatted
	 * @param args the arguments to be replaced in the format, e.g. "%s"
	 * @return the formatted string
	 */
	public static String format(String format, Object... args) {
		// Locale.US fixes the decimal separator as '.', so "%.1f" of 1.5 always yields "1.5"
		// whatever the device locale is.
		Formatter f = new Formatter(Locale.US);
		f.format(format, args);
		String s = f.toString();
		f.close();
		return s;
	}

	public static String formatDate(long timestamp, String format) {
		return DateFormatUtils.format(timestamp, format, Locale.US);
	}

	/**
	 * Shortens a count using decimal (si) or binary units. Example with si false and n = 1536:
	 * unit 1024, exp = floor(log 1536 / log 1024) = 1, prefix 'K', 1536 / 1024 = 1.5, giving
	 * "1.5K". Values below the unit, negatives included, are returned unchanged.
	 */
	public static String formatShortenNumber(long n, boolean si) {
		int unit = si ? 1000 : 1024;
		if (n < unit) return String.valueOf(n);
		int exp = (int) (Math.log(n) / Math.log(unit));
		String pre = String.valueOf(("KMGTPEZY").charAt(exp-1));
		return format("%.1f%s", n / Math.pow(unit, exp), pre);
	}

	public static int getDifferenceInDays(long time1, long time2) {
		// Divides the absolute gap by 86,400,000 ms and truncates, so the argument order doesn't
		// matter and 36 hours gives 1.
		int diffInDays = (int) ((Math.abs(time1 - time2)) / (1000.0 * 60 * 60 * 24));
		return diffInDays;
	}

	/**
	 * Currency format for the given locale with grouping and at most two decimals.
	 */
	public static NumberFormat getNumberCurrencyFormat(Locale l) {
		NumberFormat numberFormat = NumberFormat.getCurrencyInstance(l);
		numberFormat.setGroupingUsed(true);
		numberFormat.setMaximumFractionDigits(2);
		return numberFormat;
	}

	/**
	 * US number format with grouping and at most three decimals, so 1234.5678 prints as
	 * "1,234.568".
	 */
	public static NumberFormat getNumberFormat() {
		NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
		numberFormat.setGroupingUsed(true);
		numberFormat.setMaximumFractionDigits(3);
		return numberFormat;
	}
	
	/**
	 * US percent format, which multiplies by 100, so 0.1234 prints as "12.34%".
	 */
	public static NumberFormat getNumberPercentFormat() {
		NumberFormat numberFormat = NumberFormat.getPercentInstance(Locale.US);
		numberFormat.setGroupingUsed(true);
		numberFormat.setMaximumFractionDigits(2);
		return numberFormat;
	}

	/**
	 * @param path URL or local file path of the song
	 * @param isUrl value true for URL, false for local file path
	 * @return duration of song in milliseconds or 0 if not found
	 */
	public static long getSongDurationSync(String path, boolean isUrl) {
		// Stays 0 unless the duration is read and parsed, so every failure path returns 0.
		long v = 0;
		MediaMetadataRetriever retriever = null;
		try {
			retriever = new MediaMetadataRetriever();
			// URLs use the overload that takes a header map (empty here); local paths, and URLs
			// below API 14, use the single-argument call.
			if (isUrl && Build.VERSION.SDK_INT >= 14) {
				retriever.setDataSource(path, new HashMap<String,String>());
			} else {
				retriever.setDataSource(path);
			}
			// NumberUtils.toLong returns 0 when the metadata string is null or not a number.
			v = NumberUtils.toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the retriever whether or not extraction succeeded; errors from release are
			// ignored.
			if (retriever != null)
				try { retriever.release(); } catch (java.io.IOException e) { }
		}
		return v;
	}

	public static String getTimestamp() {
		// Compact sortable stamp such as "yyyyMMdd_HHmmss", with no separators other than the
		// underscore.
		return formatDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss");
	}

	public static String getURLTimestamp() {
		// The current epoch millis is formatted as a plain integer, giving "timestamp=<millis>&".
		return format(urlTimestamp, System.currentTimeMillis());
	}
	
	public static boolean isFromRTLLanguage(char c) {
		// True for characters in the Unicode Hebrew (U+0590 to U+05FF) or Arabic (U+0600 to
		// U+06FF) blocks.
		return (c >= 0x0590 && c <= 0x05ff) || (c >= 0x0600 && c <= 0x06FF);
	}

	public static long parseDate(String date, String format) {
		return parseDate(date, format, 0);
	}

	public static long parseDate(String date, String format, int truncate) {
		long v = 0;
		try {
			// Strict parsing rejects out-of-range fields such as a 13th month; any failure leaves
			// the result at 0.
			Date d = DateUtils.parseDateStrictly(date, format);
			// A positive truncate is passed as a Calendar field, and only the millis inside that
			// field are kept; with Calendar.DATE, a time of 01:30:00 yields 5,400,000.
			if (truncate > 0)
				v = DateUtils.getFragmentInMilliseconds(d, truncate);
			else
				v = d.getTime();
		} catch (Exception e) {
		}
		return v;
	}

	public static <T> ArrayList<T> toArrayList(T... o) {
	    // Copies into a new, resizable ArrayList, since Arrays.asList alone is fixed-size.
	    ArrayList<T> list = new ArrayList<T>(Arrays.asList(o));
	    return list;
	}
	
	public static ArrayList<String> toSimpleAddress(Address address) {
		ArrayList<String> list = new ArrayList<String>();
		if (address != null) {
			// The bound is inclusive; getMaxAddressLineIndex returns -1 when there are no lines,
			// so the loop then never runs and an empty list is returned.
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				if (StringUtils.isNotBlank(address.getAddressLine(i))) {
					list.add(address.getAddressLine(i));
				}
			}
		}
		return list;
	}
	
	public static String urlEncode(String value) {
		String r = null;
		try {
			// Any failure leaves r null, so the input is returned as given.
			r = new URLCodec().encode(value);
		} catch (Exception e) { }
		return (r == null) ? value : r;
	}

    public static boolean validateFullName(String str) {
        boolean valid = false;
        try {
            Validate.matchesPattern(str, REGEX_FULLNAME);
            // Besides matching the pattern, the name needs a space, and the first two
            // space-separated words must each have at least two characters: "Al Bo" passes, "Al B"
            // fails, and a leading space fails because the first word is then empty.
            if (str.contains(" ")&&(str.split(" ")[0].length()>1) && (str.split(" ")[1].length()>1)) {
                valid = true;
            }
        } catch (Exception e) {
        }
        return valid;
    }

    public static boolean validateNickName(String str) {
        boolean valid = false;
        try {
            // Exceptions, including a failed match or a null input, leave valid false; otherwise
            // at least three characters are required.
            Validate.matchesPattern(str, REGEX_NICK_NAME);
            if (str.length()>2) {
                valid = true;
            }
        } catch (Exception e) {
        }
        return valid;
    }

    /**
     * Returns the input if it matches the nickname pattern, otherwise an empty string.
     */
    public static String validateNickNameChar(String str) {
        try {
            Validate.matchesPattern(str, REGEX_NICK_NAME);

        } catch (Exception e) {
            str="";
        }
        return str;
    }

    public static boolean validateEmail(String str) {
        boolean valid = false;
        try {
            // Reaching the next line means the pattern matched.
            Validate.matchesPattern(str, REGEX_EMAIL);
            valid = true;
        } catch (Exception e) {
        }
        return valid;
    }

    public static boolean validatePassword(String str, int min, int max) {
        boolean valid = true;
        try {
            // With min 6 and max 12 the pattern becomes "^[a-zA-Z0-9_-]{6,12}$", so only those
            // characters, at that length, pass.
            String regex = format(REGEX_PASSWORD, min, max);
            Validate.matchesPattern(str, regex);
        } catch (Exception e) {
            valid = false;
        }
        return valid;
    }

    public static boolean validatePhone(String str) {
    	// isNumeric rejects empty strings, signs and separators, so the input must be 10 to 15
    	// digits and nothing else.
    	return StringUtils.isNumeric(str) && str.length() >= 10 && str.length() <= 15;
    }
    
    /* UTILITY CLASS - NO INSTANCE */
	private Utils() { }
}
