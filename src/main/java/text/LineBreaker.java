package text;

import java.text.BreakIterator;
import java.util.List;

/**
 * Finds where a text may end a line: after the spaces between words (as
 * {@link BreakIterator#getLineInstance()} tells them), before each newline and at the end.
 * {@link TextLayout} picks the last of them that fits the width.
 */
final class LineBreaker {
  private LineBreaker() {
  }

  /** Replaces the content of {@code breaks} with the ascending break positions of {@code text}. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  static void findBreaks(String text, List breaks) {
    breaks.clear();
    BreakIterator iterator = BreakIterator.getLineInstance();
    iterator.setText(text);
    int end = iterator.next();
    for (int i = 0; i < text.length() || end != BreakIterator.DONE; ) {
      int newline = text.indexOf('\n', i);
      if (newline != -1 && (end == BreakIterator.DONE || newline < end)) {
        breaks.add(newline);
        i = newline + 1;
      } else if (end != BreakIterator.DONE) {
        if (breaks.isEmpty() || (int) breaks.get(breaks.size() - 1) != end) {
          breaks.add(end);
        }
        i = Math.max(i, end);
        end = iterator.next();
      } else {
        break;
      }
    }
  }
}
