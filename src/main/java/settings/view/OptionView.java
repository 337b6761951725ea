/*
 * Settings panel that mirrors the stored auto-save, push and music-volume state into its widgets,
 * and wires each widget to a listener holding a reference back to the panel. onFinishInflate
 * attaches the listeners first, then sets the initial checked states and the volume bar. Becoming
 * visible refreshes auto-save and volume and posts autoHideRunnable once after 1000 ms; any other
 * visibility cancels it.
 */
package settings.view;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ltd.pte.wavea.snowwhiteanother.R;
import ltd.pte.wavea.snowwhiteanother.SnowWhiteAnother;

public class OptionView extends RelativeLayout {

	/**
	 * Posted through handler. autoHideScheduled is set when it is posted and cleared when
	 * cancelAutoHide removes it.
	 */
	Runnable autoHideRunnable = new AutoHideRunnable(this);
	OptionListener listener = null;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs this view.
	 */
	Handler handler = new Handler();
	boolean autoHideScheduled = false;
	
	public OptionView(Context context) {
		super(context);
	}
	
	public OptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public OptionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		// visibility is the value reported for changedView, which may be this view or an ancestor.
		if (visibility == View.VISIBLE) {
			updateAutoSaveState();
			updateVolumeBar();
			scheduleAutoHide();
		} else {
			cancelAutoHide();
		}
	}
	
	public final void updateVolumeBar(){
		AudioManager audioManager=(AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取最大音量
		int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前音量
		SeekBar seekBar=(SeekBar)this.findViewById(R.id.skbar_soundbar);
		seekBar.setMax(maxVolume);
		seekBar.setProgress(curVolume);
		// Percentage shown in the label, rounded. For example, volume 7 of 15 gives 46.67, shown
		// as 47, while the bar itself uses the raw 0 to 15 range. A maximum of 0 makes the float
		// division NaN, and Math.round then gives 0.
		int progress=Math.round((float) curVolume / maxVolume * 100);
		TextView textView=(TextView)this.findViewById(R.id.txt_soundbar);
		textView.setText(getContext().getString(R.string.sound_volume)+" "+Integer.toString(progress));
	}
	
	private void updateAutoSaveState(){
		RadioButton btn_on=(RadioButton)this.findViewById(R.id.rb_on);
		RadioButton btn_off=(RadioButton)this.findViewById(R.id.rb_off);
		boolean isAuto=SnowWhiteAnother.isAutoSave(getContext());
		// Checks the radio that matches the stored flag. Its listener then fires but writes
		// nothing, because the stored state already agrees.
		if(!isAuto){
			btn_off.setChecked(true);
		}else{
			btn_on.setChecked(true);
		}
	}
	
	public final void setListener(OptionListener value){
		listener=value;
	}
	
	private void scheduleAutoHide() {
		// The flag prevents a second pending post when both onFinishInflate and
		// onVisibilityChanged schedule.
		if(!autoHideScheduled) {
			autoHideScheduled=true;
			handler.postDelayed(autoHideRunnable, 1000);
		}
	}

	public final void cancelAutoHide() {
		if(autoHideScheduled) {
			autoHideScheduled=false;
			handler.removeCallbacks(autoHideRunnable);
		}
	}

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		final AudioManager audioManager=(AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
		SeekBar seekBar=(SeekBar)this.findViewById(R.id.skbar_soundbar);
		// Listeners are attached before the setChecked calls below, so those calls reach them.
		// Each listener writes only when the stored value differs, which makes the initial setup
		// store nothing.
		seekBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this, audioManager));
		RadioButton btn_on=(RadioButton)this.findViewById(R.id.rb_on);
		RadioButton btn_off=(RadioButton)this.findViewById(R.id.rb_off);
		btn_on.setOnCheckedChangeListener(new RadioOnListener(this));
		btn_off.setOnCheckedChangeListener(new RadioOffListener(this));
		RadioButton push_on=(RadioButton)this.findViewById(R.id.push_on);
		RadioButton push_off=(RadioButton)this.findViewById(R.id.push_off);
		push_on.setOnCheckedChangeListener(new PushOnListener(this));
		push_off.setOnCheckedChangeListener(new PushOffListener(this));
		final View txt_htp = this.findViewById(R.id.txt_htp);
		txt_htp.setOnClickListener(new HowToPlayClickListener(this));
		final View txt_backtomain = this.findViewById(R.id.txt_backtomain);
		txt_backtomain.setOnClickListener(new BackToMainClickListener(this));
		final View txt_exit = this.findViewById(R.id.txt_exit);
		txt_exit.setOnClickListener(new ExitClickListener(this));

		updateAutoSaveState();
		boolean isPush=SnowWhiteAnother.isPushEnabled(getContext());
		if(!isPush){
			push_off.setChecked(true);
		}else{
			push_on.setChecked(true);
		}
		updateVolumeBar();
		scheduleAutoHide();
	}
}
