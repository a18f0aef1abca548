/*
 * Stores lists of integer indices and single integers in SharedPreferences, and reads them back. A
 * list is saved as one string of numbers, each followed by a separator, and is read back by
 * splitting on a separator. The class also converts between hex strings and byte arrays, copies
 * byte ranges, flattens an ordered map into pairs, and converts between pixels and
 * density-independent units. The symbol list is kept alongside a stored integer, and loading it
 * requires the caller to supply a matching value.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.quarira.transkey.pattern.zhanghai.PemStrings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Utils {

	/**
	 * Appends each index followed by the decoded separator, so a list of 3 then 7 becomes "3",
	 * separator, "7", separator; an empty list stores an empty string. commit writes
	 * synchronously.
	 */
	public static void saveIntListPrefs(String key,
			Context context, List<Integer> dummySymbolIndexList) {
		SharedPreferences pPrefs = context.getSharedPreferences(PemStrings.decode(""), 0);
		String csv = "";

		for (Integer index : dummySymbolIndexList) {
			csv = csv + index + CipherState.decode("");
		}
		pPrefs.edit();
		SharedPreferences.Editor prefsPrivateEditor = pPrefs.edit();
		prefsPrivateEditor.putString(key, csv);
		prefsPrivateEditor.commit();
	}


	/**
	 * Copies from srcBegin inclusive to srcEnd exclusive, so (b, 2, 5) copies b[2], b[3] and b[4].
	 * If srcEnd is below srcBegin, the negative length makes array creation throw, and a range
	 * past the end makes arraycopy throw.
	 */
	public static byte[] copyOfRange(byte[] original, int srcBegin, int srcEnd) {
		int newLength = srcEnd - srcBegin;
		byte[] copy = new byte[newLength];
		System.arraycopy(original, srcBegin, copy, 0,  newLength );
		return copy;
	}


	public static void saveIntPrefs(String key,
				Context context, int dummySymbolIndex) {
			SharedPreferences pPrefs = context.getSharedPreferences(PemStrings.decode(""), 0);

			SharedPreferences.Editor prefsPrivateEditor = pPrefs.edit();
			prefsPrivateEditor.putInt(key, dummySymbolIndex);
			prefsPrivateEditor.commit();
		}

	/**
	 * Returns the stored list only when randomData equals the integer readIntPref returns;
	 * otherwise it returns an empty list and never null. If no integer is stored, the read yields
	 * -1, so a caller passing -1 still gets the list.
	 */
	public static ArrayList<Integer> loadDummySymbolIndexList(Context context, int randomData) {
		int dummySymBolIndex = readIntPref(PemStrings.decode(""), context);
		ArrayList<Integer> dummySymbolIndexList = null;

		if (randomData == dummySymBolIndex) {
			dummySymbolIndexList = readIntArrayPrefs(CipherState.decode(""), context);
		}

		return (dummySymbolIndexList == null) ? new ArrayList<Integer>() : dummySymbolIndexList;
	}

	private static int readIntPref(String key, Context ctx)
	{
		SharedPreferences pPrefs = ctx.getSharedPreferences(CipherState.decode(""),Context.MODE_PRIVATE);
		// Returns -1 when the key is absent.
		return pPrefs.getInt(key, -1);
	}

	/**
	 * Parses two hex digits per byte, so "0aff" gives {0x0a, (byte)0xff}; an odd trailing digit is
	 * dropped because the length is halved. A non-hex pair throws NumberFormatException, and null
	 * or empty input returns null rather than an empty array.
	 */
	public static byte[] hexToByteArray(String hex){
		if(hex == null || hex.length() == 0) return null;

		byte[] ba = new byte[hex.length() / 2];
		for(int i = 0; i < ba.length; i++)
			ba[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return ba;
	}

	/**
	 * Masking with 0xff keeps negative bytes from sign-extending, so (byte)-1 becomes ff. Null or
	 * empty input returns null.
	 */
	public static String byteArrayToHex(byte[] ba){
		if(ba == null || ba.length == 0) return null;

		StringBuffer sb = new StringBuffer(ba.length * 2);
		for(int i = 0; i < ba.length; i++) {
			// prefix the hex digits, then keep the last two characters
			String hexNumber = PemStrings.decode("") + Integer.toHexString(ba[i] & 0xff);
			sb.append(hexNumber.substring(hexNumber.length() - 2));
		}
		return sb.toString();
	}


	/**
	 * Never returns null: a missing key reads as an empty string, which yields an empty list. A
	 * token that is not an integer makes parseInt throw NumberFormatException.
	 */
	public static ArrayList<Integer> readIntArrayPrefs(String key, Context ctx)
	{
		SharedPreferences   prefs = ctx.getSharedPreferences(CipherState.decode(""),Context.MODE_PRIVATE);
		String intArrayCSV = prefs.getString(key, "");


		StringTokenizer tokens = new StringTokenizer(intArrayCSV, PemStrings.decode(""));
		ArrayList<Integer> aList = new ArrayList<Integer>();

		while (tokens.hasMoreTokens()) {
			aList.add( Integer.parseInt( tokens.nextToken() ) );
		} 

		return aList;
	}


	/**
	 * Each entry becomes one row {key, value} in the map's iteration order, so {5=2, 1=9} gives
	 * {{5,2},{1,9}}; null gives an empty array. A null key or value would throw when unboxed.
	 */
	public static int[][] convertMapToArray(LinkedHashMap<Integer, Integer> dummyIndexMap) {
		if(dummyIndexMap == null)
			return new int[0][0];
		int[][] cordinateArr = new int[dummyIndexMap.size()][2];
		int i = 0;
		for (Map.Entry<Integer, Integer> entry : dummyIndexMap.entrySet()) {
			cordinateArr[i][0] = entry.getKey();
			cordinateArr[i++][1] = entry.getValue();
		}
		return cordinateArr;
	}

	/**
	 * Divides by densityDpi over DENSITY_DEFAULT (160), so on a 480 dpi screen 300 px becomes 100
	 * dp; convertDpToPixel multiplies by the same factor.
	 */
	public static float convertPixelsToDp(float px, Context context){
		Resources resources = context.getResources();
		float dpi = resources.getDisplayMetrics().densityDpi;
		return px/(dpi/DisplayMetrics.DENSITY_DEFAULT);
	}


	public static float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		float dpi = resources.getDisplayMetrics().densityDpi;
		return dp * (dpi/DisplayMetrics.DENSITY_DEFAULT);
	}

	public static ArrayList<Integer> loadDummyTextIndexList(Context context) {
		ArrayList<Integer> dummyTextIndexList = readIntArrayPrefs(PemStrings.decode(""), context);

		return (dummyTextIndexList == null) ? new ArrayList<Integer>() : dummyTextIndexList;
	}


	public static void saveDummyTextIndexList(Context context, List<Integer> dummySymbolIndexList) {

		saveIntListPrefs(PemStrings.decode(""), context, dummySymbolIndexList);

	}

	/**
	 * Writes the list and then the integer, each with its own commit, so a failure between the two
	 * leaves only the list updated.
	 */
	public static void saveDummySymbolIndexList(Context context, List<Integer> dummySymbolIndexList, int randomData) {
		saveIntListPrefs(CipherState.decode(""), context, dummySymbolIndexList);
		saveIntPrefs(PemStrings.decode(""), context, randomData);
	}


	public static ArrayList<Integer> loadDummyNumberIndexList(Context context) {
		ArrayList<Integer> dummyNumberIndexList = readIntArrayPrefs(CipherState.decode(""), context);

		return (dummyNumberIndexList == null) ? new ArrayList<Integer>() : dummyNumberIndexList;
	}

	public static void saveDummyNumberIndexList(Context context, List<Integer> dummyNumberIndexList) {
		saveIntListPrefs(CipherState.decode(""), context, dummyNumberIndexList);

	}
}
