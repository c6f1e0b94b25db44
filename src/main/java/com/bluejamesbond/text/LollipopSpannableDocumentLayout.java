/*
 * Builds a layout at a given width in which soft hyphens (U+00AD) that end a line are made
 * visible. getHyphenatedLayout copies the text, splits it into paragraphs and lays each one out in
 * parallel on the RxJava computation scheduler. For each line that ends in a soft hyphen, it turns
 * that hyphen into "-", or picks an earlier soft hyphen in the last word that fits, or moves the
 * word onto a new line. Each paragraph yields ModificationOp edits in whole-text offsets, tagged
 * with the paragraph index. The edits are sorted back into document order, applied in sequence to
 * one builder, and the result is laid out again.
 */
package com.bluejamesbond.text;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;

import text.widget.NewlineConstants;
import text.widget.TextWidgetController;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;

/**
 * Overrides only getHyphenatedLayout; the constructor passes its arguments straight to
 * SpannableDocumentLayout.
 */
public class LollipopSpannableDocumentLayout extends SpannableDocumentLayout {

    public LollipopSpannableDocumentLayout(Context widgetContext, TextPaint basePaint, TextWidgetController textWidget, Listener listener) {
        super(widgetContext, basePaint, textWidget, listener);
    }

    @Override
    protected Layout getHyphenatedLayout(int width) {
        // All edits below target this copy, so originalText itself is never modified.
        SpannableStringBuilder workingText = new SpannableStringBuilder(originalText);
        TextPaint paint = (TextPaint) getPaint();

        // An empty text is laid out directly, because the trailing-newline step at the end reads
        // the last character, which an empty builder does not have.
        if (workingText.length() == 0) {
            return createStaticLayout(workingText, paint, width);
        }

        removeDuplicateSoftHyphens(workingText);

        // Each returned offset is the exclusive end of one paragraph slice and the start of the
        // next, so paragraphs.get(i - 1) later gives paragraph i's start offset in workingText.
        final List<Integer> paragraphs = tokenize2(workingText, 0, workingText.length(), '\n');
        final List<SpannableStringBuilder> paragraphsFull = new ArrayList<>();
        int startIndex = 0;

        for (Integer endOfParagraph : paragraphs) {
            paragraphsFull.add(SpannableStringBuilder.valueOf(workingText.subSequence(startIndex, endOfParagraph)));
            startIndex = endOfParagraph;
        }

        // The parallel rails finish in any order, which is why each result carries its index and
        // is sorted before flattening; blockingGet holds the calling thread until every paragraph
        // is done.
        final List<ModificationOp> ops = Flowable.fromIterable(paragraphsFull)
                // Create indexes for each paragraph to preserve the order
                .zipWith(Flowable.range(0, paragraphsFull.size()),
                        (stringBuilder, Integer) -> new IndexedParagraph(Integer, stringBuilder))
                .parallel()
                // Compute the location of hyphens for all paragraphs
                .runOn(Schedulers.computation())
                .map(indexedParagraph -> {
                    // Holds the ops for this paragraph only; the positions stored in them are
                    // moved to whole-text offsets by adding the paragraph's start offset.
                    final List<ModificationOp> currentOperations = new ArrayList<>();
                    final int currentIndex = indexedParagraph.index;
                    // Each paragraph gets its own copy, edited as decisions are made, so every
                    // rebuilt layout already reflects the hyphens placed so far.
                    final SpannableStringBuilder currentParagraph = new SpannableStringBuilder(indexedParagraph.paragraph);
                    final SpannableStringBuilder helperStringBuilder = new SpannableStringBuilder();
                    final SpannableStringBuilder testHelperStringBuilder = new SpannableStringBuilder();
                    final Layout paragraphLayout = createStaticLayout(currentParagraph, paint, width);
                    Layout workingLayout = paragraphLayout;

                    // getLineCount is read from workingLayout on each pass, so after a relayout
                    // the loop carries on at the next index using the new line breaks.
                    for (int lineIndex = 0; lineIndex < workingLayout.getLineCount(); lineIndex++) {
                        final int lineStartOffset = workingLayout.getLineStart(lineIndex);

                        // Stops once the following line's text is empty, so a line with no
                        // successor is left unchanged.
                        if (TextUtils.isEmpty(getLine(workingLayout, lineIndex + 1))) {
                            break;
                        }

                        final CharSequence currentLine = getLine(workingLayout, lineIndex);
                        final int lineLength = currentLine.length();

                        // Only lines whose last character is a soft hyphen need work.
                        if (currentLine.charAt(lineLength - 1) != '\u00AD') {
                            continue;
                        }

                        // Clean up from previous iteration and add line from layout
                        helperStringBuilder.clear();
                        helperStringBuilder.append(currentLine);

                        final int stringBuilderLength = helperStringBuilder.length();
                        // Measures the line as it would look with the soft hyphen shown as a
                        // visible "-".
                        helperStringBuilder.replace(stringBuilderLength - 1, stringBuilderLength, "-", 0, 1);

                        // When the visible hyphen fits, the character at lineStartOffset +
                        // lineLength - 1 becomes "-". For example, a line starting at 40 with 12
                        // characters, in a paragraph starting at 200, gives startToken 52 and the
                        // op replace(251, 252).
                        if (fitsInLine(helperStringBuilder, paint, width)) {
                            final int startToken = lineStartOffset + lineLength;
                            currentParagraph.replace(startToken - 1, startToken,
                                    "-", 0, HYPHEN_LENGTH);
                            final int hyphenPosInParagraph = startToken + (currentIndex > 0 ? paragraphs.get(currentIndex - 1) : 0);
                            currentOperations.add(ModificationOp.replace(hyphenPosInParagraph - 1, hyphenPosInParagraph, "-"));
                            workingLayout = createStaticLayout(currentParagraph, paint, width);
                            continue;
                        }

                        // Attempt to fix last soft hyphen
                        final int lastSpace = Math.max(0, TextUtils.lastIndexOf(currentLine, ' '));
                        final CharSequence lastWord = currentLine.subSequence(lastSpace + 1, lineLength - 1);
                        // These are positions relative to lastWord, not to the line.
                        final List<Integer> hyphenPositions = tokenize2(lastWord, 0, lastWord.length(), '\u00AD');

                        // With no other soft hyphen to try, a newline is inserted where the last
                        // word begins so the word starts the next line, and then the trailing soft
                        // hyphen is deleted.
                        if (hyphenPositions.isEmpty()) {
                            final int startToken, paragraphIndex, hyphenPosInParagraph;
                            paragraphIndex = currentIndex > 0 ? paragraphs.get(currentIndex - 1) : 0;
                            // This is the paragraph offset just after the last space on the line.
                            startToken = lineStartOffset + lastSpace + 1;
                            currentParagraph.replace(startToken, startToken,
                                    NewlineConstants.NEWLINE, 0, NewlineConstants.NEWLINE.length());
                            hyphenPosInParagraph = paragraphIndex + startToken;
                            currentOperations.add(ModificationOp.replace(
                                    hyphenPosInParagraph, hyphenPosInParagraph,
                                    NewlineConstants.NEWLINE));
                            // The inserted newline shifted the trailing soft hyphen one place to
                            // the right, from lineStartOffset + lineLength - 1 to lineStartOffset
                            // + lineLength. That is why both the paragraph edit and the op delete
                            // the shifted character. Because ops are applied in list order, this
                            // op's offsets already count the newline added by the previous op.
                            final int startToken2, paragraphIndex2, hyphenPosInParagraph2;
                            startToken2 = lineStartOffset + lineLength;
                            currentParagraph.replace(startToken2, startToken2 + 1,
                                    "", 0, 0);
                            paragraphIndex2 = paragraphIndex;
                            hyphenPosInParagraph2 = paragraphIndex2 + startToken2 + 1;
                            currentOperations.add(ModificationOp.replace(
                                    hyphenPosInParagraph2 - 1, hyphenPosInParagraph2,
                                    ""));

                            workingLayout = createStaticLayout(currentParagraph, paint, width);
                            continue;
                        }

                        // Soft hyphens are tried from right to left and the first one that fits is
                        // kept, so the line holds as much of the word as possible.
                        for (int i = hyphenPositions.size() - 1; i >= 0; i--) {
                            // The +1 makes possibleFix end one past the reported position. For
                            // example, lastSpace 5 and a reported position of 3 give a
                            // 10-character prefix whose last character, at index 9, is shown as
                            // "-" for the fit test.
                            final int hyphenPos = hyphenPositions.get(i) + 1;
                            final CharSequence possibleFix = currentLine.subSequence(0, lastSpace + 1 + hyphenPos);

                            testHelperStringBuilder.clear();
                            testHelperStringBuilder.append(possibleFix);

                            int testStringBuilderLength = testHelperStringBuilder.length();
                            testHelperStringBuilder.replace(testStringBuilderLength - 1, testStringBuilderLength,
                                    "-", 0, HYPHEN_LENGTH);

                            // When the prefix fits, the same character in currentParagraph becomes
                            // "-" and the layout is rebuilt, so the rest of the word wraps; if no
                            // candidate fits, the line is left as it is.
                            if (fitsInLine(testHelperStringBuilder, paint, width)) {
                                final int startToken, paragraphIndex, hyphenPosInParagraph;
                                startToken = lineStartOffset + lastSpace + 1 + hyphenPos;
                                currentParagraph.replace(startToken - 1, startToken,
                                        "-", 0, HYPHEN_LENGTH);
                                paragraphIndex = startToken +
                                        (currentIndex > 0 ? paragraphs.get(currentIndex - 1) : 0);
                                currentOperations.add(ModificationOp.replace(paragraphIndex - 1, paragraphIndex, "-"));
                                workingLayout = createStaticLayout(currentParagraph, paint, width);
                                break;
                            }
                        }
                    }

                    // The index travels with the ops so that sorting can restore paragraph order.
                    return new IndexedParagraphOps(indexedParagraph.index, currentOperations);
                }).sequential()
                // Merge all work into result array dropping the indexes
                .sorted((o1, o2) -> Integer.valueOf(o1.index).compareTo(o2.index))
                .flatMap(o1 -> Flowable.fromIterable(o1.ops))
                .toList()
                .blockingGet();

        // Ops are applied in list order, paragraph by paragraph, each against the text as changed
        // by the ones before it.
        for (ModificationOp modificationOp : ops) {
            final int opStart = modificationOp.start;
            final int opStartEnd = modificationOp.end;
            final String opString = modificationOp.text;

            workingText.replace(opStart, opStartEnd, opString, 0, opString.length());
        }

        int workingTextLength = workingText.length();
        // A text that does not end in '\n' gets one appended before the final layout is built.
        if (workingText.charAt(workingTextLength - 1) != '\n') {
            workingText.replace(workingTextLength, workingTextLength,
                    NewlineConstants.NEWLINE, 0, NewlineConstants.NEWLINE.length());
        }

        return createStaticLayout(workingText, paint, width);
    }

