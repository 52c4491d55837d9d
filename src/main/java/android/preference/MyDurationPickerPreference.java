/*
 * Lets the user pick a duration in a dialog and keeps it as a persisted long count of
 * milliseconds. The dialog shows a 24-hour TimePicker whose hour and minute stand for hours and
 * minutes of duration. onTimeChanged copies each change into the hour and mins fields, and a
 * positive close writes those fields back as milliseconds and refreshes the summary.
 */
package android.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

public class MyDurationPickerPreference extends DialogPreference implements
		TimePicker.OnTimeChangedListener {
	private int hour, mins;
	private TimePicker timePicker;
	/**
	 * Fallback when nothing is persisted: 600000 ms, which getHours and getMinutes turn into
	 * 00:10.
	 */
	private long defaultValue = 600000;

	public MyDurationPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public MyDurationPickerPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		setPersistent(true);
	}

	@Override
	protected View onCreateDialogView() {
		timePicker = new TimePicker(getContext());
		timePicker.setOnTimeChangedListener(this);
		// Check which time format to use - this setting is 24 hr
		timePicker.setIs24HourView(true);
		int time = (int) getPersistedLong(defaultValue);
		int h = getHours(time);
		int m = getMinutes(time);
		if (h >= 0 && m >= 0) {
			timePicker.setCurrentHour(h);
			timePicker.setCurrentMinute(m);
		}
		return timePicker;
	}

	/**
	 * Whole hours in a millisecond count: 5400000 ms is 90 minutes, so 1 hour; getMinutes gives
	 * the remaining 30.
	 */
	private int getHours(int inputTime) {
		return (inputTime / (1000 * 60)) / 60;
	}

	private int getMinutes(int inputTime) {
		int inputMin = (inputTime / (1000 * 60)) % 60;
		return inputMin;
	}

	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		hour = hourOfDay;
		mins = minute;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		timePicker.requestFocus();
		if (positiveResult && isPersistent()) {
			setDisplayTimeAndSave(true);
		}
	}

	private void setDisplayTimeAndSave(boolean useFields) {
		int time = (int) getPersistedLong(defaultValue);
		int h = useFields ? hour : getHours(time);
		int m = useFields ? mins : getMinutes(time);
		// Single digits are padded so that 1 hour and 5 minutes show as 01:05.
		String ho = (h < 10) ? ("0" + h) : String.valueOf(h);
		String mi = (m < 10) ? ("0" + m) : String.valueOf(m);
		String summary = ho + ":" + mi;

		setSummary("Default Stopover Time: " + summary);

		persistLong(h * 60 * 60 * 1000 + (m * 60 * 1000));
	}
}
