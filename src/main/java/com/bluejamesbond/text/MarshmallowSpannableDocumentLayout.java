/*
 * Lays out text with soft hyphens (U+00AD) turned into a visible "-" wherever the front of a word
 * can be pulled up onto the previous line. Paragraphs are processed in parallel on the RxJava
 * computation scheduler. For each line, the code looks at the first word of the following line and
 * finds the rightmost of its soft hyphens whose prefix still fits after the current line,
 * collecting that character's whole-text offset. The results are sorted back by paragraph index,
 * each collected character is replaced by "-", and a final layout is built with the same
 * StaticLayout.Builder settings used for measuring.
 */
package com.bluejamesbond.text;

import util.Pair2;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import text.widget.NewlineConstants;
import text.widget.TextWidgetController;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;

public class MarshmallowSpannableDocumentLayout extends SpannableDocumentLayout {

    public MarshmallowSpannableDocumentLayout(Context widgetContext, TextPaint basePaint, TextWidgetController textWidget, Listener listener) {
        super(widgetContext, basePaint, textWidget, listener);
    }

    /**
     * Turns platform hyphenation off and uses the simple break strategy, so only the hyphens
     * placed here appear and line breaks follow the same rules the fit tests measure.
     */
    private static StaticLayout createStaticLayoutMarshmallowAndHigher(SpannableStringBuilder text, TextPaint paint, int width) {
        final StaticLayout.Builder builder =
                StaticLayout.Builder.obtain(text, 0, text.length(), paint, width);
        builder.setHyphenationFrequency(StaticLayout.HYPHENATION_FREQUENCY_NONE);
        builder.setBreakStrategy(StaticLayout.BREAK_STRATEGY_SIMPLE);
        return builder.build();
    }

    /**
     * True only when the text lays out as exactly one line at the given width.
     */
    private static boolean fitsInLineMarshmallow(SpannableStringBuilder inLine, TextPaint paint, int width) {
        return createStaticLayoutMarshmallowAndHigher(inLine, paint, width).getLineCount() == 1;
    }

