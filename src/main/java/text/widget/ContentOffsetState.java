/*
 * Tracks a content offset as a minimum, a maximum and an absolute position, derives a relative
 * position from them, and publishes all four values as named variables on a SignalExpression.
 * Callers set the three inputs, call updateRelativeOffset, and then apply copies the stored
 * fields; apply recomputes nothing, so it publishes whatever the last update produced. Every field
 * starts at zero.
 */
package text.widget;

import androidx.annotation.NonNull;

import com.raltalor.purple.storytellingengine.android.widget.SignalExpression;
import com.raltalor.purple.storytellingengine.android.widget.SignalOutput;
import com.raltalor.purple.storytellingengine.android.widget.SignalOutput2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentOffsetState extends SignalOutput2 {

  private static final Logger LOG = LoggerFactory.getLogger(ContentOffsetState.class);

  private float contentOffsetMin;
  private float contentOffsetMax;
  private float contentOffsetRel;
  private float contentOffsetAbs;

  @SuppressWarnings("WeakerAccess")
  public ContentOffsetState(@NonNull final SignalOutput signalOutput) {
    super(signalOutput);
  }

  @Override
  public void apply(@NonNull SignalExpression signalExpression) {
    signalExpression.setVariable("contentOffsetMin", contentOffsetMin);
    signalExpression.setVariable("contentOffsetMax", contentOffsetMax);
    signalExpression.setVariable("contentOffsetRel", contentOffsetRel);
    signalExpression.setVariable("contentOffsetAbs", contentOffsetAbs);
  }

  public void updateRelativeOffset() {
    // Maps the absolute offset linearly onto the range: min 100, max 500 and abs 300 give 0.5, and
    // abs 600 gives 1.25, because nothing clamps the result. When min equals max, float division
    // yields NaN or an infinity instead of throwing.
    contentOffsetRel = (contentOffsetAbs - contentOffsetMin) / (contentOffsetMax - contentOffsetMin);
  }

  public float getContentOffsetRel() {
    return contentOffsetRel;
  }

  public void setContentOffsetAbs(final float contentOffsetAbs) {
    this.contentOffsetAbs = contentOffsetAbs;
  }

  public void setContentOffsetMax(final float contentOffsetMax) {
    this.contentOffsetMax = contentOffsetMax;
  }

  public void setContentOffsetMin(final float contentOffsetMin) {
    this.contentOffsetMin = contentOffsetMin;
  }
}
