package zrw.cleandrawing.app.pojo;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;

public class ColorPalette extends ColorPickerDialog {
	public static final int[] DEFAULT_COLORS = {
			-16777216, -13163208, -8773318, -2014911,
			-24464, -3912407, -16586, -3467,
			-9094855, -3180201, -11861, -13007526,
			-8134580, -2293904, -14402719, -13068033,
			-9507073, -9950334, -4243533, -32598,
			-12699812, -8878933, -5063486, -1
	};

	public static int[] getPalette(String type) {
		// A null type throws NullPointerException; unknown types get the same palette as
		// "MATERIAL".
		switch (type) {
			case "MAIL24":
				return DEFAULT_COLORS;
			case "MATERIAL":
				return ColorPickerDialog.MATERIAL_COLORS;
			default:
				return ColorPickerDialog.MATERIAL_COLORS;
		}
	}
}
