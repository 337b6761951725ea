/*
 * Produces the device payload: a hidden page reports its fields first, then native code fills the
 * slots the page left empty.
 */
package com.velraria.info;

import android.content.Context;

public final class DeviceInfoProvider {
	private Context context;

	public DeviceInfoProvider(Context context) {
		this.context = context;
	}

	public final String collectPayload() throws PayloadException {
		return PayloadBuilder.buildPayload(context,
				PayloadBuilder.collectJsPayload(context));
	}

}
