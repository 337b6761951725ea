package settings.view;

import android.view.View;

final class HowToPlayClickListener implements View.OnClickListener {

    final OptionView optionView;

	HowToPlayClickListener(OptionView optionview) {
        super();
        optionView = optionview;
	}

    @Override
    public final void onClick(View view) {
        // A click before setListener is dropped, as with the other panel buttons.
        if(optionView.listener != null){
        	optionView.listener.onHowToPlay();
        }
    }
}
