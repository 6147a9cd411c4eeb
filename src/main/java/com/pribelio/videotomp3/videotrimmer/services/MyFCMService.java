/*
 * Overrides t, o and q of b, and each override only passes straight to the superclass, so it adds
 * no behavior of its own.
 */
package com.pribelio.videotomp3.videotrimmer.services;

import com.android.library.fcm.b;
import com.google.firebase.messaging.RemoteMessage;

public class MyFCMService extends b {

	@Override
	public String t() {
		return super.t();
	}

	@Override
	public void o(RemoteMessage remoteMessage) {
		super.o(remoteMessage);
	}

	@Override
	public void q(String token) {
		super.q(token);
	}

}
