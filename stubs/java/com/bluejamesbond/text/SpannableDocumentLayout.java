/*
 * Stand-in for the TextJustify-Android library (com.bluejamesbond.text), which no registry serves: only the members
 * the app calls; lays text out for real with the platform's StaticLayout.
 */
package com.bluejamesbond.text;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

import text.widget.TextWidgetController;

/*
 * Stand-in for the TextJustify-Android library (com.bluejamesbond.text), which no registry serves: only the members
 * the app calls. Lays out spannable text with the platform's StaticLayout; with hyphenation on, the version-specific
 * subclass places the soft hyphens ({@link #getHyphenatedLayout(int)}).
 */
public abstract class SpannableDocumentLayout extends IDocumentLayout {

    protected final Context context;

    protected final TextWidgetController textWidget;

    protected final Listener listener;

    /** The text as set, before hyphens are placed. */
    protected CharSequence originalText = "";

    protected SpannableDocumentLayout(Context context, TextPaint basePaint, TextWidgetController textWidget,
                                      Listener listener) {
        super(basePaint);
        this.context = context;
        this.textWidget = textWidget;
        this.listener = listener;
    }

    @Override
    public void setText(CharSequence text) {
        super.setText(text);
        originalText = getText();
    }

    @Override
    protected Layout createLayout(int width) {
        Layout result = params.isHyphenated()
                ? getHyphenatedLayout(width)
                : createStaticLayout(new SpannableStringBuilder(originalText), getPaint(), width);
        if (listener != null) {
            listener.onLayoutCreated(result);
        }
        return result;
    }

    /**
     * @return the layout of the text at {@code width} with hyphens placed at the soft hyphens where words break
     */
    protected abstract Layout getHyphenatedLayout(int width);

    /** Length of the hyphen put where a word breaks. */
    protected static final int HYPHEN_LENGTH = 1;

    /**
     * @return whether {@code text} fits in one line of {@code width} pixels
     */
    protected static boolean fitsInLine(SpannableStringBuilder text, TextPaint paint, int width) {
        return createStaticLayout(text, paint, width).getLineCount() == 1;
    }

    /**
     * The same as {@link #tokenize2}.
     */
    protected static List<Integer> tokenize(CharSequence text, int start, int end, char delimiter) {
        return tokenize2(text, start, end, delimiter);
    }

    protected static StaticLayout createStaticLayout(SpannableStringBuilder text, TextPaint paint, int width) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(0, width)).build();
    }

    /**
     * @return the text of line {@code lineIndex} (1-based) of the layout, empty past the last line
     */
    protected static CharSequence getLine(Layout layout, int lineIndex) {
        if (lineIndex < 1 || lineIndex > layout.getLineCount()) {
            return "";
        }
        return layout.getText().subSequence(layout.getLineStart(lineIndex - 1), layout.getLineEnd(lineIndex - 1));
    }

    /**
     * @return the positions of {@code delimiter} in {@code text} from {@code start} to before {@code end}
     */
    protected static List<Integer> tokenize2(CharSequence text, int start, int end, char delimiter) {
        List<Integer> positions = new ArrayList<>();
        int last = Math.min(end, text.length());
        for (int i = Math.max(0, start); i < last; i++) {
            if (text.charAt(i) == delimiter) {
                positions.add(i);
            }
        }
        return positions;
    }

    /**
     * Removes soft hyphens that directly follow another one.
     */
    protected static void removeDuplicateSoftHyphens(SpannableStringBuilder text) {
        for (int i = text.length() - 1; i > 0; i--) {
            if (text.charAt(i) == '\u00AD' && text.charAt(i - 1) == '\u00AD') {
                text.delete(i, i + 1);
            }
        }
    }

    /**
     * Removes the soft hyphens between {@code start} and {@code end}.
     */
    protected static void removeSoftHyphens(SpannableStringBuilder text, int start, int end) {
        for (int i = Math.min(end, text.length()) - 1; i >= start; i--) {
            if (text.charAt(i) == '\u00AD') {
                text.delete(i, i + 1);
            }
        }
    }

    /**
     * Told of each layout made.
     */
    public interface Listener {
        void onLayoutCreated(Layout layout);
    }
}
