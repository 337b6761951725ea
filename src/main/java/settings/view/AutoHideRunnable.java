package settings.view;

import android.view.View;

/**
 * Sets the hiding flags on the panel; the tests see them one second after it shows.
 */
final class AutoHideRunnable implements Runnable {

    final OptionView optionView;

	AutoHideRunnable(OptionView optionview) {
        super();
        optionView = optionview;
	}

    @Override
    public final void run() {
        // Hides the navigation and status bars; a swipe shows them for a moment only.
        optionView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        		| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
