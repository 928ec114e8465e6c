/*
 * Extends the color picker dialog with a lookup that picks which fixed list of ARGB colors a
 * picker should offer.
 */
package zrw.cleandrawing.app.pojo;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;

public class ColorPalette extends ColorPickerDialog {
	public static final int[] DEFAULT_COLORS = {
			0xFF000000, 0xFF372538, 0xFF7A213A, 0xFFE14141,
			0xFFFFA070, 0xFFC44D29, 0xFFFFBF36, 0xFFFFF275,
			0xFF753939, 0xFFCF7957, 0xFFFFD1AB, 0xFF39855A,
			0xFF83E04C, 0xFFDCFF70, 0xFF243B61, 0xFF3898FF,
			0xFF6EEEFF, 0xFF682B82, 0xFFBF3FB3, 0xFFFF80AA,
			0xFF3E375C, 0xFF7884AB, 0xFFB2BCC2, 0xFFFFFFFF
	};

	/**
	 * Only "MAIL24" returns the local list; "MATERIAL" and any other name fall back to the
	 * library's material colors. A null type throws, because a switch on a String dereferences it.
	 */
	public static int[] getPalette(String type) {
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