    /**
     * One edit to workingText: the range [start, end) is replaced by text, so start == end inserts
     * and an empty text deletes.
     */
    protected static class ModificationOp {

        int start;
        int end;
        String text;

        /**
         * Sets the fields directly, with no range checks.
         */
        public static ModificationOp replace(int start, int end, String text) {
            final ModificationOp modificationOp = new ModificationOp();
            modificationOp.start = start;
            modificationOp.end = end;
            modificationOp.text = text;
            return modificationOp;
        }
    }

    /**
     * Pairs a paragraph with its position so the order survives the parallel stage.
     */
    protected static class IndexedParagraph {

        int index;
        SpannableStringBuilder paragraph;

        public IndexedParagraph(int index, SpannableStringBuilder paragraph) {
            this.index = index;
            this.paragraph = paragraph;
        }

        /**
         * Two instances are equal when both the index and the paragraph content match; two null
         * paragraphs count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            IndexedParagraph that = (IndexedParagraph) o;

            if (index != that.index) return false;
            return paragraph != null ? paragraph.equals(that.paragraph) : that.paragraph == null;
        }

        /**
         * Combines the index and the paragraph hash with a multiplier of 31, which keeps it
         * consistent with equals.
         */
        @Override
        public int hashCode() {
            int result = index;
            result = 31 * result + (paragraph != null ? paragraph.hashCode() : 0);
            return result;
        }
    }

    /**
     * The outcome for one paragraph: its index and the ops found in it.
     */
    protected static class IndexedParagraphOps {

        int index;
        List<ModificationOp> ops;

        public IndexedParagraphOps(int index, List<ModificationOp> ops) {
            this.index = index;
            // The ops are copied into a new ArrayList, so later changes to the caller's list do
            // not reach this object.
            this.ops = new ArrayList<>(ops);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            IndexedParagraphOps that = (IndexedParagraphOps) o;

            if (index != that.index) return false;
            // Equal when the indexes match and the op lists are equal element by element.
            return ops != null ? ops.equals(that.ops) : that.ops == null;
        }

        @Override
        public int hashCode() {
            int result = index;
            result = 31 * result + (ops != null ? ops.hashCode() : 0);
            return result;
        }
    }

}
