/*
 * Draws text into a new ARGB bitmap of the requested size, using a color, an optional drop shadow
 * and a font. A font name containing "Helvetica" maps to the system sans-serif face; any other
 * name is loaded as an asset path. One line is centered vertically, and longer text is wrapped
 * word by word up to a line limit. No bitmap is made for null text or a non-positive size. The
 * alignment is an int compared with the enum's ordinals (Left 0, Center 1, Right 2); any other
 * value centers the text.
 */
package com.dalbetro.japppipe;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class ADStringRenderer {

	public enum ADStringRendererAlignment {
		
		Left, Center, Right
	
	}

	/**
	 * Measured in place of the real text so that line height stays the same whatever characters
	 * are drawn; it has both a capital and a descender.
	 */
	public static final String sampleString = "Ag";

	public static Bitmap renderString(String strToRender, int width, int height, String fontName, int size, int alignment, int r, int g, int b, int alpha, float shadowXoffset, float shadowYoffset, int sr, int sg, int sb, int salpha) {
		
		// Single line with 125% line spacing.
		return ADStringRenderer.renderString(strToRender, width, height, fontName, size, alignment, r, g, b, alpha, shadowXoffset, shadowYoffset, sr, sg, sb, salpha, 1, 125);
	
	}
	
	public static Bitmap renderString(String strToRender, int width, int height, String fontName, int size, int alignment, int r, int g, int b, int alpha, float shadowXoffset, float shadowYoffset, int sr, int sg, int sb, int salpha, int maxNumOfLines, int interlineSpace) {
		
		Bitmap bitmap = null;
		
		ADLog.d("ADStringRenderer", "asapppipe", "called renderString with strToRender: " + strToRender + " width: " + width + " height: " + height + " fontName: " + fontName + " size: " + size + " r: " + r + " g: " + g + " b: " + b + " alpha: " + alpha);

		if (strToRender != null && width > 0 && height > 0) {
			
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			paint.setColor(Color.rgb(r, g, b));
			paint.setAlpha(alpha);
			paint.setTextSize(size);
			
			// Only positive offsets turn the shadow on, so negative offsets alone draw no shadow;
			// the offsets are cut to whole pixels.
			if (shadowXoffset > 0 || shadowYoffset > 0) {
			
				paint.setShadowLayer(1.0f, (int)shadowXoffset, (int)shadowYoffset, Color.argb(salpha, sr, sg, sb));
			
			}
			
			if (fontName.indexOf("Helvetica") >= 0) {
				
				int style = Typeface.NORMAL;
				
				// For example, "Helvetica-Bold" gives bold sans-serif, while "Helvetica" alone
				// gives the normal style.
				if (fontName.indexOf("Bold") >= 0) {
					style = Typeface.BOLD;
				}
				
				paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, style));
				
			} else {
			
				paint.setTypeface(Typeface.createFromAsset(ADMainActivity.getMainActivity().getAssets(), fontName));
			
			}
			
			// Any other count wraps the text, and 0 means no limit on lines.
			if (maxNumOfLines == 1) {
				
				ADStringRenderer.drawSingleLineString(strToRender, canvas, width, height, paint, alignment);
			
			} else {
			
				ADStringRenderer.drawMultilineString(strToRender, canvas, width, height, paint, alignment, maxNumOfLines, interlineSpace);
	
			}

		}
		
		return bitmap;
	
	}

	private static void drawSingleLineString(String strToRender, Canvas canvas, int width, int height, Paint paint, int alignment) {
		
		int y;
		int x;
		Rect textBounds = new Rect();
		
		paint.getTextBounds(ADStringRenderer.sampleString, 0, ADStringRenderer.sampleString.length(), textBounds);
		
		if (alignment == ADStringRendererAlignment.Left.ordinal()) {
			
			paint.setTextAlign(Paint.Align.LEFT);
			x = 0;
		
		} else if (alignment == ADStringRendererAlignment.Right.ordinal()) {
			
			paint.setTextAlign(Paint.Align.RIGHT);
			x = width;
		
		} else {
		
			paint.setTextAlign(Paint.Align.CENTER);
			x = width / 2;
		
		}
		
		// Baseline that centers the sample's height: height 40 with a 20 px sample puts the
		// baseline at 30, so the glyph box spans 10 to 30.
		y = (height + textBounds.height()) / 2;
		
		canvas.drawText(strToRender, x, y, paint);
		
	}

	private static void drawMultilineString(String strToRender, Canvas canvas, int width, int height, Paint paint, int alignment, int maxNumOfLines, int interlineSpace) {
		
		int y;
		int x;
		int i;
		Rect textBounds = new Rect();
		
		// Splits on single spaces only, so a double space yields an empty word.
		String words[] = strToRender.split(" ");
		// one extra slot: the first line starts empty and every word may open a new line
		String strLines[] = new String[words.length + 1];
		
		paint.getTextBounds(ADStringRenderer.sampleString, 0, ADStringRenderer.sampleString.length(), textBounds);
		
		if (alignment == ADStringRendererAlignment.Left.ordinal()) {
			
			paint.setTextAlign(Paint.Align.LEFT);
			x = 0;
		
		} else if (alignment == ADStringRendererAlignment.Right.ordinal()) {
			
			paint.setTextAlign(Paint.Align.RIGHT);
			x = width;
		
		} else {
		
			paint.setTextAlign(Paint.Align.CENTER);
			x = width / 2;
		
		}

		int sampleHeight = textBounds.height();
		int vertSpaceBetweenLines = sampleHeight;
				
		// Spacing is a percentage of the sample height and applies only above 100: 125 with a 20
		// px sample gives 25 px. Values of 100 or less keep the spacing equal to the sample
		// height.
		if (interlineSpace > 100.0) {
		    
			vertSpaceBetweenLines = (int) (interlineSpace / 100.0 * textBounds.height());
		
		}
		
		int bestLine = 0;
		
		strLines[bestLine] = "";
		int lineWidth;
		
		for (i = 0; i < words.length; i++) {
		
			// The first line starts as "", so text added to it keeps a leading space.
			String testLine = strLines[bestLine] + " " + words[i];
			
			paint.getTextBounds(testLine, 0, testLine.length(), textBounds);
			lineWidth = textBounds.width();
			
			if (lineWidth < width) {
			
				strLines[bestLine] = strLines[bestLine] + " " + words[i];
			
			} else {
			
				// maxNumOfLines 0 means no limit; otherwise no line past the last allowed one starts.
				if (bestLine + 1 >= maxNumOfLines && maxNumOfLines != 0) {
				
					break;
				
				}
				
				bestLine++;
				// A word that alone is wider than the bitmap still gets its own line, unmeasured.
				strLines[bestLine] = words[i];
				
			}
			
		}
		
		// Turns the index of the last line into a count of lines.
		bestLine++;
		
		if (bestLine <= 1) {
			
			// If everything fit on one line, the original string is drawn by the single-line path.
			ADStringRenderer.drawSingleLineString(strToRender, canvas, width, height, paint, alignment);
		
		} else {
		
			// The block of lines is centered vertically: height 100 with 3 lines at 20 px starts
			// at y = 20, and the first baseline is one sample height lower, at y = 40.
			y = (height - (vertSpaceBetweenLines * bestLine)) / 2 + sampleHeight;
			
			for (i = 0; i < bestLine; i++) {
			
				canvas.drawText(strLines[i], x, y, paint);
				y += vertSpaceBetweenLines;
			
			}
			
		}
		
	}

}
