/*
 * A TypefaceSpan that applies a fixed Typeface to text paint for both measuring and drawing. When
 * the paint's previous typeface had bold or italic that the new typeface lacks, those styles are
 * simulated with fake bold and a text skew.
 */
package app.font;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

@SuppressLint("ParcelCreator")
public class FontSpan extends TypefaceSpan {

    public final Typeface newType;

    public FontSpan(String family, Typeface type) {
        // The family name goes only to TypefaceSpan; the overrides below never call super, so
        // newType alone sets the paint's typeface.
        super(family);
        newType = type;
    }

    // Fakes the bold/italic style of the old typeface that the new one lacks.
    public static void applyTypeface(Paint paint, Typeface tf) {
        // A paint with no typeface counts as plain style 0, so nothing is faked.
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // Keeps the style bits of the old typeface missing from the new one: old BOLD_ITALIC (3)
        // with new BOLD (1) gives 3 & ~1 = 2, ITALIC, so only the skew is added.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        applyTypeface(textPaint, newType);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        // Applying the same change for measuring as for drawing keeps text width computed with the
        // same typeface it is drawn in.
        applyTypeface(textPaint, newType);
    }

}
