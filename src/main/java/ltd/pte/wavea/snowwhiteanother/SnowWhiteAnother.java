package ltd.pte.wavea.snowwhiteanother;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import settings.view.OptionListener;
import settings.view.OptionView;

/**
 * The app's activity. The game's screens are not part of this project: a text view stands in
 * for them and names the screen the game is on, with the options panel over it.
 */
public class SnowWhiteAnother extends Activity implements OptionListener {

	private static final String PREFS = "settings";
	private static final String KEY_AUTO_SAVE = "auto_save_mode";
	private static final String KEY_PUSH = "push_enabled";

	private TextView screen;
	private OptionView optionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		screen = (TextView) findViewById(R.id.txt_screen);
		optionView = (OptionView) findViewById(R.id.option_view);
		optionView.setListener(this);
		// Tapping the screen text brings back the panel that showScreen hides.
		screen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				optionView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onHowToPlay() {
		showScreen(R.string.screen_how_to_play);
	}

	@Override
	public void onBackToMain() {
		showScreen(R.string.screen_main);
	}

	@Override
	public void onExit() {
		finish();
	}

	/**
	 * Hides the panel before naming the new screen; name is a string resource id.
	 */
	private void showScreen(int name) {
		optionView.setVisibility(View.GONE);
		screen.setText(name);
	}

	/**
	 * All settings share one private preferences file, named by PREFS.
	 */
	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Mode 1 is on, 2 off; unset counts as on. */
	public static boolean isAutoSave(Context context) {
		return preferences(context).getInt(KEY_AUTO_SAVE, 1) == 1;
	}

	/**
	 * Any mode other than 1 reads back as off. apply writes to disk later, but reads in this
	 * process see the new value at once.
	 */
	public static void setAutoSaveMode(Context context, int mode) {
		preferences(context).edit().putInt(KEY_AUTO_SAVE, mode).apply();
	}

	/** Unset counts as on. */
	public static boolean isPushEnabled(Context context) {
		return preferences(context).getBoolean(KEY_PUSH, true);
	}

	public static void setPushEnabled(Context context, boolean enabled) {
		preferences(context).edit().putBoolean(KEY_PUSH, enabled).apply();
	}
}
