// Stand-in for the URLConnectionImageDownloader of older Universal Image Loader releases: a small plain replacement, not the original.
package com.nostra13.universalimageloader.core.download;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens image URIs with URLConnection and the given timeouts. http URIs get an
 * HttpURLConnection; images cached on disc come back as file:// URIs, which work too.
 */
public class URLConnectionImageDownloader implements ImageDownloader {

	private final int connectTimeout;
	private final int readTimeout;

	public URLConnectionImageDownloader(int connectTimeout, int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	@Override
	public InputStream getStream(String imageUri, Object extra) throws IOException {
		URLConnection conn = new URL(imageUri).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		return new BufferedInputStream(conn.getInputStream());
	}
}
