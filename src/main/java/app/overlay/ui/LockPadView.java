/*
 * Draws a fixed L-shaped guide and records the finger trail, handing the collected points to a
 * callback when the finger lifts. The constructor used fixes mode: the SosLockPadActivity one sets
 * 0 with a SosCallback, and the other sets 1 with an LGestureCallback. mode then selects the type
 * that listener is cast to. The two modes differ only in trail colour and width, and a
 * DeferredAction posted 350 ms after each gesture clears the points and path.
 */
package app.overlay.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.example.netsa_mobile.SosLockPadActivity;

import java.util.ArrayList;

public final class LockPadView extends View {
    /**
     * Typed as kotlin.jvm.functions.Function1. onTouchEvent casts it to SosCallback in mode 0 and to LGestureCallback
     * otherwise, which works only because each constructor sets mode to match the callback it
     * stores.
     */
    public final kotlin.jvm.functions.Function1 listener;
    public final Paint glowPaint;
    public final Paint trailPaint;
    /**
     * Every touch point of the current gesture, in order; path holds the same points as a drawable
     * line.
     */
    public final ArrayList<PointF> points;
    public final Path path;
    public final int mode;
    /** The pending 350 ms clear, removed when a new stroke starts. */
    public final DeferredAction clearTrail;

    public LockPadView(SosLockPadActivity context, SosCallback listener) {
        super(context);
        this.mode = 0;
        this.clearTrail = new DeferredAction(0, this);
        this.listener = listener;
        this.points = new ArrayList<>();
        this.path = new Path();
        Paint glow = new Paint(Paint.ANTI_ALIAS_FLAG);
        glow.setColor(Color.parseColor("#24FFFFFF"));
        glow.setStyle(Paint.Style.STROKE);
        glow.setStrokeWidth(6f);
        glow.setStrokeCap(Paint.Cap.ROUND);
        glow.setStrokeJoin(Paint.Join.ROUND);
        this.glowPaint = glow;
        Paint trail = new Paint(Paint.ANTI_ALIAS_FLAG);
        trail.setColor(Color.parseColor("#88CA5689"));
        trail.setStyle(Paint.Style.STROKE);
        // The trail is 10 wide here and 12 wide in the other constructor, while the guide paint is
        // the same in both.
        trail.setStrokeWidth(10f);
        trail.setStrokeCap(Paint.Cap.ROUND);
        trail.setStrokeJoin(Paint.Join.ROUND);
        this.trailPaint = trail;
    }

    public LockPadView(Context context, LGestureCallback onCompleted) {
        super(context);
        this.mode = 1;
        this.clearTrail = new DeferredAction(1, this);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        this.listener = onCompleted;
        this.points = new ArrayList<>();
        this.path = new Path();
        Paint glow = new Paint(Paint.ANTI_ALIAS_FLAG);
        glow.setColor(Color.parseColor("#24FFFFFF"));
        glow.setStyle(Paint.Style.STROKE);
        glow.setStrokeWidth(6f);
        glow.setStrokeCap(Paint.Cap.ROUND);
        glow.setStrokeJoin(Paint.Join.ROUND);
        this.glowPaint = glow;
        Paint trail = new Paint(Paint.ANTI_ALIAS_FLAG);
        trail.setColor(Color.parseColor("#D65B91"));
        trail.setStyle(Paint.Style.STROKE);
        trail.setStrokeWidth(12f);
        trail.setStrokeCap(Paint.Cap.ROUND);
        trail.setStrokeJoin(Paint.Join.ROUND);
        this.trailPaint = trail;
    }

    @Override
    public void onDraw(Canvas canvas) {
        switch (mode) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(canvas, "canvas");
                super.onDraw(canvas);
                float w = getWidth();
                float h = getHeight();
                // Skipped until the view has a size. Example: at 1000 by 2000, the guide runs from
                // (340, 600) down to (340, 1360) and then right to (680, 1360).
                if (w > 0f && h > 0f) {
                    Path guide = new Path();
                    guide.moveTo(w * 0.34f, h * 0.30f);
                    guide.lineTo(w * 0.34f, h * 0.68f);
                    guide.lineTo(w * 0.68f, h * 0.68f);
                    canvas.drawPath(guide, glowPaint);
                }
                // The trail is drawn after the guide, so it appears on top.
                canvas.drawPath(path, trailPaint);
                return;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(canvas, "canvas");
                super.onDraw(canvas);
                float w_2 = getWidth();
                float h_2 = getHeight();
                if (w_2 > 0f && h_2 > 0f) {
                    Path guide_2 = new Path();
                    guide_2.moveTo(w_2 * 0.34f, h_2 * 0.30f);
                    guide_2.lineTo(w_2 * 0.34f, h_2 * 0.68f);
                    guide_2.lineTo(w_2 * 0.68f, h_2 * 0.68f);
                    canvas.drawPath(guide_2, glowPaint);
                }
                canvas.drawPath(path, trailPaint);
                return;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (mode) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(event, "event");
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new touch starts a fresh gesture and discards any trail still waiting
                        // to be cleared. Returning true keeps the move and up events coming to
                        // this view.
                        removeCallbacks(clearTrail);
                        points.clear();
                        path.reset();
                        points.add(new PointF(event.getX(), event.getY()));
                        path.moveTo(event.getX(), event.getY());
                        invalidate();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        points.add(new PointF(event.getX(), event.getY()));
                        path.lineTo(event.getX(), event.getY());
                        invalidate();
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Lifting and cancelling both end the gesture. The last point is added,
                        // the list goes to the callback through CollectionsKt.toList, and the trail stays
                        // visible for 350 ms before DeferredAction mode 0 clears it.
                        points.add(new PointF(event.getX(), event.getY()));
                        path.lineTo(event.getX(), event.getY());
                        invalidate();
                        ((SosCallback) listener).invoke(kotlin.collections.CollectionsKt.toList(points));
                        postDelayed(clearTrail, 350);
                        return true;
                    default:
                        // Other actions, such as extra pointers, go to the default handling.
                        return super.onTouchEvent(event);
                }
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(event, "event");
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        removeCallbacks(clearTrail);
                        points.clear();
                        path.reset();
                        points.add(new PointF(event.getX(), event.getY()));
                        path.moveTo(event.getX(), event.getY());
                        invalidate();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        points.add(new PointF(event.getX(), event.getY()));
                        path.lineTo(event.getX(), event.getY());
                        invalidate();
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        points.add(new PointF(event.getX(), event.getY()));
                        path.lineTo(event.getX(), event.getY());
                        invalidate();
                        ((LGestureCallback) listener).invoke(kotlin.collections.CollectionsKt.toList(points));
                        postDelayed(clearTrail, 350);
                        return true;
                    default:
                        return super.onTouchEvent(event);
                }
        }
    }
}
