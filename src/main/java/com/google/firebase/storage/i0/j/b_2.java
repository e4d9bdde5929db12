package com.google.firebase.storage.i0.j;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
* Opens connections directly through {@link URL#openConnection()}
*/
public class b_2 implements a_2 {

	@Override
	public HttpURLConnection a(URL url) throws IOException {
		// The cast holds only for http or https URLs; other schemes throw ClassCastException.
		return (HttpURLConnection) url.openConnection();
	}
}
