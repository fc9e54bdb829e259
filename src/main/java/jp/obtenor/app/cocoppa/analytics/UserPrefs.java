/*
 * Keeps the signed-in user's profile, session token and app settings as preference entries reached
 * through MyApplication.getPrefs(), committed synchronously by every setter. Four values are also
 * mirrored to files under a CocoPPa directory: uuid, registration id, pfkey test number and pfkey
 * test code. Each of their setters commits the preference and then writes the file. Each getter
 * reads the file only when the preference is blank or holds the -1 sentinel. Files are written
 * only while external storage is mounted; reads do not check. Login days are kept as a string set,
 * and clearUserData and clearSession reset state on sign-out.
 */
package jp.obtenor.app.cocoppa.analytics;

import android.content.SharedPreferences;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.StorageUtil;
import jp.obtenor.app.cocoppa.util.StringUtil;

/**
 * Stores user information in SharedPreferences, with some values mirrored to files on external storage.
 */
public class UserPrefs {

	/**
	 * Returns -1 when no id has been stored, and clearUserData writes that same -1, so a cleared
	 * id looks like one never set.
	 */
	public static long getUserId() {
		return MyApplication.getPrefs().getLong("USER_ID", -1L);
	}

	public static void setUserId(long userId) {
		MyApplication.getPrefs().edit().putLong("USER_ID", userId).commit();
	}

	public static String getUserName() {
		return MyApplication.getPrefs().getString("USER_NAME", "");
	}

	public static void setUserName(String userName) {
		MyApplication.getPrefs().edit().putString("USER_NAME", userName).commit();
	}

	public static String getUserImage() {
		return MyApplication.getPrefs().getString("user_image", "");
	}

	public static void setUserImage(String userImage) {
		MyApplication.getPrefs().edit().putString("user_image", userImage).commit();
	}

	public static String getAccountType() {
		return MyApplication.getPrefs().getString("account_type", "");
	}

	public static void setAccountType(String accountType) {
		MyApplication.getPrefs().edit().putString("account_type", accountType).commit();
	}

	public static String getMailAddress() {
		return MyApplication.getPrefs().getString("MAILADDRESS", "");
	}

	public static void setMailAddress(String mailAddress) {
		MyApplication.getPrefs().edit().putString("MAILADDRESS", mailAddress).commit();
	}

	public static String getPassword() {
		return MyApplication.getPrefs().getString("PASSWORD", "");
	}

	public static void setPassword(String password) {
		MyApplication.getPrefs().edit().putString("PASSWORD", password).commit();
	}

	public static String getToken() {
		return MyApplication.getPrefs().getString("token", "");
	}

	public static void setToken(String token) {
		MyApplication.getPrefs().edit().putString("token", token).commit();
	}

	public static String getGenderId() {
		return MyApplication.getPrefs().getString("GENDER_ID", "");
	}

	public static void setGenderId(String genderId) {
		MyApplication.getPrefs().edit().putString("GENDER_ID", genderId).commit();
	}

	public static String getCountryCode() {
		return MyApplication.getPrefs().getString("country_code", "");
	}

	public static void setCountryCode(String countryCode) {
		MyApplication.getPrefs().edit().putString("country_code", countryCode).commit();
	}

	public static String getLocale() {
		return MyApplication.getPrefs().getString("locale", "");
	}

	/**
	 * Only "ja", "ko" and "zh" are stored as given. Any other value, including null or a regional
	 * tag such as "ja-JP", is stored as "en", so after any call getLocale returns one of four
	 * codes.
	 */
	public static void setLocale(String locale) {
		if ("ja".equals(locale) || "ko".equals(locale) || "zh".equals(locale)) {
			MyApplication.getPrefs().edit().putString("locale", locale).commit();
		} else {
			MyApplication.getPrefs().edit().putString("locale", "en").commit();
		}
	}

	/**
	 * Falls back to the mirrored file only when the preference is blank; the file value is
	 * returned but not copied back into preferences.
	 */
	public static String getRegistrationId() {
		String registrationId = MyApplication.getPrefs().getString("registration_id", "");
		if (StringUtil.isBlank(registrationId)) {
			registrationId = readRegistrationIdFile();
		}
		return registrationId;
	}

	public static void setRegistrationId(String registrationId) {
		MyApplication.getPrefs().edit().putString("registration_id", registrationId).commit();
		writeRegistrationIdFile(registrationId);
	}

	public static void setPushList(int settings) {
		MyApplication.getPrefs().edit().putInt("push_list", settings).commit();
	}

	public static String getUserStatus() {
		return MyApplication.getPrefs().getString("USER_STATUS", "");
	}

