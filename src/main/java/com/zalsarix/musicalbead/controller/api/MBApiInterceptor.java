/*
 * Adds the saved auth token to each outgoing OkHttp request as an "Authorization: token <value>"
 * header, and refuses to send anything while the device is offline.
 */
package com.zalsarix.musicalbead.controller.api;

import android.text.TextUtils;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.ui.util.NetworkUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class MBApiInterceptor implements Interceptor {
	@Override
	public Response intercept(Interceptor.Chain chain) throws IOException {
		// Throwing IOException here fails the call before any request leaves the device.
		if (!NetworkUtil.isConnected(MBApplication.with())) {
			throw new IOException(Const.NETWORK_OFFLINE_MSG);
		}

		Request original = chain.request();

		String token = MBApplication.with().getPreferences().getAuth();
		// A null or empty token sends the original request untouched.
		if (!TextUtils.isEmpty(token)) {
			// header() replaces any Authorization value already on the request.
			Request request = original.newBuilder()
					.header("Authorization", "token " + token)
					.method(original.method(), original.body())
					.build();

			return chain.proceed(request);
		}
		return chain.proceed(original);
	}
}
