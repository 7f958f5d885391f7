import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Makes the placeholder images: each a small PNG of one solid shape in its own colour, with its
 * word (if it has one) in black or white, whichever reads better on that colour. Shapes with a word
 * are rounded; the rest (key and bar backgrounds, lights) are plain rectangles.
 *
 * Usage: java src/main/art/MakeArt.java src/main
 *
 * A row is: file, width, height, word, colour (#RRGGBB or #AARRGGBB) and, for theme rows, the
 * JBStyle colour after the Default one. Theme rows are written into assets/Theme/Default/ and
 * assets/Theme/JBStyle/ (sizes at the themes' density 240), the others into res/drawable (mdpi).
 * Sizes: the keyboard scales every key icon by the factor that keeps sym_speak within 60% of a
 * narrow key (KeyboardLayout), so sym_speak stays narrow and the other key icons are larger; each
 * key then shrinks its icon into its own space beside its labels. The mode, +/- and resize images
 * fill their square topbar corners; the caps lights are small corner marks.
 */
public class MakeArt {

	static final String[][] THEME = {
		{"ic_theme", "48", "48", "Aa", "#3E444C", "#FAFAFA"},
		{"drawable/background", "16", "16", "", "#1E2227", "#CFD8DC"},
		{"drawable/btnletter_off_c", "12", "60", "", "#3E444C", "#FAFAFA"},
		{"drawable/btnletter_off_l", "6", "60", "", "#3E444C", "#FAFAFA"},
		{"drawable/btnletter_off_r", "6", "60", "", "#3E444C", "#FAFAFA"},
		{"drawable/btnletter_on_c", "12", "60", "", "#2F7FD0", "#33B5E5"},
		{"drawable/btnletter_on_l", "6", "60", "", "#2F7FD0", "#33B5E5"},
		{"drawable/btnletter_on_r", "6", "60", "", "#2F7FD0", "#33B5E5"},
		{"drawable/btnoptions_c", "12", "60", "", "#5B4A78", "#D1C4E9"},
		{"drawable/btnoptions_l", "6", "60", "", "#5B4A78", "#D1C4E9"},
		{"drawable/btnoptions_r", "6", "60", "", "#5B4A78", "#D1C4E9"},
		{"drawable/button_center", "12", "60", "", "#55606E", "#B0BEC5"},
		{"drawable/button_left", "6", "60", "", "#55606E", "#B0BEC5"},
		{"drawable/button_right", "6", "60", "", "#55606E", "#B0BEC5"},
		{"drawable/topbar", "12", "62", "", "#101317", "#ECEFF1"},
		{"drawable/topbar_left", "6", "62", "", "#101317", "#ECEFF1"},
		{"drawable/topbar_right", "6", "62", "", "#101317", "#ECEFF1"},
		{"drawable/symb_bar_bg", "16", "16", "", "#262B31", "#E0E6EA"},
		{"drawable/sym_space", "60", "16", "", "#C0C4C8", "#546E7A"},
		{"drawable/sym_caps_lighton", "20", "20", "", "#5CD65C", "#43A047"},
		{"drawable/sym_caps_lightoff", "20", "20", "", "#8A939E", "#607D8B"},
		{"drawable/sym_shift", "120", "50", "Shift", "#90CAF9", "#1E88E5"},
		{"drawable/sym_shift_on", "130", "50", "SHIFT", "#FFB300", "#FB8C00"},
		{"drawable/sym_backspace", "90", "50", "Del", "#EF9A9A", "#E53935"},
		{"drawable/sym_action_return", "120", "50", "Enter", "#A5D6A7", "#2E7D32"},
		{"drawable/sym_action_done", "120", "50", "Done", "#80DEEA", "#00838F"},
		{"drawable/sym_action_search", "150", "50", "Search", "#FFF59D", "#F9A825"},
		{"drawable/sym_globe", "100", "50", "Lang", "#CE93D8", "#8E24AA"},
		{"drawable/sym_speak", "44", "30", "Mic", "#F48FB1", "#D81B60"},
		{"drawable/sym_preference", "180", "50", "Settings", "#BCAAA4", "#6D4C41"},
		{"drawable/abc_mode", "40", "40", "ABC", "#FFCC80", "#EF6C00"},
		{"drawable/abc_mode_rightlang", "40", "40", "ABC", "#FFCC80", "#EF6C00"},
		{"drawable/slide_mode", "40", "40", "Slide", "#9FA8DA", "#3949AB"},
		{"drawable/slide_mode_rightlang", "40", "40", "Slide", "#9FA8DA", "#3949AB"},
		{"drawable/add", "40", "40", "+", "#E6EE9C", "#7CB342"},
		{"drawable/add_rightlang", "40", "40", "+", "#E6EE9C", "#7CB342"},
		{"drawable/sup", "40", "40", "\u2212", "#FFAB91", "#F4511E"},
		{"drawable/sup_rightlang", "40", "40", "\u2212", "#FFAB91", "#F4511E"},
		{"drawable/resize", "40", "40", "Resize", "#B0BEC5", "#546E7A"},
		{"drawable/resize_rightlang", "40", "40", "Resize", "#B0BEC5", "#546E7A"},
		{"drawable/resize_on", "40", "40", "Resize", "#FFB300", "#FB8C00"},
		{"drawable/resize_rightlang_on", "40", "40", "Resize", "#FFB300", "#FB8C00"},
	};

	static final String[][] RES = {
		{"shortcut_selectall", "60", "30", "All", "#90CAF9"},
		{"shortcut_copy", "60", "30", "Copy", "#A5D6A7"},
		{"shortcut_cut", "60", "30", "Cut", "#EF9A9A"},
		{"shortcut_paste", "60", "30", "Paste", "#FFF59D"},
		{"shortcut_cal", "60", "30", "Date", "#FFCC80"},
		{"shortcut_time", "60", "30", "Time", "#80DEEA"},
		{"shortcut_email_address", "60", "30", "Email", "#CE93D8"},
		{"shortcut_settings", "60", "30", "Setup", "#BCAAA4"},
		{"shortcut_browser", "60", "30", "Web", "#9FA8DA"},
		{"shortcut_dial", "60", "30", "Dial", "#C5E1A5"},
		{"shortcut_sms", "60", "30", "SMS", "#F48FB1"},
		{"shortcut_mail", "60", "30", "Mail", "#FFE082"},
		{"shortcut_camera", "60", "30", "Cam", "#B0BEC5"},
		{"shortcut_smiley", "60", "30", ":-)", "#FFAB91"},
		{"arrow_left", "56", "28", "Left", "#90CAF9"},
		{"arrow_down", "56", "28", "Down", "#A5D6A7"},
		{"arrow_right", "56", "28", "Right", "#FFCC80"},
		{"arrow_up", "56", "28", "Up", "#CE93D8"},
		{"ic_menu_arrowpad", "56", "28", "Menu", "#B0BEC5"},
		{"ic_menu_arrowpad_popup", "56", "28", "Menu", "#B0BEC5"},
		{"ic_resize_close", "56", "28", "Close", "#EF9A9A"},
		{"ic_resize_maximize", "56", "28", "Max", "#A5D6A7"},
		{"ic_resize_minimize", "56", "28", "Min", "#FFCC80"},
		{"ic_resizeheight", "56", "28", "Height", "#90CAF9"},
		{"ic_resizeratio_l", "56", "28", "Ratio", "#CE93D8"},
		{"ic_resizeratio_r", "56", "28", "Ratio", "#CE93D8"},
		{"ic_resizewidth_l", "56", "28", "Width", "#FFF59D"},
		{"ic_resizewidth_r", "56", "28", "Width", "#FFF59D"},
		{"mic_slash", "96", "48", "Mic off", "#B0BEC5"},
		{"bg_resize", "8", "8", "", "#4D4CAF50"},
		{"bg_stt", "8", "8", "", "#F5F9FF"},
		{"bg_stt_result", "8", "8", "", "#F7F3FC"},
	};

	public static void main(String[] args) throws Exception {
		File main = new File(args.length > 0 ? args[0] : "src/main");
		String[] themes = {"Default", "JBStyle"};
		for (int t = 0; t < themes.length; t++)
			for (String[] r : THEME)
				write(new File(main, "assets/Theme/" + themes[t] + "/" + r[0] + ".png"), r, r[4 + t]);
		for (String[] r : RES)
			write(new File(main, "res/drawable/" + r[0] + ".png"), r, r[4]);
	}

	static void write(File file, String[] row, String colour) throws Exception {
		int w = Integer.parseInt(row[1]), h = Integer.parseInt(row[2]);
		long argb = Long.parseLong(colour.substring(1), 16);
		Color fill = new Color((int) (colour.length() == 7 ? argb | 0xFF000000L : argb), true);
		// the ink of higher contrast: black above a relative luminance of 0.179
		double lum = 0;
		int[] rgb = {fill.getRed(), fill.getGreen(), fill.getBlue()};
		double[] weight = {0.2126, 0.7152, 0.0722};
		for (int i = 0; i < 3; i++) {
			double c = rgb[i] / 255.0;
			lum += weight[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
		}
		Color ink = lum > 0.179 ? Color.BLACK : Color.WHITE;
		// three palette colours (clear, fill, ink) drawn unsmoothed keep the files tiny
		byte[] r = {0, (byte) fill.getRed(), (byte) ink.getRed()};
		byte[] gr = {0, (byte) fill.getGreen(), (byte) ink.getGreen()};
		byte[] b = {0, (byte) fill.getBlue(), (byte) ink.getBlue()};
		byte[] a = {0, (byte) fill.getAlpha(), (byte) 255};
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(2, 3, r, gr, b, a));
		Graphics2D g = image.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.setColor(fill);
		String word = row[3];
		if (word.isEmpty()) {
			g.fillRect(0, 0, w, h);
		} else {
			g.fillRoundRect(0, 0, w, h, h / 2, h / 2);
			// the largest bold font, up to 70% of the height, that fits the width
			int size = h * 7 / 10;
			do
				g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size--));
			while (g.getFontMetrics().stringWidth(word) > w - 4 && size > 6);
			g.setColor(ink);
			int x = (w - g.getFontMetrics().stringWidth(word)) / 2;
			int y = (h + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2;
			g.drawString(word, x, y);
		}
		g.dispose();
		file.getParentFile().mkdirs();
		ImageIO.write(image, "png", file);
	}
}