	public static void setUserStatus(String userStatus) {
		MyApplication.getPrefs().edit().putString("USER_STATUS", userStatus).commit();
	}

	public static String getUserResolution() {
		return MyApplication.getPrefs().getString("user_resolution", "");
	}

	public static void setUserResolution(String userResolution) {
		MyApplication.getPrefs().edit().putString("user_resolution", userResolution).commit();
	}

	public static void setPfkeyIsPosths(boolean pfkeyIsPosths) {
		MyApplication.getPrefs().edit().putBoolean("pfkey_is_posths", pfkeyIsPosths).commit();
	}

	public static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Returns "" without creating anything when the uuid file does not exist. If the file exists
	 * but reads as blank, a random UUID is generated and stored through setUuid, which writes both
	 * the preference and the file.
	 */
	public static String loadOrCreateUuid() {
		String str = ""; // $NON-NLS-1$

		// Sized for one UUID in its standard 36-character text form; file content beyond 36 bytes
		// is not read.
		byte[] data = new byte[36];
		String uuidFilePath = StorageUtil.createDirAndGetPath("/CocoPPa/", "/CocoPPa/data");

		File uuidFile = new File(uuidFilePath);
		if (!uuidFile.exists()) {
			return str;
		}
		try {
			FileInputStream fis = new FileInputStream(uuidFilePath);
			fis.read(data);
			str = new String(data, "UTF-8"); // $NON-NLS-1$
			fis.close();
		} catch (IOException e) {
			Logger.logWarning(e);
		} catch (Exception e) {
			Logger.logWarning(e);
		}
		if (StringUtil.isBlank(str)) {
			// file exists but is empty or unreadable: create a new id
			str = UUID.randomUUID().toString();
			setUuid(str);
		}
		return str;
	}

