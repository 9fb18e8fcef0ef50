/*
 * Gathers device and app facts: a colon-separated MAC-style string, an MD5 hex digest, version
 * data, screen size, foreground state, telephony ids and a manifest meta-data value. getMacAddress
 * tries three sources in turn. First it reads the hardware address of interfaces holding a
 * non-loopback IPv4 address. Then it reads the interface named wlan0. Last it uses a value kept in
 * mac.txt under the app's files directory, generating and storing a random one when the file is
 * absent or empty. getDeviceId falls back on that string hashed with md5 together with Build
 * fields, so the stored mac.txt keeps the fallback id steady across calls while the file stays.
 */
package com.alsano.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * device info class
 */
public class DeviceInfo {

	/**
	 * Simple class name, used as the log tag for every Logger call in this class.
	 */
	private final String tag = this.getClass().getSimpleName();

	/**
	 * express the mac str
	 */
	public String getMacAddress(Context context) {
		// Stays null until a step yields an address; each later step runs only while it is null or
		// equals one of the two rejected values checked below.
		String macStr = null;
		//first try, by net interface
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			// The outer loop does not stop on a match, so a later interface with a usable address
			// replaces an earlier one and the last one found is returned.
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
				while (inetAddresses.hasMoreElements()) {
					InetAddress inetAddress = inetAddresses.nextElement();
					// A colon in the host text marks an IPv6 address, so only loopback-free IPv4
					// addresses pass; the hardware address is then read from the interface that
					// owns that address.
					if (!inetAddress.isLoopbackAddress() && !inetAddress.getHostAddress().contains(":")) {
						NetworkInterface networkInterface_mac = NetworkInterface.getByInetAddress(inetAddress);
						byte[] macByteArray = networkInterface_mac.getHardwareAddress();
						if (macByteArray != null && macByteArray.length > 0) {
							StringBuilder sBuilder = new StringBuilder();
							for (int i = 0; i < macByteArray.length; i++) {
								// Each byte becomes two uppercase hex digits, negative bytes
								// included (byte -1 gives FF), joined by colons, e.g. bytes 0x0A,
								// 0x1B give 0A:1B.
								sBuilder.append(String.format("%02X", macByteArray[i] ));
								if (i < macByteArray.length - 1) {
									sBuilder.append(":");
								}
							}
							macStr = sBuilder.toString().toUpperCase();

							// 只退出内层的地址循环
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.error(tag, e);
		}

		//second try, by net interface
		if ( macStr == null || macStr.equals("02:00:00:00:00:00") || macStr.equals("00:00:00:00:00:00")) {
			try {
				// Scans every interface by name; only wlan0 is read, and a null hardware address
				// leaves macStr as it was.
				List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface intf : interfaces) {
					// 这里的wlan0对应WiFi硬件，eth0对应有线网硬件
					if (intf.getName().equalsIgnoreCase("wlan0")) {
						byte[] mac = intf.getHardwareAddress();
						if (mac != null) {
							StringBuilder buf = new StringBuilder();
							for (int idx = 0; idx < mac.length; idx++) {
								buf.append(String.format("%02X", mac[idx]));
								if (idx < mac.length - 1)
									buf.append(":");
							}
							macStr = buf.toString().toUpperCase();
						}
					}
				}
			} catch (Exception e) {
				Logger.error(tag, e);
				// A failure here discards any partial result so the file step below runs.
				macStr = null;
			}
		}

		//third try, by saved file or random
		if ( macStr == null || macStr.equals("02:00:00:00:00:00") || macStr.equals("00:00:00:00:00:00")) {
			// mac.txt in the app's private files directory keeps a value so later calls, and
			// getDeviceId, return the same address.
			File f_mac = new File(context.getFilesDir(), "mac.txt");
			FileInputStream fis = null;
			InputStreamReader isr = null;
			BufferedReader reader = null;
			FileOutputStream fos = null;
			StringBuilder sBuilder = new StringBuilder();
			try {
				// An empty file (its write failed on an earlier call) is filled anew, as a missing one.
				if (f_mac.length() > 0) {
					fis = new FileInputStream(f_mac);
					isr = new InputStreamReader(fis);
					reader = new BufferedReader(isr);
					// Only the first line is read; the value is written without a newline, so that
					// line is the whole stored value.
					sBuilder.append(reader.readLine());
					reader.close();
					isr.close();
					fis.close();
					macStr = sBuilder.toString();
				} else {
					// A value is generated when the file exists but is empty or could be created;
					// if creation returns false, macStr stays as it was.
					if (f_mac.exists() || f_mac.createNewFile()) {
						for (int i = 0; i < 6; i++) {
							// Math.random() * 255 truncates to 0..254, so each random octet is 00
							// to FE.
							sBuilder.append(String.format("%02X", (int) (Math.random() * 255)));
							if (i < 6 - 1) {
								sBuilder.append(":");
							}
						}
						// The prefix gives a generated value seven colon-separated groups, e.g.
						// FF:1A:2B:3C:4D:5E:6F, and a leading FF, while the catch path below leads
						// with EE.
						macStr = "FF:" + sBuilder.toString().toUpperCase();
						fos = new FileOutputStream(f_mac, false);
						fos.write(macStr.getBytes());
						fos.close();
					}
				}
			} catch (Exception e) {
				Logger.error(tag, e);

				// sBuilder may already hold text from a partial read or write; it is cleared first.
				sBuilder.setLength(0);
				for (int i = 0; i < 6; i++) {
					sBuilder.append(String.format("%02X", (int) (Math.random() * 255)));
					if (i < 6 - 1) {
						sBuilder.append(":");
					}
				}
				// This value is not written to the file, so the next call may produce a different
				// one.
				macStr = "EE:" + sBuilder.toString().toUpperCase();
			} finally {
				try {
					// Closes streams left open when an exception skipped the inline close calls;
					// closing an already closed stream again has no effect.
					if (reader != null) reader.close();
					if (fos != null) fos.close();
				} catch (Exception e) {
					Logger.error(tag, e);
				}
			}
		}
		return macStr;
	}

	/**
	 * express the MD5, returns the input unchanged on failure
	 */
	public String md5(String str) {
		// Starts as the input so any failure returns it unchanged; a null str throws inside the
		// try and null is returned.
		String out = str;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The text is encoded as UTF-8 before hashing, so the digest depends on those bytes.
			byte[] md5 = md.digest(str.getBytes("UTF-8"));

			//convert to hexadecimal
			StringBuilder sbuilder = new StringBuilder(md5.length * 2);
			for (byte b : md5) {
				// Integer.toHexString drops leading zeros, so a byte below 0x10 gets a 0 first,
				// e.g. 0x0A becomes 0a; the 16-byte digest thus yields 32 lowercase hex
				// characters.
				if (  (b & 0xFF) < 0x10) {
					sbuilder.append("0");
				}
				sbuilder.append(Integer.toHexString(b & 0xFF));
			}
			out = sbuilder.toString();

		} catch (Exception e) {

			Logger.error(tag, e);
		}

		return out;
	}

