/*
 * Lays out a string into lines for a TextPaint and draws them. The text is first split at newlines
 * into paragraph ranges. Each paragraph is then broken into line ranges that fit the current
 * width, and the measured bounds of those lines set the final width and left inset. Ranges are
 * rows of [start, end] in reusable int arrays that grow by 100 rows and end with a row whose start
 * is -1. Setters that change the text or width rerun the layout. updateRenderer hands a snapshot
 * to the nested Renderer, which keeps it pending until commit or flush swaps it in under a lock.
 */
package text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.chunk.RectCache;

public class TextLayout
{
    /**
     * Used for every measurement and for drawing; replacing it through setTextWithPaint clears the
     * cached metrics.
     */
    private TextPaint       paint;
    /**
     * Rows of [start, end) for each laid out line, followed by a row whose start is -1; rows after
     * that marker keep stale values from earlier layouts.
     */
    private int[][]         lines;
    /**
     * Rows of [start, end) for each newline-separated paragraph, where end excludes the '\n',
     * followed by a -1 marker row.
     */
    private int[][]         paragraphs;
    private String          text            = "";
    /**
     * In nextBreak, chooses whether a line may end at a break that is not whitespace; in
     * computeLayout, chooses whether the requested width is kept as is or may grow.
     */
    private boolean         charWrap;
    /**
     * Serves both as the wrap width that nextBreak measures against and, after computeLayout, as
     * the resulting layout width.
     */
    private int             width           = 0;
    /**
     * How far glyphs reach left of x = 0, taken from negated bound lefts and never negative.
     */
    private int             leftInset;
    private Renderer        renderer;
    /**
     * When true, computeLayout replaces width with the largest measured right edge of any line.
     */
    private boolean         fixedWidth;

    // Number of laid out lines.
    private int             lineCount       = 0;
    /**
     * Lazily loaded from paint; null means reload on the next getFontMetrics call.
     */
    private Paint.FontMetrics metrics;


    // Optimize nextBreak() by caching the break positions of the last text.
    private String lastText;
    /**
     * Break indices that LineBreaker.findBreaks produced for lastText, read as a sorted List of
     * Integer for binary searches.
     */
    private ArrayList breakPositions = new ArrayList();

    // so you can create an empty text layout
    public TextLayout()
    {
        // Passing null makes the other constructor build its default paint.
        this(null);
    }

    public TextLayout(TextPaint newPaint)
    {
        // Both row arrays start with 100 rows and grow through expandRows when a layout needs
        // more.
        paragraphs  = new int[100][2];
        lines       = new int[100][2];
        leftInset   = 0;
        renderer    = new Renderer();
        charWrap    = true;
        fixedWidth  = false;
        lastText    = null;

        // The default paint is 1000 px, left aligned, default typeface, anti-aliased, subpixel
        // positioned and without hinting.
        if (newPaint == null)
        {
            newPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            newPaint.setTextSize(1000f);
            newPaint.setTextAlign(Paint.Align.LEFT);
            newPaint.setTypeface(Typeface.DEFAULT);
            newPaint.setAntiAlias(true);
            newPaint.setSubpixelText(true);
            newPaint.setHinting(0);
        }
        paint    = newPaint;
        width    = 0;
    }


