// Stand-in for the GCM client library's GCMRegistrar and for Google's registration service behind
// it: makes a registration id and sends the app the REGISTRATION broadcast.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
	public static void register(Context context, String... senderIds) {
		context.sendBroadcast(new Intent(GCMBaseIntentService.REGISTRATION)
				.setPackage(context.getPackageName()).addCategory(context.getPackageName())
				.putExtra("registration_id", UUID.randomUUID().toString()));
	}
}
