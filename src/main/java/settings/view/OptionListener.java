package settings.view;

/**
 * Receives the clicks on the panel's text buttons.
 */
public interface OptionListener {

	/**
	 * These are called only after OptionView.setListener; earlier clicks are dropped.
	 */
	void onHowToPlay();

	void onBackToMain();

	void onExit();
}