    /**
     * Checks each UTF-16 char and returns true at the first surrogate (either half of a
     * supplementary code point, such as most emoji) or OTHER_SYMBOL char; an empty string gives
     * false.
     */
    public static boolean hasBlockedChars(String text)
    {
        final int length = text.length();
        for (int i = 0; i < length; i++)
        {
            final int type = Character.getType(text.charAt(i));
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns an array 100 rows longer; existing row arrays are carried over by reference, and the
     * new rows start as [0, 0].
     */
    protected static int[][] expandRows(int[][] prev)
    {
        int[][] expanded = new int[prev.length + 100][2];
        System.arraycopy(prev, 0, expanded, 0, prev.length);
        return expanded;
    }

    /**
     * For "ab\ncd" this yields [0,2], [3,5] and then the -1 marker; "ab\n" yields only [0,2], and
     * "" yields only the marker.
     */
    private int[][] splitLines()
    {
        int startPos = 0;
        int currentP = 0;
        for (int endPos = 0; endPos < text.length(); endPos++)
        {
            if (text.charAt(endPos) == '\n')
            {
                if (currentP >= paragraphs.length)
                {
                    paragraphs = expandRows(paragraphs);
                }

                int[] set = paragraphs[currentP];
                set[0] = startPos;
                set[1] = endPos;
                startPos = endPos + 1;
                currentP++;
            }
        }
        // Adds the segment after the last newline, unless the text ends with a newline.
        if (startPos < text.length())
        {
            if (currentP >= paragraphs.length)
            {
                paragraphs = expandRows(paragraphs);
            }
            paragraphs[currentP][0] = startPos;
            paragraphs[currentP][1] = text.length();
            currentP++;
        }
        // The -1 marker needs its own row, so the array grows when every row is already used.
        if (currentP >= paragraphs.length)
        {
            paragraphs = expandRows(paragraphs);
        }
        paragraphs[currentP][0] = -1;

        return paragraphs;
    }

    public static InputFilter blockedCharFilter()
    {
        // Used as an InputFilter, where a "" result rejects the whole inserted range and a null
        // result accepts it unchanged.
        return TextLayout::filterBlocked;
    }

    /**
     * Re-splits paragraphs before breaking lines. When layoutOnly is set, width is first set to
     * the widest unbroken paragraph plus one.
     */
    private void relayout(boolean layoutOnly)
    {
        splitLines();
        if (layoutOnly)
        {
            width = maxLineWidth();
        }
        computeLayout();
    }

    private static CharSequence filterBlocked(CharSequence source, int start, int end, Spanned dest,
                                              int dstart, int dend)
    {
        // A single blocked char rejects the entire insertion, not just that char.
        for (int i = start; i < end; i++)
        {
            final int type = Character.getType(source.charAt(i));
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL)
            {
                return "";
            }
        }
        return null; // keep original
    }

    public void setTextWithPaint(String text, boolean layoutOnly, TextPaint toPaint)
    {
        this.text = text;
        // A null paint keeps the current paint and its cached metrics.
        if (null != toPaint)
        {
            metrics = null;
            paint = toPaint;
        }
        relayout(layoutOnly);
    }

    public void setFixedWidth(boolean fixedWidth)
    {
        this.fixedWidth = fixedWidth;
    }

    /**
     * Rebreaks the current paragraphs without re-splitting them, so the text must already have
     * been set; computeLayout may then overwrite width.
     */
    public void setWidth(int newWidth)
    {
        width = newWidth;
        computeLayout();
    }

    /**
     * Returns the end index for a line that begins at start in a paragraph ending at desiredEnd.
     * It binary-searches break positions and measures text from start to each one. It is
     * synchronized because lastText and breakPositions form a cache shared across calls.
     */
    protected synchronized int nextBreak(String text, int start, int desiredEnd)
    {
        // Break positions are recomputed only when the text differs from the last one seen.
        if (!text.equals(lastText))
        {
            LineBreaker.findBreaks(text, breakPositions);
            lastText = text;
        }

        // Index range of the break positions between start and desiredEnd.
        int firstValidIndex;
        final List<Integer> breaks = breakPositions;
        if (start == 0)
        {
            firstValidIndex = 0;
        }
        else
        {
            firstValidIndex = Collections.binarySearch(breaks, start) + 1;
        }
        int valid = Collections.binarySearch(breaks, desiredEnd);
        int minimum = firstValidIndex;
        int maximum = valid - firstValidIndex + valid;

        // Binary search for the longest width that fits. Only works if
        // width increases monotonically with higher string length.
        while (minimum <= maximum)
        {
            final int searchI = (maximum - minimum) / 2 + minimum;
            final int end = breaks.get(searchI);
            final int measuredWidth = measureTextWidth(text, start, end);
            // Too wide: search shorter candidates and remember the new upper bound as the current
            // choice.
            if (measuredWidth > this.width)
            {
                maximum = searchI - 1;
                valid = maximum;
            }
            else if (measuredWidth < this.width)
            {
                // Narrower than the width and already at or past the paragraph end, so the rest of
                // the paragraph fits on this line.
                if (breaks.get(searchI) >= desiredEnd)
                {
                    return desiredEnd;
                }
                minimum = searchI + 1;
            }
            else
            {
                // Exact fit: take this break.
                valid = searchI;
                break;
            }
        }
        if (valid < firstValidIndex)
        {
            // nothing fits: end the line at the first break position
            return breaks.get(firstValidIndex);
        }
        else if (breaks.get(valid) > text.length())
        {
            return text.length();
        }
        else
        {
            // Walks back from just before the chosen break; the first char at or below U+0020
            // (which trim removes) after start + 1 ends the line just after it.
            int cur = breaks.get(valid) - 1;
            while (cur > start + 1)
            {
                final String string = "" + text.charAt(cur);
                if (string.trim().isEmpty())
                {
                    return cur + 1;
                }
                cur--;
            }
            // With charWrap the line ends at the break even mid-word. Otherwise it extends to just
            // past the next space, or to the paragraph end, so it can exceed the width.
            if (charWrap)
            {
                return breaks.get(valid);
            }
            else
            {
                for (int i = breaks.get(valid); i < desiredEnd; i++)
                {
                    if (text.charAt(i) == ' ')
                    {
                        return i + 1;
                    }
                }
                return desiredEnd;
            }
        }
    }

    /**
     * Returns the largest right edge of any unbroken paragraph plus one, stopping at the -1
     * marker; empty text gives 1.
     */
    protected int maxLineWidth()
    {
        final int size = paragraphs.length;
        int maxWidth = 0;
        for (int i = 0; i < size; i++)
        {
            final int[] values = paragraphs[i];
            final int start = values[0];
            if (start == -1)
            {
                return maxWidth + 1;
            }
            maxWidth = Math.max(maxWidth, measureTextWidth(text, start, values[1]));
        }
        return maxWidth + 1;
    }

    // Breaks the paragraphs into lines and measures the resulting bounds.
    protected void computeLayout()
    {

        // The first pass fills lines from paragraphs, and the second measures every line to set
        // width and leftInset.
        lineCount = 0;
        final int size = paragraphs.length;
        int positionIndex = 0;
        for (int paragraph = 0; paragraph < size; paragraph++)
        {
            final int[] values = paragraphs[paragraph];
            final int start = values[0];
            if (start == -1)
            {
                break;
            }
            final int end = values[1];
            // An empty paragraph from a blank line still gets one empty line, so it takes vertical
            // space.
            if (start == end)
            {
                if (positionIndex >= lines.length)
                {
                    lines = expandRows(lines);
                }

                final int[] position = lines[positionIndex];

                position[0] = start;
                position[1] = end;
                positionIndex++;
            }
            else
            {
                // The do-while gives every non-empty paragraph at least one line, and each line
                // starts where the previous one ended.
                int i = start;
                do
                {
                    int lineBreak = nextBreak(text, i, end);
                    if (positionIndex >= lines.length)
                    {
                        lines = expandRows(lines);
                    }

                    final int[] position = lines[positionIndex];
                    position[0] = i;
                    i = lineBreak;
                    position[1] = i;

                    positionIndex++;
                }
                while (i < end);
            }
        }
        // lineCount excludes the -1 marker row written next.
        lineCount = positionIndex;
        if (positionIndex >= lines.length)
        {
            lines = expandRows(lines);
        }
        lines[positionIndex][0] = -1;
        // One pooled Rect is reused for all lines and returned to RectCache after the loop.
        final Rect boundsOfCurrentLine = RectCache.obtain();

        final int linesLength = lines.length;
        int maxRight = 0;
        int maxLeft = 0;
        for (int linePosition = 0; linePosition < linesLength; linePosition++)
        {
            final int[] values = lines[linePosition];
            final int lineStart = values[0];
            if (lineStart == -1)
            {
                break;
            }
            paint.getTextBounds(text, lineStart, values[1], boundsOfCurrentLine);
            maxRight = Math.max(maxRight, boundsOfCurrentLine.right);
            // A glyph that reaches left of the origin has a negative bounds.left, so negating it
            // gives a positive overhang.
            maxLeft = Math.max(maxLeft, -boundsOfCurrentLine.left);
        }

        if (!fixedWidth)
        {
            if (!charWrap)
            {
                maxRight = Math.max(maxRight, width);
            }
            else
            {
                maxRight = width;
            }
        }
        width = maxRight;
        RectCache.recycle(boundsOfCurrentLine);

        leftInset = Math.max(0, maxLeft);
    }

    public void draw(Canvas canvas)
    {
        // The x anchor follows the paint alignment because drawText positions text relative to it;
        // CENTER uses half the width.
        float xPos = 0f;

        final Paint.Align textAlign = paint.getTextAlign();
        switch (textAlign)
        {
            case LEFT:
                break;
            case CENTER:
                xPos = getWidth() / 2;
                break;
            case RIGHT:
                xPos = getWidth();
                break;
            default:
                throw new RuntimeException("Paint has not Align align");
        }

        float yPos = 0f;
        final float lineHeight = getLineHeight();
        final int linesLength = lines.length;

        for (int line = 0; line < linesLength; line++)
        {
            final int[] ints = lines[line];
            final int lineStart = ints[0];
            if (lineStart == -1)
            {
                break;
            }

            int lineEnd = Math.min(ints[1], text.length());

            // A trailing char at or below U+0020, such as a space or newline, is not drawn.
            if (lineEnd > 1 && text.charAt(lineEnd - 1) <= ' ')
            {
                lineEnd--;
            }

            if (line == 0)
            {
                // top is negative, so subtracting it puts the first line's top at y = 0; every
                // later baseline is one line height lower.
                yPos -= getFontMetrics().top;
            }

            if (lineEnd > lineStart)
            {
                canvas.drawText(text, lineStart, lineEnd, xPos, yPos, paint);
            }

            yPos += lineHeight;
        }
    }


    public Paint.FontMetrics getFontMetrics()
    {
        // Cached until setTextWithPaint replaces the paint or invalidate clears it.
        Paint.FontMetrics metricsCache = metrics;
        if (null == metricsCache)
        {
            metricsCache = paint.getFontMetrics();
            metrics = metricsCache;
        }
        return metricsCache;
    }

    public float getHeight()
    {
        // For example, top -900 and bottom 250 give a line height of 1150, so three lines give
        // 3450; no lines give 0.
        return (float) lineCount * getLineHeight();
    }

    public float getLineHeight()
    {
        final Paint.FontMetrics metricsCache = getFontMetrics();
        return metricsCache.bottom - metricsCache.top;
    }

    public TextPaint getPaint()
    {
        return paint;
    }

    /**
     * This configured the MultiRect given with the
     * bounds of the current text in the text layout.
     */
    public synchronized MultiRect getBounds(MultiRect boundsMap)
    {
        // The left edge at -leftInset covers glyph overhang left of the origin; the right edge is
        // width and the bottom is the total line height.
        final float height = getHeight();
        boundsMap.set(-leftInset, 0, width, height);
        return boundsMap;
    }

    public String getText()
    {
        return text;
    }

    public float getTextDescent()
    {
        final Paint.FontMetrics metricsCache = getFontMetrics();
        // Measures from the ascent line down to the bottom of the font metrics.
        return metricsCache.bottom - metricsCache.ascent;
    }

    public int getWidth()
    {
        return width;
    }

    public Renderer getRenderer()
    {
        return renderer;
    }

    /**
     * Needed after the paint is changed in place, because the cached metrics would otherwise stay
     * stale.
     */
    public void invalidate(boolean layoutOnly)
    {
        // Make invalid so metrics are loaded next time font is requested
        metrics = null;
        relayout(layoutOnly);
    }

    /**
     * Uses bounds.right, the right edge of the drawn glyphs relative to the origin, rather than
     * the advance width.
     */
    protected int measureTextWidth(String text, int start, int end)
    {
        final Rect bounds = RectCache.obtain();
        final Paint textPaint = paint;
        textPaint.getTextBounds(text, start, end, bounds);
        final int w = bounds.right;
        RectCache.recycle(bounds);
        return w;
    }

    public void setTextKeepPaint(String text, boolean layoutOnly)
    {
        setTextWithPaint(text, layoutOnly, null);
    }

    public void updateRenderer()
    {
        // The MultiRect comes from obtain() and is given back with recycle() once the renderer has copied it.
        final MultiRect r = MultiRect.obtain();
        getBounds(r);
        // update clones the line rows, so later layouts that reuse this layout's rows do not
        // change the renderer's pending copy.
        renderer.update(r, lines, paint, text, getWidth());
        r.recycle();
    }

    /**
     * Only sets width to the widest paragraph plus one; lines are not recomputed here.
     */
    public int wrapContent()
    {
        return clampWidth(Integer.MAX_VALUE);
    }

    public int clampWidth(int maxWidth)
    {
        // For example, a widest paragraph of 480 and a maxWidth of 300 gives 300; computeLayout is
        // not called, so lines stay as they were.
        width = Math.min(maxLineWidth(), maxWidth);
        return width;
    }

    /**
     * Compute a width that matches the given aspect ratio
     *
     * @param aspectRatio the target aspect ratio (eg. 1.0f for squares)
     */
    public void fitWidthToRatio(float aspectRatio)
    {
        // A text without char wrap and without inner spaces cannot wrap, so it just takes its
        // natural width.
        if (charWrap || text.trim().contains(" "))
        {
            String tempText2 = text;
            final int textLength = tempText2.length();
            int start = 0;
            final int textWidth = measureTextWidth(tempText2, start, textLength);
            // Candidate widths run from 0 to twice the full text width minus two, and each probe
            // relays out the text through setWidth.
            int end = textWidth - 1;
            int searchEnd = end << 1;

            while (start <= searchEnd)
            {
                final int middle = start + ((searchEnd - start) >> 1);
                setWidth(middle);
                // Narrower widths give more lines and a greater height, so a ratio above the
                // target moves the search to narrower widths. For example, a full width of 1000
                // makes the first probe 999.
                final float tAr = (float) middle / getHeight();
                if (aspectRatio < tAr)
                {
                    searchEnd = middle - 1;
                    end = searchEnd;
                }
                else if (aspectRatio > tAr)
                {
                    start = middle + 1;
                    // Once the candidate reaches the full text width, the text fits on one line
                    // and cannot get wider, so the search stops there.
                    if (start >= textWidth)
                    {
                        end = textWidth;
                        break;
                    }
                }
                else
                {
                    end = middle - 1;
                    break;
                }
            }
            // Leaves the layout computed at the chosen width.
            setWidth(end + 1);
        }
        else
        {
            wrapContent();
        }
    }

    public void setCharWrap(boolean newCharWrap)
    {
        // Takes effect at the next layout.
        charWrap = newCharWrap;
    }

    /**
     * Double-buffers a layout snapshot. update writes pending fields under lock, commit copies
     * them into the drawn fields under the same lock, and draw reads only the drawn fields.
     */
    public static class Renderer
    {
        /**
         * A fair lock, so waiting threads get it in arrival order.
         */
        private final Lock lock = new ReentrantLock(true);
        /**
         * bounds holds the pending bounds and drawBounds the committed ones.
         */
        private final MultiRect bounds = MultiRect.obtainPermanent();
        private final MultiRect drawBounds = MultiRect.obtainPermanent();

        /**
         * The fields prefixed with new are pending; their counterparts are what draw uses.
         */
        private int[][] newRanges = new int[100][2];
        private int[][] ranges = new int[100][2];
        private TextPaint newPaint;
        private TextPaint paint = new TextPaint();
        private String newText = null;
        private String text = null;
        private int newWidth = 0;
        private int width = 0;
        private Path textPath;
        /**
         * Set by update and read by commit without the lock, so commit can skip locking when
         * nothing is pending.
         */
        private volatile boolean dirty;

        public Renderer()
        {
            newPaint = new TextPaint();
            textPath = new Path();
            dirty = false;
        }

        protected void commit()
        {
            if (dirty)
            {
                lock.lock();

                text = newText;
                width = newWidth;
                paint.set(newPaint);
                drawBounds.set(bounds);
                // When the row count matches, the existing array is reused; its rows then share
                // references with the pending rows until update replaces those with fresh clones.
                if (newRanges.length != ranges.length)
                {
                    ranges = Arrays.copyOf(newRanges, newRanges.length);
                }
                else
                {
                    System.arraycopy(newRanges, 0, ranges, 0, newRanges.length);
                }

                dirty = false;

                lock.unlock();
            }
        }

        public void draw(Canvas canvas, boolean asText)
        {
            // With no committed text every range is clamped to length 0, so nothing is drawn.
            final String textCache = text != null ? text : "";

            float xPos = 0f;

            final Paint.Align textAlign = paint.getTextAlign();
            switch (textAlign)
            {
                case LEFT:
                    break;
                case CENTER:
                    xPos = width / 2;
                    break;
                case RIGHT:
                    xPos = width;
                    break;
                default:
                    throw new RuntimeException("Paint has not Align align");
            }

            float yPos = 0f;
            final float lineHeight = getLineHeight();
            final int[][] rangesCache = ranges;
            final int length = rangesCache.length;
            for (int i = 0; i < length; i++)
            {
                final int start = rangesCache[i][0];
                if (start == -1)
                {
                    break;
                }
                final int startPos = Math.max(start, 0);
                int endPos = Math.min(rangesCache[i][1], textCache.length());

                if (endPos > 1 && textCache.charAt(endPos - 1) <= ' ')
                {
                    endPos--;
                }

                if (i == 0)
                {
                    yPos -= getFontMetrics().top;
                }

                if (endPos > startPos)
                {
                    // asText draws glyphs directly; otherwise each line is turned into an outline
                    // in the reused textPath and drawn as a path.
                    if (asText)
                    {
                        canvas.drawText(textCache, startPos, endPos, xPos, yPos, paint);
                    }
                    else
                    {
                        paint.getTextPath(textCache, startPos, endPos, xPos, yPos, textPath);
                        canvas.drawPath(textPath, paint);
                    }
                }

                yPos += lineHeight;
            }
        }

        public Paint.FontMetrics getFontMetrics()
        {
            // Not cached: reads the committed paint each time.
            return paint.getFontMetrics();
        }

        public float getLineHeight()
        {
            final Paint.FontMetrics metrics = getFontMetrics();
            return metrics.bottom - metrics.top;
        }

        public TextPaint getPaint()
        {
            return paint;
        }

        /**
         * Copy ot the rendered text bounds to the given MultiRect.
         *
         * @param outBounds The rect the text bounds would be added to.
         * @return The given MultiRect filled with the text bounds.
         */
        public MultiRect getDrawBounds(MultiRect outBounds)
        {
            outBounds.set(drawBounds);
            return outBounds;
        }

        public float getSpacing()
        {
            // For example, a line height of 1150 gives 230.
            return getLineHeight() / 5;
        }

        /**
         * Creates a MultiRect with the bounds of the rendered text.
         * This is the result of {@link #getDrawBounds(MultiRect outBounds)} + some save side spacing.
         * <p>
         * The MultiRect is obtained with {@link MultiRect#obtain()}.
         * Use {@link MultiRect#recycle()} to free the memory again.
         *
         * @return A MultiRect with the bounds of the rendered text.
         */
        public MultiRect createBounds()
        {
            // The caller owns the returned MultiRect and must recycle it.
            final MultiRect multiRect = MultiRect.obtain();
            getDrawBounds(multiRect);
            multiRect.inflate(getSpacing());
            return multiRect;
        }

        protected void update(MultiRect newBounds, int[][] newRanges, TextPaint newPaint, String newText, int newWidth)
        {
            lock.lock();

            this.newText = newText;
            this.newWidth = newWidth;
            this.newPaint.set(newPaint);
            this.bounds.set(newBounds);

            if (newRanges.length != this.newRanges.length)
            {
                this.newRanges = Arrays.copyOf(newRanges, newRanges.length);
            }
            else
            {
                System.arraycopy(newRanges, 0, this.newRanges, 0, newRanges.length);
            }
            for (int i = 0; i < this.newRanges.length; i++)
            {
                // Each row is cloned, so the caller's row arrays can change afterwards without
                // reaching this renderer.
                this.newRanges[i] = this.newRanges[i].clone();
            }

            dirty = true;
            lock.unlock();
        }

        /**
         * A renderer of its own with the committed text, for drawing on another thread while this
         * one takes new layouts (the rows are copied, as the layout reuses its own).
         */
        public Renderer workerSafeCopy()
        {
            // Flushing first makes any pending update part of the committed state that is copied.
            flush();
            final Renderer copy = new Renderer();
            lock.lock();
            try
            {
                final int[][] rows = new int[ranges.length][];
                for (int i = 0; i < rows.length; i++)
                {
                    rows[i] = ranges[i].clone();
                }
                copy.update(drawBounds, rows, paint, text, width);
            }
            finally
            {
                lock.unlock();
            }
            // The copy's update only fills its pending fields, so flushing commits them before the
            // copy is returned.
            return copy.flush();
        }

        public Renderer flush()
        {
            // Returns this so callers can chain the call.
            commit();
            return this;
        }
    }
}
