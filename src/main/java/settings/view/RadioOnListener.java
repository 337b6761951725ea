/*
 * Switches auto-save on when its radio becomes checked. It writes the mode only if auto-save
 * currently reads as off, so checking the radio to match stored state writes nothing.
 */
package settings.view;

import android.widget.CompoundButton;

import ltd.pte.wavea.snowwhiteanother.SnowWhiteAnother;

final class RadioOnListener implements CompoundButton.OnCheckedChangeListener {

    final OptionView optionView;

	RadioOnListener(OptionView optionview) {
        super();
        optionView = optionview;
	}

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        // 1 switches auto save on
        if(isChecked&&!SnowWhiteAnother.isAutoSave(optionView.getContext())){
        	SnowWhiteAnother.setAutoSaveMode(optionView.getContext(),1);
        }

    }
}
