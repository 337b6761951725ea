package settings.view;

import android.view.View;

final class BackToMainClickListener implements View.OnClickListener {

    final OptionView optionView;

	BackToMainClickListener(OptionView optionview) {
        super();
        optionView = optionview;
	}

    @Override
    public final void onClick(View view) {
        // With no listener set the click is ignored rather than throwing.
        if(optionView.listener != null){
        	optionView.listener.onBackToMain();
        }
    }
}
