/*
 * Keeps ten small text files of key=value lines, each cached in its own static HashMap and reached
 * through a shared instance from getPubProperty. Loading is lazy per file: every getter first
 * calls getConfig, which reads the file only while its map is still null, then looks the key up
 * and returns "" for anything missing. Every setter updates the map and then calls setConfig,
 * which rewrites that whole file from the map. The solid file lives under
 * FileHelper.getSystemPath, while the other nine are checked under the app's files directory and
 * read and written through FileHelper.
 */
package com.welvotec.yztdplug.untils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Set;

public class PubProperty {

	/**
	 * Tags 0 to 9 pick one file; both switches in getConfig and setConfig map each tag to its map
	 * field and file name, so a new file needs a tag, a name, a map and a case in all three
	 * switches.
	 */
	private static final int SOLID_TAG = 0;

	private static final int MAIN_TAG = 1;

	private static final int BKLS_TAG = 2;

	private static final int TDXT_TAG = 3;

	private static final int DZSW_TAG = 4;

	private static final int SWTD_TAG = 5;

	private static final int DSXB_TAG = 6;

	private static final int PTNQ_TAG = 7;

	private static final int YYXT_TAG = 8;

	private static final int SWLS_TAG = 9;

	/**
	 * Highest tag rather than a count: the constructor loops with i <= 9, so all ten tags are
	 * loaded.
	 */
	private static final int MAX_TAG_NUMS = 9;

	/**
	 * File names are used as they stand; solid is joined straight onto the system path, the others
	 * onto the files directory with a separator.
	 */
	private static final String mSolidConfig = "solid";

	private static final String mSystemConfig = "main";

	private static final String mBklsConfig = "bkls";

	private static final String mTdxtConfig = "tdxt";

	private static final String mDzswConfig = "dzsw";

	private static final String mSwtdConfig = "swtd";

	private static final String mDsxbConfig = "dsxb";

	private static final String mPtnqConfig = "ptnq";

	private static final String mYyxtConfig = "yyxt";

	private static final String mSwlsConfig = "swls";

	private static PubProperty mPubProperty = null;

	private static FileHelper mFileHelper = null;

	/**
	 * The maps are static, so every instance shares them; null means the file has not been read
	 * yet, was absent, held no line with "=", or was dropped by clearConfig.
	 */
	private static HashMap mSolidMap = null;

	private static HashMap mMainMap = null;

	private static HashMap mBklsMap = null;

	private static HashMap mTdxtMap = null;

	private static HashMap mDzswMap = null;

	private static HashMap mSwtdMap = null;

	private static HashMap mDsxbMap = null;

	private static HashMap mPtnqMap = null;

	private static HashMap mYyxtMap = null;

	private static HashMap mSwlsMap = null;

	private Context mContext = null;

	/**
	 * Replaces the static FileHelper with one built on this context, then tries to load all ten
	 * files; files that do not exist leave their maps null.
	 */
	public PubProperty(Context context) {
		mContext = context;
		mFileHelper = new FileHelper(mContext);

		for (int i = 0; i <= MAX_TAG_NUMS; i++) {
			getConfig(i);
		}
	}

