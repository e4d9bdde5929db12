/*
 * Declares one way to obtain an HttpURLConnection for a given URL.
 */
package com.google.firebase.storage.network.connection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public interface HttpURLConnectionFactory {
	HttpURLConnection createInstance(URL url) throws IOException;
}
