/*
 * Turns push off when its radio becomes checked. It writes only if push is currently enabled, so
 * checking the radio to match stored state stores nothing.
 */
package settings.view;

import android.util.Log;
import android.widget.CompoundButton;

import ltd.pte.wavea.snowwhiteanother.SnowWhiteAnother;

final class PushOffListener implements CompoundButton.OnCheckedChangeListener {

    final OptionView optionView;

	PushOffListener(OptionView optionview) {
        super();
        optionView = optionview;
	}

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        // Unchecking is ignored; the opposite radio's listener handles the other direction.
        if(isChecked){
        	Log.e("","push_off");
        	if(SnowWhiteAnother.isPushEnabled(optionView.getContext()))
        		SnowWhiteAnother.setPushEnabled(optionView.getContext(),false);
        }
    }
}