	/**
	 * Reads a file only while its cached map is null, so once loaded, edits made to the file by
	 * other code are not seen until the map is set to null again.
	 */
	private void getConfig(int tag) {
		String filename = "";
		HashMap curMap = null;

		switch (tag) {
		case SOLID_TAG:
			curMap = mSolidMap;
			filename = mSolidConfig;
			break;
		case MAIN_TAG:
			curMap = mMainMap;
			filename = mSystemConfig;
			break;
		case BKLS_TAG:
			curMap = mBklsMap;
			filename = mBklsConfig;
			break;
		case TDXT_TAG:
			curMap = mTdxtMap;
			filename = mTdxtConfig;
			break;
		case DZSW_TAG:
			curMap = mDzswMap;
			filename = mDzswConfig;
			break;
		case SWTD_TAG:
			curMap = mSwtdMap;
			filename = mSwtdConfig;
			break;
		case DSXB_TAG:
			curMap = mDsxbMap;
			filename = mDsxbConfig;
			break;
		case PTNQ_TAG:
			curMap = mPtnqMap;
			filename = mPtnqConfig;
			break;
		case YYXT_TAG:
			curMap = mYyxtMap;
			filename = mYyxtConfig;
			break;
		case SWLS_TAG:
			curMap = mSwlsMap;
			filename = mSwlsConfig;
			break;
		}
		// Example: a file that exists but holds only a line "abc" yields no entry, curMap stays
		// null and the file is read again on every getter call.
		if (curMap == null) {
			try {
				BufferedReader reader = null;
				// Tag 0 is checked and opened on the system path; all other tags are checked
				// against the files directory and opened through readFile.
				if (tag == 0) {
					File file = new File(FileHelper.getSystemPath(mContext)
							+ filename);
					if (!file.exists())
						return;
					reader = new BufferedReader(new InputStreamReader(
							new FileInputStream(FileHelper
									.getSystemPath(mContext) + filename)));
				} else {
					File file = new File(mContext.getFilesDir()
							+ File.separator + filename);
					if (!file.exists())
						return;
					reader = new BufferedReader(new InputStreamReader(
							mFileHelper.readFile(filename)));
				}
				String str = null;
				while ((str = reader.readLine()) != null) {
					// Splits at the first "=" only: "a=b=c" loads as key "a", value "b=c", and a
					// line "k=" loads with an empty value.
					String[] arr = str.split("=", 2);
					if (arr.length >= 2) {
						if (curMap == null)
							curMap = new HashMap();
						curMap.put(arr[0], arr[1]);
					}
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Only a map that ended up non-null is stored, so an absent file never replaces an
		// existing field with null.
		if (curMap != null) {
			switch (tag) {
			case SOLID_TAG:
				mSolidMap = curMap;
				break;
			case MAIN_TAG:
				mMainMap = curMap;
				break;
			case BKLS_TAG:
				mBklsMap = curMap;
				break;
			case TDXT_TAG:
				mTdxtMap = curMap;
				break;
			case DZSW_TAG:
				mDzswMap = curMap;
				break;
			case SWTD_TAG:
				mSwtdMap = curMap;
				break;
			case DSXB_TAG:
				mDsxbMap = curMap;
				break;
			case YYXT_TAG:
				mYyxtMap = curMap;
				break;
			case SWLS_TAG:
				mSwlsMap = curMap;
				break;
			case PTNQ_TAG:
				mPtnqMap = curMap;
				break;
			}
		}
	}

	/**
	 * Builds the instance on the first call and keeps it; the context passed to later calls is
	 * ignored.
	 */
	public static PubProperty getPubProperty(Context context) {
		if (mPubProperty == null)
			mPubProperty = new PubProperty(context);
		return mPubProperty;
	}

	/**
	 * Rewrites the whole file from the map, so it expects that map to be non-null; every setter
	 * creates the map before calling it.
	 */
	private void setConfig(int tag) {
		String filename = "";
		HashMap curMap = null;

		switch (tag) {
		case SOLID_TAG:
			curMap = mSolidMap;
			filename = mSolidConfig;
			break;
		case MAIN_TAG:
			curMap = mMainMap;
			filename = mSystemConfig;
			break;
		case BKLS_TAG:
			curMap = mBklsMap;
			filename = mBklsConfig;
			break;
		case TDXT_TAG:
			curMap = mTdxtMap;
			filename = mTdxtConfig;
			break;
		case DZSW_TAG:
			curMap = mDzswMap;
			filename = mDzswConfig;
			break;
		case SWTD_TAG:
			curMap = mSwtdMap;
			filename = mSwtdConfig;
			break;
		case DSXB_TAG:
			curMap = mDsxbMap;
			filename = mDsxbConfig;
			break;
		case PTNQ_TAG:
			curMap = mPtnqMap;
			filename = mPtnqConfig;
			break;
		case YYXT_TAG:
			curMap = mYyxtMap;
			filename = mYyxtConfig;
			break;
		case SWLS_TAG:
			curMap = mSwlsMap;
			filename = mSwlsConfig;
			break;
		}
		PrintWriter writer;
		try {
			if (tag == 0) {
				writer = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(
								FileHelper.getSystemPath(mContext) + filename))));
			} else {
				writer = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(mFileHelper
								.wirteFile(filename))));
			}

