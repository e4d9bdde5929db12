package com.google.firebase.storage.i0.j;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public interface a_2 {
	/**
	 * Returns an HTTP connection for the URL; failures to open surface as IOException.
	 */
	HttpURLConnection a(URL url) throws IOException;
}
