package ltd.pte.wavea.snowwhiteanother;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SnowWhiteAnotherTest {

	/**
	 * Robolectric gives each test a fresh application, so preferences and volume start unset.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final AudioManager audioManager =
			(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

	private SnowWhiteAnother start() {
		return Robolectric.buildActivity(SnowWhiteAnother.class).setup().get();
	}

	private static boolean checked(SnowWhiteAnother activity, int id) {
		return ((RadioButton) activity.findViewById(id)).isChecked();
	}

	private static String text(SnowWhiteAnother activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void panelShowsStoredSettingsAndVolume() {
		SnowWhiteAnother.setAutoSaveMode(context, 2);
		SnowWhiteAnother.setPushEnabled(context, false);
		// The volume is set before start so the panel reads it when built.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		SnowWhiteAnother activity = start();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.option_view).getVisibility());
		assertTrue(checked(activity, R.id.rb_off));
		assertFalse(checked(activity, R.id.rb_on));
		assertTrue(checked(activity, R.id.push_off));
		assertFalse(checked(activity, R.id.push_on));
		SeekBar bar = (SeekBar) activity.findViewById(R.id.skbar_soundbar);
		// 15 is the music stream's maximum; "Volume 47" is 7 of 15 as a rounded percent (46.7).
		assertEquals(15, bar.getMax());
		assertEquals(7, bar.getProgress());
		assertEquals("Volume 47", text(activity, R.id.txt_soundbar));
	}

	@Test
	public void unsetSettingsCountAsOn() {
		SnowWhiteAnother activity = start();
		assertTrue(checked(activity, R.id.rb_on));
		assertTrue(checked(activity, R.id.push_on));
	}

	@Test
	public void autoSaveIsStoredAndShownAgain() {
		SnowWhiteAnother activity = start();
		activity.findViewById(R.id.rb_off).performClick();
		assertFalse(checked(activity, R.id.rb_on));
		assertFalse(SnowWhiteAnother.isAutoSave(context));
		// A new activity reads the stored value, proving it was saved and not only checked.
		assertTrue(checked(start(), R.id.rb_off));

		activity.findViewById(R.id.rb_on).performClick();
		assertTrue(SnowWhiteAnother.isAutoSave(context));
		assertTrue(checked(start(), R.id.rb_on));
	}

	@Test
	public void pushIsStoredAndShownAgain() {
		SnowWhiteAnother activity = start();
		activity.findViewById(R.id.push_off).performClick();
		assertFalse(checked(activity, R.id.push_on));
		assertFalse(SnowWhiteAnother.isPushEnabled(context));
		assertTrue(checked(start(), R.id.push_off));

		activity.findViewById(R.id.push_on).performClick();
		assertTrue(SnowWhiteAnother.isPushEnabled(context));
		assertTrue(checked(start(), R.id.push_on));
	}

	@Test
	public void movingTheBarSetsTheMusicVolume() {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		SnowWhiteAnother activity = start();
		SeekBar bar = (SeekBar) activity.findViewById(R.id.skbar_soundbar);
		// A key press counts as a user change, so the volume is written: 7 becomes 8, shown as 53
		// (53.3 rounded).
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));

		assertEquals(8, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Volume 53", text(activity, R.id.txt_soundbar));
	}

	@Test
	public void panelButtonsReachTheActivity() {
		SnowWhiteAnother activity = start();
		View panel = activity.findViewById(R.id.option_view);

		activity.findViewById(R.id.txt_htp).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("How to play", text(activity, R.id.txt_screen));

		// Tapping the screen text shows the panel again before the next button is pressed.
		activity.findViewById(R.id.txt_screen).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		activity.findViewById(R.id.txt_backtomain).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("Main screen", text(activity, R.id.txt_screen));

		activity.findViewById(R.id.txt_screen).performClick();
		activity.findViewById(R.id.txt_exit).performClick();
		// isFinishing is checked because finish does not destroy the activity at once.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void systemBarsHideOneSecondAfterThePanelShows() {
		int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		SnowWhiteAnother activity = start();
		View panel = activity.findViewById(R.id.option_view);

		// With the panel hidden first, no hiding flags appear even after two seconds.
		activity.findViewById(R.id.txt_backtomain).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, panel.getSystemUiVisibility() & hidden);

		activity.findViewById(R.id.txt_screen).performClick();
		// The flags must appear exactly 1000 ms after the panel shows, not at 999.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertEquals(0, panel.getSystemUiVisibility() & hidden);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(hidden, panel.getSystemUiVisibility() & hidden);
	}
}
