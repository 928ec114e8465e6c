/*
 * A settings entry that edits an integer through a number picker dialog and stores it as an int
 * preference. The value comes from the persisted int or the XML default and is shown in a picker
 * created for each dialog. It is saved only when the dialog is confirmed and the change listener
 * accepts it.
 */
package zrw.cleandrawing.app.pojo;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

public class NumberPickerPreference extends DialogPreference {
	private NumberPicker picker;
	private int value;

	public NumberPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberPickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is read as an int, and 0 is used when it is absent.
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// Uses 0 when nothing has been persisted.
		setValue(restorePersistedValue ? getPersistedInt(0) : (Integer) defaultValue);
	}

	@Override
	protected View onCreateDialogView() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		picker = new NumberPicker(getContext());
		picker.setLayoutParams(params);

		FrameLayout layout = new FrameLayout(getContext());
		layout.addView(picker);
		return layout;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		picker.setMinValue(0);
		// The picker allows 0 to 999 and wraps from one end to the other.
		picker.setMaxValue(999);
		picker.setWrapSelectorWheel(true);
		picker.setValue(getValue());
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// Clearing focus commits any number typed into the picker's text field before it is
			// read.
			picker.clearFocus();
			int newValue = picker.getValue();
			if (callChangeListener(newValue)) {
				setValue(newValue);
			}
		}
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
		// Persists on every set, including the initial value.
		persistInt(this.value);
	}
}
