/*
 * Declares before and after drawing hooks, each taking a canvas, bounds, a fold factor and an
 * orientation.
 */
package io.galvafen.telnetia.ui.widget.foldablelayout.shading;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface FoldShading {
  void onPreDraw(Canvas canvas, Rect bounds, float foldFactor, int orientation);

  void onPostDraw(Canvas canvas, Rect bounds, float foldFactor, int orientation);
}