			// Lines come out in HashMap order, which can differ from write to write; a null value
			// is written as the text "null" and reads back as that four-letter string.
			Set<String> ks = curMap.keySet();
			for (String key : ks) {
				// A key containing "=" does not survive a reload: key "a=b" with value "c" is
				// written "a=b=c" and reads back as key "a", value "b=c".
				writer.println(key + "=" + (String) curMap.get(key));
			}
			writer.close();
		} catch (IOException e) {
			Log.e(getClass().getName(), e.toString());
		}
	}

	/**
	 * Deletes eight files but never solid or main, and drops their cached maps so later setters
	 * do not write the old entries back.
	 */
	public void clearConfig() {
		mFileHelper.removeFile(mBklsConfig);
		mFileHelper.removeFile(mTdxtConfig);
		mFileHelper.removeFile(mDzswConfig);
		mFileHelper.removeFile(mSwtdConfig);
		mFileHelper.removeFile(mDsxbConfig);
		mFileHelper.removeFile(mPtnqConfig);
		mFileHelper.removeFile(mYyxtConfig);
		mFileHelper.removeFile(mSwlsConfig);
		mBklsMap = null;
		mTdxtMap = null;
		mDzswMap = null;
		mSwtdMap = null;
		mDsxbMap = null;
		mPtnqMap = null;
		mYyxtMap = null;
		mSwlsMap = null;
	}

	/**
	 * Each getter follows the same path: load if needed, then return "" both when the file gave no
	 * map and when the key is absent, so callers never receive null.
	 */
	public String getBkls(String key) {
		getConfig(BKLS_TAG);
		String rs = "";
		if (mBklsMap == null)
			rs = "";
		else {
			rs = (String) mBklsMap.get(key);
			if (rs == null)
				rs = "";
		}
		return rs;
	}

	public String getDsxb(String key) {
		getConfig(DSXB_TAG);
		String rs = "";
		if (mDsxbMap == null)
			rs = "";
		else {
			rs = (String) mDsxbMap.get(key);
			if (rs == null)
				rs = "";
		}
		return rs;
	}

	public String getDzsw(String key) {
		getConfig(DZSW_TAG);
		String rs = "";
		if (mDzswMap == null)
			rs = "";
		else {
			rs = (String) mDzswMap.get(key);
			if (rs == null)
				rs = "";
		}
		return rs;
	}

	public String getPtnq(String key) {
		getConfig(PTNQ_TAG);
		String rs = "";
		if (mPtnqMap == null)
			rs = "";
		else {
			rs = (String) mPtnqMap.get(key);
			if (rs == null)
				rs = "";
		}
		return rs;
	}

	public String getSolid(String key) {
		getConfig(SOLID_TAG);
		String rs = "";
		if (mSolidMap == null)
			rs = "";
		else {
			rs = (String) mSolidMap.get(key);
			if (rs == null)
				rs = "";
		}
		return rs;
	}

	public String getSwls(String key) {
		getConfig(SWLS_TAG);
		String rs = "";
		if (mSwlsMap == null)
			rs = "";
		else {
			rs = (String) mSwlsMap.get(key);
			if (rs == null)
				rs = "";
		}
		return rs;
	}

	public String getSwtd(String key) {
		getConfig(SWTD_TAG);
		String rs = "";
		if (mSwtdMap == null)
			rs = "";
		else {
			rs = (String) mSwtdMap.get(key);
			if (rs == null)
				rs = "";
		}
		return rs;
	}

	public String getSystem(String key) {
		getConfig(MAIN_TAG);
		String rs = "";
		if (mMainMap == null)
			rs = "";
		else {
			rs = (String) mMainMap.get(key);
			if (rs == null)
				rs = "";
		}
		return rs;
	}

	public String getTdxt(String key) {
		getConfig(TDXT_TAG);
		String rs = "";
		if (mTdxtMap == null)
			rs = "";
		else {
			rs = (String) mTdxtMap.get(key);
			if (rs == null)
				rs = "";
		}
		return rs;
	}

	public String getYyxt(String key) {
		getConfig(YYXT_TAG);
		String rs = "";
		if (mYyxtMap == null)
			rs = "";
		else {
			rs = (String) mYyxtMap.get(key);
			if (rs == null)
				rs = "";
		}
		return rs;
	}

	/**
	 * Each setter call rewrites the full file, so setting three keys in a row performs three
	 * complete writes.
	 */
	public void setBkls(String key, String value) {
		if (mBklsMap == null)
			mBklsMap = new HashMap();
		mBklsMap.put(key, value);
		setConfig(BKLS_TAG);
	}

	public void setDsxb(String key, String value) {
		if (mDsxbMap == null)
			mDsxbMap = new HashMap();
		mDsxbMap.put(key, value);
		setConfig(DSXB_TAG);
	}

	public void setDzsw(String key, String value) {
		if (mDzswMap == null)
			mDzswMap = new HashMap();
		mDzswMap.put(key, value);
		setConfig(DZSW_TAG);
	}

	public void setPtnq(String key, String value) {
		if (mPtnqMap == null)
			mPtnqMap = new HashMap();
		mPtnqMap.put(key, value);
		setConfig(PTNQ_TAG);
	}

	/**
	 * Unlike the other setters, this writes to the system path through a plain FileOutputStream,
	 * and clearConfig leaves this file in place.
	 */
	public void setSolid(String key, String value) {
		if (mSolidMap == null)
			mSolidMap = new HashMap();
		mSolidMap.put(key, value);
		setConfig(SOLID_TAG);
	}

	public void setSwls(String key, String value) {
		if (mSwlsMap == null)
			mSwlsMap = new HashMap();
		mSwlsMap.put(key, value);
		setConfig(SWLS_TAG);
	}

	public void setSwtd(String key, String value) {
		if (mSwtdMap == null)
			mSwtdMap = new HashMap();
		mSwtdMap.put(key, value);
		setConfig(SWTD_TAG);
	}

	public void setSystem(String key, String value) {
		if (mMainMap == null)
			mMainMap = new HashMap();
		mMainMap.put(key, value);
		setConfig(MAIN_TAG);
	}

	public void setTdxt(String key, String value) {
		if (mTdxtMap == null)
			mTdxtMap = new HashMap();
		mTdxtMap.put(key, value);
		setConfig(TDXT_TAG);
	}

	public void setYyxt(String key, String value) {
		if (mYyxtMap == null)
			mYyxtMap = new HashMap();
		mYyxtMap.put(key, value);
		setConfig(YYXT_TAG);
	}
}
