/*
 * Fetches the store page for a package and reads the whole reply body as one integer version code.
 * Every failure path yields 0.
 */
package com.solmelin.darkeden.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the app store for the current version code of a package.
 */
public class MarketVersionChecker {

	/** The store's address; a run points it at its store. */
	public static String storeUrl = "https://play.google.com/store/apps/details";

	/** The version code the store answers for packageName; 0 when it gives none or fails. */
	public static int getMarketVersion(String packageName) {
		HttpURLConnection conn = null;
		try {
			// The package name is URL-encoded so that it stays intact as the id query value.
			conn = (HttpURLConnection) new URL(storeUrl + "?id=" + URLEncoder.encode(packageName, "UTF-8")).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Only a 200 reply counts. Redirects and error codes return 0 without the body being
			// read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return 0;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0) body.write(buffer, 0, n);
			in.close();
			// Surrounding whitespace is trimmed. Any other text makes parseInt throw, and the
			// catch turns that into 0.
			return Integer.parseInt(body.toString("UTF-8").trim());
		} catch (Exception e) {
			return 0;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