	/**
	 * Returns false when external storage is not mounted or the write throws; otherwise the file
	 * is replaced with the given text.
	 */
	public static boolean writeUuidFile(String uuid) {
		boolean result = true;
		if (isStorageMounted()) {
			String uuidFilePath = StorageUtil.createDirAndGetPath("/CocoPPa/", "/CocoPPa/data");

			try {
				FileOutputStream fos = new FileOutputStream(uuidFilePath);
				OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8"); // $NON-NLS-1$
				BufferedWriter bw = new BufferedWriter(osw);
				bw.write(uuid);
				bw.flush();
				bw.close();
			} catch (IOException e) {
				Logger.logWarning(e);
				result = false;
			} catch (Exception e) {
				Logger.logWarning(e);
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * The preference wins when not blank; otherwise the file is consulted. A new UUID is made only
	 * if the file exists, so this can still return "".
	 */
	public static String getUuid() {
		String uuid = MyApplication.getPrefs().getString("uuid", "");
		if (StringUtil.isBlank(uuid)) {
			uuid = loadOrCreateUuid();
		}
		return uuid;
	}

	public static void setUuid(String uuid) {
		MyApplication.getPrefs().edit().putString("uuid", uuid).commit();
		writeUuidFile(uuid);
	}

	public static String getBirthday() {
		return MyApplication.getPrefs().getString("birthday", "");
	}

	/**
	 * Joins year, month and day with hyphens, without zero padding. The month is stored exactly as
	 * passed, with no offset applied.
	 */
	public static void setBirthday(int year, int monthOfYear, int dayOfMonth) {
		MyApplication.getPrefs().edit().putString("birthday", Integer.toString(year) + "-" + Integer.toString(monthOfYear) + "-" + Integer.toString(dayOfMonth)).commit();
	}

	/**
	 * Depends only on the token: clearUserData sets it to "", so this turns false after a
	 * sign-out.
	 */
	public static boolean isLoggedIn() {
		return !getToken().isEmpty();
	}

	public static boolean isJapanese() {
		return "ja".equals(getLocale());
	}

	public static void setPremium(boolean premium) {
		MyApplication.getPrefs().edit().putBoolean("premium", premium).commit();
	}

	public static boolean isPremium() {
		return MyApplication.getPrefs().getBoolean("premium", false);
	}

	public static void setAdFlg2(int adFlg2) {
		MyApplication.getPrefs().edit().putInt("ad_flg2", adFlg2).commit();
	}

	/**
	 * Overwrites the listed keys instead of removing them, so the getters in this class return
	 * their never-set defaults; push_list is reset to 63. Keys not listed survive, such as
	 * user_image, country_code, locale, uuid, registration_id, the pfkey values and LOGIN_DAYS.
	 */
	public static void clearUserData() {
		SharedPreferences.Editor prefsEditor = MyApplication.getPrefs().edit();
		prefsEditor.putLong("USER_ID", -1L);
		prefsEditor.putString("USER_NAME", "");
		prefsEditor.putString("account_type", "");
		prefsEditor.putString("MAILADDRESS", "");
		prefsEditor.putString("PASSWORD", "");
		prefsEditor.putString("token", "");
		prefsEditor.putString("GENDER_ID", "");
		prefsEditor.putString("COUNTY_ID", "");
		prefsEditor.putInt("push_list", 63);
		prefsEditor.putString("USER_STATUS", "");
		prefsEditor.putString("birthday", "");
		prefsEditor.putBoolean("premium", false);
		prefsEditor.commit();
	}

	/**
	 * Uses two separate preference commits. clearUserData commits the user fields first, and a
	 * second editor then resets mail_confirm_date and LAST_SUBMIT_TIME before the caches are
	 * cleared.
	 */
	public static void clearSession() {
		clearUserData();

		SnsLoginPrefs.clearLogins();

		FeedStore.setMyPage("");
		FeedStore.setFeedJson(""); // $NON-NLS-1$

		SharedPreferences.Editor prefsEditor = MyApplication.getPrefs().edit();
		prefsEditor.putString("mail_confirm_date", "");
		prefsEditor.putString("LAST_SUBMIT_TIME", "");
		prefsEditor.commit();

		MyApplication.clearCaches();
	}

	/**
	 * Sizes the buffer to the file's length, so an id of any length is read, and trims surrounding
	 * whitespace. Returns "" when the file is missing or reading fails.
	 */
	public static String readRegistrationIdFile() {
		String str = ""; // $NON-NLS-1$

		byte[] data = new byte[36];
		String filePath = StorageUtil.createDirAndGetPath("/CocoPPa/", "/CocoPPa/data_r");
		File file = new File(filePath);
		if (!file.exists()) {
			return str;
		}
		try {
			FileInputStream fis = new FileInputStream(filePath);
			data = new byte[(int) file.length()];
			int len = fis.read(data);
			str = new String(data, 0, Math.max(len, 0), "UTF-8").trim(); // $NON-NLS-1$
			fis.close();
		} catch (IOException e) {
			Logger.logWarning(e);
		} catch (Exception e) {
			Logger.logWarning(e);
		}

		return str;
	}

	public static boolean writeRegistrationIdFile(String registrationId) {
		boolean result = true;
		if (isStorageMounted()) {
			String filePath = StorageUtil.createDirAndGetPath("/CocoPPa/", "/CocoPPa/data_r");

			try {
				FileOutputStream fos = new FileOutputStream(filePath);
				OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8"); // $NON-NLS-1$
				BufferedWriter bw = new BufferedWriter(osw);
				bw.write(registrationId);
				bw.flush();
				bw.close();
			} catch (IOException e) {
				Logger.logWarning(e);
				result = false;
			} catch (Exception e) {
				Logger.logWarning(e);
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * -1 marks an unset number, so a stored -1 also sends the lookup to the file. The file reader
	 * likewise returns -1 when the file is missing or not numeric.
	 */
	public static int getPfkeyTestNumber() {
		int pfkeyTestNumber = MyApplication.getPrefs().getInt("pfkey_test_number", -1);
		if (pfkeyTestNumber == -1) {
			pfkeyTestNumber = readPfkeyTestNumberFile();
		}
		return pfkeyTestNumber;
	}

	public static void setPfkeyTestNumber(int pfkeyTestNumber) {
		MyApplication.getPrefs().edit().putInt("pfkey_test_number", pfkeyTestNumber).commit();
		writePfkeyTestNumberFile(pfkeyTestNumber);
	}

	/**
	 * Reads up to 32 bytes. Text that does not parse as an int, including an empty file that trims
	 * to "", lands in the generic catch and leaves -1.
	 */
	public static int readPfkeyTestNumberFile() {
		int return_t = -1;

		try {
			byte[] data_t = new byte[32];
			String uuidFilePath = StorageUtil.createDirAndGetPath("/CocoPPa/", "/CocoPPa/data_t_no");
			File uuidFile = new File(uuidFilePath);
			if (uuidFile.exists()) {
				FileInputStream fis = new FileInputStream(uuidFilePath);
				fis.read(data_t);
				// the buffer is longer than the number, so drop the unused zero bytes
				String str = new String(data_t, "UTF-8").trim();
				fis.close();
				return_t = Integer.parseInt(str);
			}
		} catch (IOException e) {
			Logger.logWarning(e);
		} catch (Exception e) {
			Logger.logWarning(e);
		}
		return return_t;
	}

	/**
	 * Writes the number as decimal text, for example 3 becomes the single character "3". Returns
	 * false when storage is not mounted or the write fails.
	 */
	public static boolean writePfkeyTestNumberFile(int pfkeyTestNumber) {
		boolean result = true;
		if (isStorageMounted()) {
			String filePath = StorageUtil.createDirAndGetPath("/CocoPPa/", "/CocoPPa/data_t_no");
			try {
				FileOutputStream fos = new FileOutputStream(filePath);
				OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8"); // $NON-NLS-1$
				BufferedWriter bw = new BufferedWriter(osw);
				bw.write(String.valueOf(pfkeyTestNumber));
				bw.flush();
				bw.close();
			} catch (IOException e) {
				Logger.logWarning(e);
				result = false;
			} catch (Exception e) {
				Logger.logWarning(e);
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * The sentinel is the string "-1", compared as text. A code actually stored as "-1" is
	 * therefore treated as unset, and the file is read instead.
	 */
	public static String getPfkeyTestCode() {
		String pfkeyTestCode = MyApplication.getPrefs().getString("pfkey_test_code", String.valueOf(-1));
		if (pfkeyTestCode.equals(String.valueOf(-1))) {
			pfkeyTestCode = readPfkeyTestCodeFile();
		}
		return pfkeyTestCode;
	}

	public static void setPfkeyTestCode(String pfkeyCode) {
		MyApplication.getPrefs().edit().putString("pfkey_test_code", pfkeyCode).commit();
		writePfkeyTestCodeFile(pfkeyCode);
	}

	/**
	 * Returns the first 32 bytes of the file as trimmed text, or "-1" when the file is missing or
	 * reading fails. An empty existing file gives "" rather than "-1".
	 */
	public static String readPfkeyTestCodeFile() {
		String return_t = String.valueOf(-1);

		try {
			byte[] data_t = new byte[32];
			String uuidFilePath = StorageUtil.createDirAndGetPath("/CocoPPa/", "/CocoPPa/data_t_code");
			File uuidFile = new File(uuidFilePath);
			if (uuidFile.exists()) {
				FileInputStream fis = new FileInputStream(uuidFilePath);
				fis.read(data_t);
				return_t = new String(data_t, "UTF-8").trim();
				fis.close();
			}
		} catch (IOException e) {
			Logger.logWarning(e);
		} catch (Exception e) {
			Logger.logWarning(e);
		}
		return return_t;
	}

	public static boolean writePfkeyTestCodeFile(String pfkeyCode) {
		boolean result = true;
		if (isStorageMounted()) {
			String uuidFilePath = StorageUtil.createDirAndGetPath("/CocoPPa/", "/CocoPPa/data_t_code");
			try {
				FileOutputStream fos = new FileOutputStream(uuidFilePath);
				OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8"); // $NON-NLS-1$
				BufferedWriter bw = new BufferedWriter(osw);
				bw.write(pfkeyCode);
				bw.flush();
				bw.close();
			} catch (IOException e) {
				Logger.logWarning(e);
				result = false;
			} catch (Exception e) {
				Logger.logWarning(e);
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Formats the current moment as yyyy-MM-dd in the device's default time zone and adds it to
	 * the stored set. Recording twice on the same day leaves one entry, because the set drops
	 * duplicates.
	 */
	public static void recordLoginDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = f.format(calendar.getTime());

		SharedPreferences.Editor prefsEditor = MyApplication.getPrefs().edit();
		// copy: the set returned by SharedPreferences must not be modified
		Set<String> loginDaysSet = new HashSet<String>(getLoginDays());
		loginDaysSet.add(dateStr);

		prefsEditor.putStringSet("LOGIN_DAYS", loginDaysSet);
		prefsEditor.commit();
	}

	/**
	 * Returns an empty set when LOGIN_DAYS was never written. Callers that add to the result must
	 * copy it first, as recordLoginDay does.
	 */
	public static Set<String> getLoginDays() {
		Set<String> days = new HashSet<String>();

		return MyApplication.getPrefs().getStringSet("LOGIN_DAYS", days);
	}

	/**
	 * Counts stored days whose midnight, parsed in the default time zone, is at or after the given
	 * calendar's instant. For example, with the calendar at noon of some day, that day's own entry
	 * is not counted because its midnight is earlier, while the next day's entry is. Any entry
	 * that fails to parse resets the whole count to 0, because the catch is outside the loop.
	 */
	public static int countLoginDaysSince(Calendar calendar) {
		int n = 0;

		final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");

		try {
			for (String day: getLoginDays()) {
				Date date = f.parse(day);
				if (calendar.getTimeInMillis() <= date.getTime()) {
					n++;
				}
			}
		} catch (Exception e) {
			n = 0;
		}

		return n;
	}
}