    @Override
    protected Layout getHyphenatedLayout(int width) {
        SpannableStringBuilder workingText = new SpannableStringBuilder(originalText);
        TextPaint paint = (TextPaint) getPaint();

        // An empty text is laid out directly, because the final newline check reads the last
        // character.
        if (workingText.length() == 0) {
            return createStaticLayoutMarshmallowAndHigher(workingText, paint, width);
        }

        removeDuplicateSoftHyphens(workingText);

        // Each offset ends one paragraph slice and starts the next, so paragraphs.get(i - 1) is
        // paragraph i's start offset in workingText.
        final List<Integer> paragraphs = tokenize(workingText, 0, workingText.length(), '\n');
        final List<SpannableStringBuilder> paragraphsFull = new ArrayList<>();
        int startIndex = 0;

        for (Integer endOfParagraph : paragraphs) {
            paragraphsFull.add(SpannableStringBuilder.valueOf(
                    workingText.subSequence(startIndex, endOfParagraph)));
            startIndex = endOfParagraph;
        }

        // Each pair is (paragraph, index). The index lets sorted restore document order after the
        // rails finish out of order, and blockingGet holds the caller until all paragraphs are
        // done.
        final List<Integer> ops = Flowable.fromIterable(paragraphsFull)
                .zipWith(Flowable.range(0, paragraphsFull.size()),
                        Pair2::create)
                .parallel()
                .runOn(Schedulers.computation())
                .map(pair -> {
                    final List<Integer> hyphenAtPos = new ArrayList<>();
                    final Integer currentIndex = pair.second;
                    final SpannableStringBuilder currentParagraph = new SpannableStringBuilder(pair.first);
                    final SpannableStringBuilder helperStringBuilder = new SpannableStringBuilder();
                    Layout paragraphLayout = createStaticLayoutMarshmallowAndHigher(currentParagraph, paint, width);

                    // Despite the names, lineIndexPlusOne is the current line and lineIndex is the
                    // following one; getLineCount is re-read after every relayout.
                    for (int lineIndexPlusOne = 0; lineIndexPlusOne < paragraphLayout.getLineCount(); lineIndexPlusOne++) {
                        final int lineIndex, lineStart;
                        lineIndex = lineIndexPlusOne + 1;
                        final CharSequence currentLine = getLine(paragraphLayout, lineIndex);

                        // Stops when the following line's text is empty.
                        if (TextUtils.isEmpty(currentLine)) {
                            break;
                        }

                        // These are the space positions in the following line, leaving out its
                        // last character.
                        final List<Integer> lineLengthPositions = tokenize(currentLine, 0, currentLine.length() - 1, ' ');

                        // Nothing to do here since the line contains one word
                        if (lineLengthPositions.isEmpty()) {
                            continue;
                        }

                        // The following line's first word runs up to its first space.
                        final int upperBound = lineLengthPositions.get(0);
                        final CharSequence fullWord = currentLine.subSequence(0, upperBound);
                        final List<Integer> hyphenPositions = tokenize(fullWord, 0, fullWord.length() - 1, '\u00AD');

                        // A word needs at least two soft hyphens, and the loop below never tries
                        // the last one found, so a word with exactly one is not split here.
                        if (hyphenPositions.size() > 1) {
                            final int hyphenPosUpperBound;
                            // The current line's end is also the following line's start, so
                            // hyphenPosUpperBound + hyphenPos is a paragraph offset inside the
                            // following word.
                            lineStart = paragraphLayout.getLineStart(lineIndexPlusOne);
                            hyphenPosUpperBound = paragraphLayout.getLineEnd(lineIndexPlusOne);
                            int lastWorkingHyphenPos = -1;
                            // Each candidate is the current line plus the word up to and including
                            // position hyphenPos, with its last character shown as "-". The first
                            // candidate that overflows ends the search, leaving the last one that
                            // fit. For example, with the current line ending at 30 and positions 2
                            // and 5 tried, if 2 fits but 5 does not, lastWorkingHyphenPos is 32.
                            for (int i = 0; i < hyphenPositions.size() - 1; i++) {
                                final int hyphenPos = hyphenPositions.get(i);
                                helperStringBuilder.clear();
                                helperStringBuilder.append(
                                        currentParagraph.subSequence(lineStart,
                                                hyphenPosUpperBound + hyphenPos + 1));

                                int stringBuilderLength = helperStringBuilder.length();
                                helperStringBuilder.replace(stringBuilderLength - 1,
                                        stringBuilderLength, "-", 0, HYPHEN_LENGTH);

                                if (!fitsInLineMarshmallow(helperStringBuilder, paint, width)) {
                                    break;
                                }
                                lastWorkingHyphenPos = hyphenPosUpperBound + hyphenPos;
                            }

                            // The copy is edited and laid out again so that later lines are judged
                            // against the new breaks; the stored position adds the paragraph's
                            // start offset.
                            if (lastWorkingHyphenPos != -1) {
                                currentParagraph.replace(lastWorkingHyphenPos,
                                        lastWorkingHyphenPos + 1,
                                        "-", 0, HYPHEN_LENGTH);
                                hyphenAtPos.add(lastWorkingHyphenPos +
                                        (currentIndex > 0 ? paragraphs.get(currentIndex - 1) : 0));
                                paragraphLayout = createStaticLayoutMarshmallowAndHigher(currentParagraph, paint, width);
                            }
                        }
                    }
                    return new Pair2<>(pair.second, hyphenAtPos);
                }).sequential()
                .sorted((pair, pair2) -> pair.first.compareTo(pair2.first))
                .flatMap(pair -> Flowable.fromIterable(pair.second))
                .toList()
                .blockingGet();

        // Each stored position has its single character replaced by "-" in workingText.
        for (Integer hyphenPos : ops) {
            workingText.replace(hyphenPos,
                    hyphenPos + 1,
                    "-", 0, HYPHEN_LENGTH);
        }

        int workingTextLength = workingText.length();
        // Appends a newline when the text does not already end in one.
        if (workingText.charAt(workingTextLength - 1) != '\n') {
            workingText.append(NewlineConstants.NEWLINE);
        }

        return createStaticLayoutMarshmallowAndHigher(workingText, paint, width);
    }

}
