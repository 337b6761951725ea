/*
 * Switches auto-save off when its radio becomes checked. It writes the mode only if auto-save
 * currently reads as on, so checking the radio to match stored state writes nothing.
 */
package settings.view;

import android.widget.CompoundButton;

import ltd.pte.wavea.snowwhiteanother.SnowWhiteAnother;

final class RadioOffListener implements CompoundButton.OnCheckedChangeListener {

    final OptionView optionView;

	RadioOffListener(OptionView optionview) {
        super();
        optionView = optionview;
	}

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        // 2 switches auto save off
        if(isChecked&&SnowWhiteAnother.isAutoSave(optionView.getContext())){
        	SnowWhiteAnother.setAutoSaveMode(optionView.getContext(),2);
        }

    }
}
