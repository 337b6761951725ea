package settings.view;

import android.view.View;

final class ExitClickListener implements View.OnClickListener {

    final OptionView optionView;

	ExitClickListener(OptionView optionview) {
        super();
        optionView = optionview;
	}

    @Override
    public final void onClick(View view) {
        // Without a listener the click does nothing; the activity sets one in onCreate.
        if(optionView.listener != null){
        	optionView.listener.onExit();
        }
    }
}
