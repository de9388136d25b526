/*
 * Drawable that paints a speech bubble, meaning a rectangle with a triangular arrow on one side.
 * The caller sets the public fields and builds fillPath and strokePath through appendArrowPath
 * before draw runs. appendArrowPath picks the arrow side from what.value: case 3 puts the tip at
 * the bottom edge, 2 at the top, 1 at the right and 0 at the left. Each case draws rounded corners
 * with arcs, or switches to a square-cornered helper when cornerRadius is not positive or is
 * smaller than the inset. draw strokes first and fills on top, and setAlpha and setColorFilter
 * change only the fill.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class ArrowBubbleDrawable extends Drawable {
	/**
	 * Outer rectangle for every path and the source of the intrinsic size. onBoundsChange does not
	 * update it.
	 */
	public RectF bounds;
	public float strokeWidth;
	/**
	 * For top and bottom arrows this is the width of the arrow base along the edge. For left and
	 * right arrows it is how far the tip sticks out from the body.
	 */
	public float arrowWidth;
	/**
	 * For top and bottom arrows this is how far the tip sticks out from the body. For left and
	 * right arrows it is the length of the base along the side.
	 */
	public float arrowHeight;
	/**
	 * Measured from bounds.left for top and bottom arrows. For left and right arrows it is used as
	 * an absolute y coordinate, without adding bounds.top.
	 */
	public float arrowPosition;
	public float cornerRadius;
	public Paint fillPaint;
	public Paint strokePaint;
	public Path fillPath;
	public Path strokePath;

	/**
	 * strokeAdjust insets every vertex by that amount so a stroke path can sit inside the fill
	 * outline. The arrow tip is inset twice and its base ends by half. Example, case 3 with bounds
	 * 0,0,100,60, arrowWidth 20, arrowHeight 10, arrowPosition 30 and strokeAdjust 0: the body
	 * ends at y=50, the base runs from x=50 to x=30, and the tip is at (40,60).
	 */
	public void appendArrowPath(ArrowDirection what, Path where, float strokeAdjust) {
		float arrowPosition = this.arrowPosition;
		float arrowWidth = this.arrowWidth;
		float arrowHeight = this.arrowHeight;
		float radius = this.cornerRadius;
		RectF bounds = this.bounds;
		switch (what.value) {
			case 3:
				// Without a positive radius there are no arcs to draw, so the square-cornered
				// helper builds the outline.
				if (radius <= 0.0F) {
					this.appendBottomArrowRect(bounds, where, strokeAdjust);
				} else if (strokeAdjust > 0.0F && strokeAdjust > radius) {
					this.appendBottomArrowRect(bounds, where, strokeAdjust);
				} else {
					where.moveTo(bounds.left + radius + strokeAdjust, bounds.top + strokeAdjust);
					where.lineTo(bounds.width() - radius - strokeAdjust, bounds.top + strokeAdjust);
					where.arcTo(new RectF(bounds.right - radius, bounds.top + strokeAdjust, bounds.right - strokeAdjust, bounds.top + radius), 270.0F, 90.0F);
					where.lineTo(bounds.right - strokeAdjust, bounds.bottom - arrowHeight - radius - strokeAdjust);
					where.arcTo(new RectF(bounds.right - radius, bounds.bottom - radius - arrowHeight, bounds.right - strokeAdjust, bounds.bottom - arrowHeight - strokeAdjust), 0.0F, 90.0F);
					where.lineTo(bounds.left + arrowWidth + arrowPosition - strokeAdjust / 2.0F, bounds.bottom - arrowHeight - strokeAdjust);
					where.lineTo(bounds.left + arrowPosition + arrowWidth / 2.0F, bounds.bottom - strokeAdjust - strokeAdjust);
					where.lineTo(bounds.left + arrowPosition + strokeAdjust / 2.0F, bounds.bottom - arrowHeight - strokeAdjust);
					where.lineTo(bounds.left + Math.min(radius, arrowPosition) + strokeAdjust, bounds.bottom - arrowHeight - strokeAdjust);
					where.arcTo(new RectF(bounds.left + strokeAdjust, bounds.bottom - radius - arrowHeight, bounds.left + radius, bounds.bottom - arrowHeight - strokeAdjust), 90.0F, 90.0F);
					where.lineTo(bounds.left + strokeAdjust, bounds.top + radius + strokeAdjust);
					where.arcTo(new RectF(bounds.left + strokeAdjust, bounds.top + strokeAdjust, bounds.left + radius, bounds.top + radius), 180.0F, 90.0F);
					where.close();
				}
				break;
			// The outline starts left of the arrow on the lowered top edge and goes up to the tip
			// at bounds.top plus twice the inset. The body starts arrowHeight below the top.
			case 2:
				if (radius <= 0.0F) {
					this.appendTopArrowRect(bounds, where, strokeAdjust);
				} else if (strokeAdjust > 0.0F && strokeAdjust > radius) {
					this.appendTopArrowRect(bounds, where, strokeAdjust);
				} else {
					where.moveTo(bounds.left + Math.min(arrowPosition, radius) + strokeAdjust, bounds.top + arrowHeight + strokeAdjust);
					where.lineTo(bounds.left + arrowPosition + strokeAdjust / 2.0F, bounds.top + arrowHeight + strokeAdjust);
					where.lineTo(arrowWidth / 2.0F + bounds.left + arrowPosition, bounds.top + strokeAdjust + strokeAdjust);
					where.lineTo(bounds.left + arrowWidth + arrowPosition - strokeAdjust / 2.0F, bounds.top + arrowHeight + strokeAdjust);
					where.lineTo(bounds.right - radius - strokeAdjust, bounds.top + arrowHeight + strokeAdjust);
					where.arcTo(new RectF(bounds.right - radius, bounds.top + arrowHeight + strokeAdjust, bounds.right - strokeAdjust, bounds.top + radius + arrowHeight), 270.0F, 90.0F);
					where.lineTo(bounds.right - strokeAdjust, bounds.bottom - radius - strokeAdjust);
					where.arcTo(new RectF(bounds.right - radius, bounds.bottom - radius, bounds.right - strokeAdjust, bounds.bottom - strokeAdjust), 0.0F, 90.0F);
					where.lineTo(bounds.left + radius + strokeAdjust, bounds.bottom - strokeAdjust);
					where.arcTo(new RectF(bounds.left + strokeAdjust, bounds.bottom - radius, bounds.left + radius, bounds.bottom - strokeAdjust), 90.0F, 90.0F);
					where.lineTo(bounds.left + strokeAdjust, bounds.top + arrowHeight + radius + strokeAdjust);
					where.arcTo(new RectF(bounds.left + strokeAdjust, bounds.top + arrowHeight + strokeAdjust, bounds.left + radius, bounds.top + radius + arrowHeight), 180.0F, 90.0F);
					where.close();
				}
				break;
			// The right-hand body edge is pulled in by arrowWidth, and the tip sits at
			// bounds.right minus twice the inset, halfway down the arrowHeight span.
			case 1:
				if (radius <= 0.0F) {
					this.appendRightArrowRect(bounds, where, strokeAdjust);
				} else if (strokeAdjust > 0.0F && strokeAdjust > radius) {
					this.appendRightArrowRect(bounds, where, strokeAdjust);
				} else {
					where.moveTo(bounds.left + radius + strokeAdjust, bounds.top + strokeAdjust);
					where.lineTo(bounds.width() - radius - arrowWidth - strokeAdjust, bounds.top + strokeAdjust);
					where.arcTo(new RectF(bounds.right - radius - arrowWidth, bounds.top + strokeAdjust, bounds.right - arrowWidth - strokeAdjust, bounds.top + radius), 270.0F, 90.0F);
					where.lineTo(bounds.right - arrowWidth - strokeAdjust, arrowPosition + strokeAdjust / 2.0F);
					where.lineTo(bounds.right - strokeAdjust - strokeAdjust, arrowPosition + arrowHeight / 2.0F);
					where.lineTo(bounds.right - arrowWidth - strokeAdjust, arrowPosition + arrowHeight - strokeAdjust / 2.0F);
					where.lineTo(bounds.right - arrowWidth - strokeAdjust, bounds.bottom - radius - strokeAdjust);
					where.arcTo(new RectF(bounds.right - radius - arrowWidth, bounds.bottom - radius, bounds.right - arrowWidth - strokeAdjust, bounds.bottom - strokeAdjust), 0.0F, 90.0F);
					where.lineTo(bounds.left + arrowWidth + strokeAdjust, bounds.bottom - strokeAdjust);
					where.arcTo(new RectF(bounds.left + strokeAdjust, bounds.bottom - radius, bounds.left + radius, bounds.bottom - strokeAdjust), 90.0F, 90.0F);
					where.arcTo(new RectF(bounds.left + strokeAdjust, bounds.top + strokeAdjust, bounds.left + radius, bounds.top + radius), 180.0F, 90.0F);
					where.close();
				}
				break;
			// The left-hand body edge starts arrowWidth in from bounds.left, and the tip reaches
			// bounds.left plus twice the inset.
			case 0:
				if (radius <= 0.0F) {
					this.appendLeftArrowRect(bounds, where, strokeAdjust);
				} else if (strokeAdjust > 0.0F && strokeAdjust > radius) {
					this.appendLeftArrowRect(bounds, where, strokeAdjust);
				} else {
					where.moveTo(bounds.left + arrowWidth + radius + strokeAdjust, bounds.top + strokeAdjust);
					where.lineTo(bounds.width() - radius - strokeAdjust, bounds.top + strokeAdjust);
					where.arcTo(new RectF(bounds.right - radius, bounds.top + strokeAdjust, bounds.right - strokeAdjust, bounds.top + radius), 270.0F, 90.0F);
					where.lineTo(bounds.right - strokeAdjust, bounds.bottom - radius - strokeAdjust);
					where.arcTo(new RectF(bounds.right - radius, bounds.bottom - radius, bounds.right - strokeAdjust, bounds.bottom - strokeAdjust), 0.0F, 90.0F);
					where.lineTo(bounds.left + arrowWidth + radius + strokeAdjust, bounds.bottom - strokeAdjust);
					where.arcTo(new RectF(bounds.left + arrowWidth + strokeAdjust, bounds.bottom - radius, bounds.left + radius + arrowWidth, bounds.bottom - strokeAdjust), 90.0F, 90.0F);
					where.lineTo(bounds.left + arrowWidth + strokeAdjust, arrowPosition + arrowHeight - strokeAdjust / 2.0F);
					where.lineTo(bounds.left + strokeAdjust + strokeAdjust, arrowPosition + arrowHeight / 2.0F);
					where.lineTo(bounds.left + arrowWidth + strokeAdjust, arrowPosition + strokeAdjust / 2.0F);
					where.lineTo(bounds.left + arrowWidth + strokeAdjust, bounds.top + radius + strokeAdjust);
					where.arcTo(new RectF(bounds.left + arrowWidth + strokeAdjust, bounds.top + strokeAdjust, bounds.left + radius + arrowWidth, bounds.top + radius), 180.0F, 90.0F);
					where.close();
				}
		}

	}

	/**
	 * Square-cornered version of case 3: the body stops arrowHeight above the bottom, and the
	 * arrow base lies between left+arrowPosition and left+arrowPosition+arrowWidth.
	 */
	public void appendBottomArrowRect(RectF what, Path where, float strokeAdjust) {
		float arrowPosition = this.arrowPosition;
		float arrowWidth = this.arrowWidth;
		float arrowHeight = this.arrowHeight;
		where.moveTo(what.left + strokeAdjust, what.top + strokeAdjust);
		where.lineTo(what.right - strokeAdjust, what.top + strokeAdjust);
		where.lineTo(what.right - strokeAdjust, what.bottom - arrowHeight - strokeAdjust);
		where.lineTo(what.left + arrowWidth + arrowPosition - strokeAdjust / 2.0F, what.bottom - arrowHeight - strokeAdjust);
		where.lineTo(what.left + arrowPosition + arrowWidth / 2.0F, what.bottom - strokeAdjust - strokeAdjust);
		where.lineTo(what.left + arrowPosition + strokeAdjust / 2.0F, what.bottom - arrowHeight - strokeAdjust);
		where.lineTo(what.left + arrowPosition + strokeAdjust, what.bottom - arrowHeight - strokeAdjust);
		where.lineTo(what.left + strokeAdjust, what.bottom - arrowHeight - strokeAdjust);
		where.lineTo(what.left + strokeAdjust, what.top + strokeAdjust);
		where.close();
	}

	/**
	 * Square-cornered version of case 0. The arrow spans y from arrowPosition to
	 * arrowPosition+arrowHeight, and the body starts arrowWidth in from the left.
	 */
	public void appendLeftArrowRect(RectF what, Path where, float strokeAdjust) {
		float arrowPosition = this.arrowPosition;
		float arrowWidth = this.arrowWidth;
		float arrowHeight = this.arrowHeight;
		where.moveTo(what.left + arrowWidth + strokeAdjust, what.top + strokeAdjust);
		where.lineTo(what.width() - strokeAdjust, what.top + strokeAdjust);
		where.lineTo(what.right - strokeAdjust, what.bottom - strokeAdjust);
		where.lineTo(what.left + arrowWidth + strokeAdjust, what.bottom - strokeAdjust);
		where.lineTo(what.left + arrowWidth + strokeAdjust, arrowPosition + arrowHeight - strokeAdjust / 2.0F);
		where.lineTo(what.left + strokeAdjust + strokeAdjust, arrowPosition + arrowHeight / 2.0F);
		where.lineTo(what.left + arrowWidth + strokeAdjust, arrowPosition + strokeAdjust / 2.0F);
		where.lineTo(what.left + arrowWidth + strokeAdjust, what.top + strokeAdjust);
		where.close();
	}

	/**
	 * Square-cornered version of case 1. The body ends arrowWidth before the right edge, and the
	 * tip is centred at arrowPosition plus half of arrowHeight.
	 */
	public void appendRightArrowRect(RectF what, Path where, float strokeAdjust) {
		float arrowPosition = this.arrowPosition;
		float arrowWidth = this.arrowWidth;
		float arrowHeight = this.arrowHeight;
		where.moveTo(what.left + strokeAdjust, what.top + strokeAdjust);
		where.lineTo(what.width() - arrowWidth - strokeAdjust, what.top + strokeAdjust);
		where.lineTo(what.right - arrowWidth - strokeAdjust, arrowPosition + strokeAdjust / 2.0F);
		where.lineTo(what.right - strokeAdjust - strokeAdjust, arrowPosition + arrowHeight / 2.0F);
		where.lineTo(what.right - arrowWidth - strokeAdjust, arrowPosition + arrowHeight - strokeAdjust / 2.0F);
		where.lineTo(what.right - arrowWidth - strokeAdjust, what.bottom - strokeAdjust);
		where.lineTo(what.left + strokeAdjust, what.bottom - strokeAdjust);
		where.lineTo(what.left + strokeAdjust, what.top + strokeAdjust);
		where.close();
	}

	/**
	 * Square-cornered version of case 2. The body starts arrowHeight below the top, and the tip is
	 * centred at left+arrowPosition plus half of arrowWidth.
	 */
	public void appendTopArrowRect(RectF what, Path where, float strokeAdjust) {
		float arrowPosition = this.arrowPosition;
		float arrowWidth = this.arrowWidth;
		float arrowHeight = this.arrowHeight;
		where.moveTo(what.left + arrowPosition + strokeAdjust, what.top + arrowHeight + strokeAdjust);
		where.lineTo(what.left + arrowPosition + strokeAdjust / 2.0F, what.top + arrowHeight + strokeAdjust);
		where.lineTo(arrowWidth / 2.0F + what.left + arrowPosition, what.top + strokeAdjust + strokeAdjust);
		where.lineTo(what.left + arrowWidth + arrowPosition - strokeAdjust / 2.0F, what.top + arrowHeight + strokeAdjust);
		where.lineTo(what.right - strokeAdjust, what.top + arrowHeight + strokeAdjust);
		where.lineTo(what.right - strokeAdjust, what.bottom - strokeAdjust);
		where.lineTo(what.left + strokeAdjust, what.bottom - strokeAdjust);
		where.lineTo(what.left + strokeAdjust, what.top + arrowHeight + strokeAdjust);
		where.lineTo(what.left + arrowPosition + strokeAdjust, what.top + arrowHeight + strokeAdjust);
		where.close();
	}

	/**
	 * The stroke is drawn only for a positive strokeWidth and is painted first, so the fill covers
	 * whatever part of the stroke lies inside the fill path.
	 */
	public void draw(Canvas canvas) {
		if (this.strokeWidth > 0.0F) {
			canvas.drawPath(this.strokePath, this.strokePaint);
		}

		canvas.drawPath(this.fillPath, this.fillPaint);
	}

	public int getIntrinsicHeight() {
		// The float height is cut to an int, so a height of 59.8 reports as 59. The same applies
		// to the width below.
		return (int) this.bounds.height();
	}

	public int getIntrinsicWidth() {
		return (int) this.bounds.width();
	}

	public int getOpacity() {
		// -3 is PixelFormat.TRANSLUCENT, which tells callers the bubble may have partly
		// transparent pixels.
		return -3;
	}

	public void onBoundsChange(Rect bounds) {
		// Only calls the superclass; the paths and the bounds field stay as the caller built them.
		super.onBoundsChange(bounds);
	}

	public void setAlpha(int alpha) {
		// Only the fill paint gets the alpha, so the stroke keeps its own opacity; setColorFilter
		// below works the same way.
		this.fillPaint.setAlpha(alpha);
	}

	public void setColorFilter(ColorFilter colorFilter) {
		this.fillPaint.setColorFilter(colorFilter);
	}
}
