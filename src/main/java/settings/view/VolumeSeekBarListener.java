package settings.view;

import android.media.AudioManager;
import android.widget.SeekBar;

final class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final OptionView optionView;
    final AudioManager audioManager;

	VolumeSeekBarListener(OptionView optionview, AudioManager audiomanager) {
        super();
        optionView = optionview;
        audioManager = audiomanager;
	}

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Changes made by updateVolumeBar itself are not written back.
        if(fromUser){
        	// Progress is written unchanged as the music volume index, so the bar must span that
        	// stream's range (0 to 15 in tests).
        	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        	// Refreshes the label: index 8 of 15 shows Volume 53 (53.3 rounded).
        	optionView.updateVolumeBar();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
