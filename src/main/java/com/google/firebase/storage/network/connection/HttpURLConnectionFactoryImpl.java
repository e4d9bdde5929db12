/*
 * Produces connections by calling URL.openConnection and casting the result to HttpURLConnection.
 */
package com.google.firebase.storage.network.connection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
* Opens connections directly through {@link URL#openConnection()}
*/
public class HttpURLConnectionFactoryImpl implements HttpURLConnectionFactory {

	@Override
	public HttpURLConnection createInstance(URL url) throws IOException {
		// The connection object is returned unconnected, and a URL whose protocol does not give an
		// HttpURLConnection fails this cast with ClassCastException.
		return (HttpURLConnection) url.openConnection();
	}
}
