package com.velraria.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoProviderTest {

	private final TimeZone timeZone = TimeZone.getDefault();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * TimeZone.setDefault is process-wide, so later tests need the old zone back.
	 */
	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(timeZone);
	}

	@Test
	public void collectPayloadJoinsPageAndDeviceFields() throws Exception {
		// A non-ASCII model checks the escaping: é becomes %E9 and 中 becomes %u4E2D, in the style
		// of JavaScript escape().
		ShadowBuild.setModel("Pixel \u00e9\u4e2d");
		TelephonyManager telephony =
				(TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setNetworkOperatorName("Op Net");
		shadowOf(telephony).setNetworkCountryIso("de");
		shadowOf(telephony).setNetworkOperator("26201");
		// Field 83 comes from this feature check: "true" here, and empty when there is no
		// PackageManager.
		shadowOf(activity.getPackageManager()).setSystemFeature("android.software.sip.voip", true);
		// New York gives -5 in field 44, and 300 and 240 in fields 55 and 56, its standard and
		// daylight offsets in minutes west of UTC.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));

		// Splitting with -1 keeps the trailing empty fields that the count of 100 includes.
		String[] fields = new DeviceInfoProvider(activity).collectPayload().split(";", -1);

		// 88 from the page and 12 of padding: the ';' in the user agent was escaped.
		assertEquals(100, fields.length);
		assertEquals("018", fields[1]);
		assertTrue(fields[2], fields[2].startsWith("Mozilla/5.0%20%28Linux%3B%20"));
		assertEquals(Locale.getDefault().toLanguageTag(), fields[3]);
		assertEquals(String.valueOf(activity.getResources().getConfiguration().screenWidthDp), fields[4]);
		assertTrue(fields[5], fields[5].matches("[1-9][0-9]*"));
		assertEquals("Pixel%20%E9%u4E2D", fields[29]);
		assertEquals(Locale.getDefault().getLanguage(), fields[32]);
		assertEquals("true", fields[41]);
		assertEquals("-5", fields[44]);
		assertEquals("300", fields[55]);
		assertEquals("240", fields[56]);
		assertEquals("true", fields[83]);
		assertEquals("Op%20Net", fields[84]);
		assertEquals("de", fields[85]);
		assertEquals("26201", fields[86]);
		assertEquals("26201", fields[87]);
	}

	@Test
	public void pageFieldsWinAndMissingSlotsAreSkipped() {
		String[] page = new String[88];
		java.util.Arrays.fill(page, "");
		page[29] = "page";
		// A value the page already gives in slot 29 is kept over the device model.
		assertEquals("page", PayloadBuilder.buildPayload(activity, String.join(";", page)).split(";")[29]);
		// An empty page yields 13 fields, all empty but slot 1, so no device field fills a slot
		// the page lacks.
		assertEquals(";018;;;;;;;;;;;", PayloadBuilder.buildPayload(activity, ""));
		// No answer on the feature leaves its slot empty.
		Context noPackageManager = new ContextWrapper(activity) {
			@Override
			public PackageManager getPackageManager() {
				return null;
			}
		};
		// Splitting with -1 keeps the empty trailing slots, so index 83 still exists.
		assertEquals("", PayloadBuilder.buildPayload(noPackageManager, String.join(";", page)).split(";", -1)[83]);
	}

	@Test
	public void scriptErrorOrSilenceReachesTheCallerAsPayloadException() throws Exception {
		// The error wins even though a result follows in the same script.
		assertPayloadException("boom",
				"<script>DeviceInsight.setJscError('boom'); DeviceInsight.setJscResult('x');</script>");
		// A page that never reports makes buildJsc give up with the timeout message.
		assertPayloadException("Timeout while collecting JSC payload", "<script></script>");
	}

	private void assertPayloadException(String message, String page) throws Exception {
		// buildJsc is static and not public, so it is called by reflection and the cause
		// unwrapped.
		Method buildJsc = PayloadBuilder.class.getDeclaredMethod(
				"buildJsc", Context.class, String.class, JsResultHolder.class);
		buildJsc.setAccessible(true);
		try {
			buildJsc.invoke(null, activity, page, new JsResultHolder());
			fail("no PayloadException");
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause() instanceof PayloadException);
			assertEquals(message, e.getCause().getMessage());
		}
	}
}
