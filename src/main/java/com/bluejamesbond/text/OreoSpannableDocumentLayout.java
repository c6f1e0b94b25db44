/*
 * Lays out text with soft hyphens (U+00AD) resolved into real breaks. Each paragraph is examined
 * in parallel on the RxJava computation scheduler, and the chosen soft hyphen, in the first word
 * of the following line, becomes "-\n", which forces the break. Offsets are stored as they would
 * be without the added newlines: workingParity removes the shift within a paragraph, and
 * workingIndex adds the accumulated shift back when the sorted hyphens are applied to the shared
 * copy. Remaining soft hyphens are stripped with removeSoftHyphens before the final layout.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.reactivex.Flowable;

public class OreoSpannableDocumentLayout extends SpannableDocumentLayout {

    private static final Logger LOG = LoggerFactory.getLogger(OreoSpannableDocumentLayout.class);

    public OreoSpannableDocumentLayout(Context widgetContext, TextPaint basePaint, TextWidgetController textWidget, Listener listener) {
        super(widgetContext, basePaint, textWidget, listener);
    }

    /**
     * Turns platform hyphenation off and uses the simple break strategy, so the final layout
     * breaks lines by the same rules the fit tests use.
     */
    private static StaticLayout createStaticLayoutOreo(SpannableStringBuilder text, TextPaint paint, int width) {
        final StaticLayout.Builder builder =
                StaticLayout.Builder.obtain(text, 0, text.length(), paint, width);
        builder.setHyphenationFrequency(StaticLayout.HYPHENATION_FREQUENCY_NONE);
        builder.setBreakStrategy(StaticLayout.BREAK_STRATEGY_SIMPLE);
        return builder.build();
    }

    /**
     * True only when the text lays out as exactly one line at the given width.
     */
    private static boolean fitsInLineOreo(SpannableStringBuilder inLine, TextPaint paint, int width) {
        return createStaticLayoutOreo(inLine, paint, width).getLineCount() == 1;
    }

    @Override
    protected Layout getHyphenatedLayout(int width) {
        final SpannableStringBuilder workingText = new SpannableStringBuilder(originalText);
        final TextPaint paint = (TextPaint) getPaint();

        // An empty text is laid out directly, because the final newline check reads the last
        // character.
        if (workingText.length() == 0) {
            return createStaticLayoutOreo(workingText, paint, width);
        }

        removeDuplicateSoftHyphens(workingText);

        // Because of the +1 below, each paragraph includes the character at its reported offset,
        // so paragraph i starts at paragraphs.get(i - 1) + 1.
        final List<Integer> paragraphs = tokenize2(workingText, 0, workingText.length(), '\n');
        final List<SpannableStringBuilder> paragraphsFull = new ArrayList<>();

        int startIndex = 0;
        final int numberOfParagraphs = paragraphs.size();
        for (int i = 0; i < numberOfParagraphs; i++) {
            final Integer endOfParagraph = paragraphs.get(i);
            // Include the newline itself, but never run past the end of the text
            final int endIndex = Math.min(endOfParagraph + 1, workingText.length());
            paragraphsFull.add(SpannableStringBuilder.valueOf(
                    workingText.subSequence(startIndex, endIndex)));
            startIndex = endIndex;
        }

        // Each pair is (paragraph, index); sorting by index restores document order after the
        // parallel rails, and blockingGet waits for all of them.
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
                    Layout paragraphLayout = createStaticLayoutOreo(currentParagraph, paint, width);
                    // Counts the "-\n" insertions in this paragraph's copy; each one replaces one
                    // character with two, shifting later copy offsets by one.
                    int workingParity = 0;

                    // lineIndexPlusOne is the current line and lineIndex is the following line;
                    // the count is re-read after each relayout.
                    for (int lineIndexPlusOne = 0; lineIndexPlusOne < paragraphLayout.getLineCount(); lineIndexPlusOne++) {
                        final int lineIndex, lineStart;
                        lineIndex = lineIndexPlusOne + 1;
                        final CharSequence currentLine = getLine(paragraphLayout, lineIndex);

                        if (TextUtils.isEmpty(currentLine)) {
                            break;
                        }

                        // These are the spaces in the following line, leaving out its last
                        // character; a line without any is skipped.
                        final List<Integer> lineLengthPositions = tokenize2(currentLine, 0, currentLine.length() - 1, ' ');

                        // Nothing to do here since the line contains one word
                        if (lineLengthPositions.isEmpty()) {
                            continue;
                        }

                        // The following line's first word, up to its first space, is the word that
                        // may be split.
                        final int upperBound = lineLengthPositions.get(0);
                        final CharSequence fullWord = currentLine.subSequence(0, upperBound);
                        final List<Integer> hyphenPositions = tokenize2(fullWord, 0, fullWord.length() - 1, '\u00AD');

                        // A word needs two or more soft hyphens before it is considered.
                        if (hyphenPositions.size() > 1) {
                            final int hyphenPosUpperBound;
                            // The current line's end equals the following line's start, so
                            // hyphenPosUpperBound + hyphenPos is a copy offset inside that word.
                            lineStart = paragraphLayout.getLineStart(lineIndexPlusOne);
                            hyphenPosUpperBound = paragraphLayout.getLineEnd(lineIndexPlusOne);
                            int lastWorkingHyphenPos = -1;
                            // Candidates are tried from left to right, and the first overflow ends
                            // the search, so lastWorkingHyphenPos holds the rightmost one that
                            // fit.
                            for (int i = 0; i < hyphenPositions.size(); i++) {
                                final int hyphenPos = hyphenPositions.get(i);
                                helperStringBuilder.clear();
                                helperStringBuilder.append(
                                        currentParagraph.subSequence(lineStart,
                                                hyphenPosUpperBound + hyphenPos + 1));

                                final int stringBuilderLength = helperStringBuilder.length();
                                helperStringBuilder.replace(stringBuilderLength - 1,
                                        stringBuilderLength,
                                        "-");

                                // Soft hyphens are stripped from the candidate before it is
                                // measured.
                                removeSoftHyphens(helperStringBuilder, 0, helperStringBuilder.length());

                                if (!fitsInLineOreo(helperStringBuilder, paint, width)) {
                                    break;
                                }
                                lastWorkingHyphenPos = hyphenPosUpperBound + hyphenPos;
                            }

                            // "-\n" makes the break explicit in the copy. The stored offset
                            // subtracts earlier insertions and adds the paragraph start. For
                            // example, at parity 1, a hit at copy offset 31 in a paragraph whose
                            // preceding newline is at 99 stores 31 - 1 + 100 = 130.
                            if (lastWorkingHyphenPos != -1) {
                                currentParagraph.replace(lastWorkingHyphenPos,
                                        lastWorkingHyphenPos + 1,
                                        "-\n");
                                hyphenAtPos.add(lastWorkingHyphenPos - workingParity +
                                        (currentIndex > 0 ? (1 + paragraphs.get(currentIndex - 1)) : 0));
                                workingParity += 1;
                                paragraphLayout = createStaticLayoutOreo(currentParagraph, paint, width);
                            }
                        }
                    }
                    return new Pair2<>(pair.second, hyphenAtPos);
                }).sequential()
                .sorted((pair, pair2) -> pair.first.compareTo(pair2.first))
                .flatMap(pair -> Flowable.fromIterable(pair.second)).
                        toList()
                .blockingGet();

        // Place hyphens
        final int numberOfHyphens = ops.size();
        // Counts the newlines inserted so far, across paragraphs, because the ops are sorted. For
        // example, stored offsets 130 and 150 are edited at 130 and 151.
        int workingIndex = 0;
        for (int i = 0; i < numberOfHyphens; i++) {
            Integer hyphenPos = ops.get(i);
            workingText.replace(hyphenPos + workingIndex,
                    hyphenPos + workingIndex + 1,
                    "-\n");

            // Skip the newline that was placed before
            workingIndex += 1;
        }

        // Runs removeSoftHyphens over the whole text after all breaks are placed.
        removeSoftHyphens(workingText, 0, workingText.length());

        int workingTextLength = workingText.length();
        // Appends a newline when the text does not already end in one.
        if (workingText.charAt(workingTextLength - 1) != '\n') {
            workingText.append(NewlineConstants.NEWLINE);
        }

        return createStaticLayoutOreo(workingText, paint, width);
    }

}