	/**
	 * Reads the versionCode of this app's own package; returns 0 if the package manager cannot
	 * find it.
	 */
	public int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode	= packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			Logger.error(tag, e);
		}
		return versionCode;
	}

	/**
	 * @param cxt    Context，only for activity content
	 * @return       the screen resolution
	 */
	public String getScreenSize(Context cxt) {
		DisplayMetrics dm = new DisplayMetrics();
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		Activity act = (Activity) cxt;

		Display display = act.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// Width by height in pixels of the default display, e.g. 1920x1080.
		return screenWidth + "x" + screenHeight;
	}

	/**
	 * whether this app's process is in the foreground
	 */
	public boolean isAppForeground(Context cxt) {
		if (cxt == null) {
			return false;
		}

		ActivityManager activityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {

			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			// getRunningAppProcesses can return null: no list, not in the foreground.
			if (appProcesses == null) {
				return false;
			}
			// The first process named after the package decides; if none matches, the loop ends
			// and false is returned.
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(cxt.getPackageName())) {
					return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}

		return false;
	}

	/**
	 * express the deviceId
	 */
	public String getDeviceId(Context context) {
		String deviceId = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
			// Without the privileged phone-state right the platform throws; the MAC-based id below stands in.
			Logger.error(tag, "getDeviceId", e);
		}

		// A null or empty id from the telephony service both lead to the fallback.
		if (deviceId == null
				|| deviceId.length() <= 0) {

			String macStr = getMacAddress(context);

			// The MAC string is joined with Build fields, a null macStr appending the text null;
			// md5 turns the joined text into a 32-character hex id.
			String mult = macStr + Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.DEVICE + Build.DISPLAY + Build.HOST + Build.ID + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.TAGS + Build.TYPE + Build.USER;
			deviceId = md5(mult);
		}

		return deviceId;
	}

	/**
	 * express the IMSI
	 */
	public String getDeviceImsi(Context context) {
		String imsi = null;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		try {
			// Any exception, not only SecurityException, is caught here and leaves imsi null.
			imsi = telephonyManager.getSubscriberId();
		} catch (Exception e) {
			Logger.error(tag, "getDeviceIMSI", e);
		}

		// Null becomes an empty string, so this method never returns null.
		if (null == imsi) {
			imsi = "";
		}

		return imsi;
	}

	public String getChannelName(Context context) {
		String ret = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Reads the manifest meta-data entry under the key alsano; an absent key leaves the
			// empty string.
			Object channel = appInfo.metaData.get("alsano");
			if (channel != null) {
				ret = channel.toString();
			}
		} catch (NameNotFoundException e) {
			Logger.error(tag, "getChannelName", e);
		}
		return ret;
	}


	public String[] getVersionInfo(Context context) {
		// Index 0 holds versionName and index 1 the versionCode as text; on lookup failure both
		// stay null.
		String[] version = new String[2];
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version[0] = packageInfo.versionName;
			version[1] = String.valueOf(packageInfo.versionCode);

		} catch (NameNotFoundException e) {
			Logger.error(tag, "getVersionInfo", e);
		}
		return version;
	}

}
