/*
 * Acts as its own click listener: each click flips checked, redraws, then passes the new state to
 * the listener. onMeasure asks for 50 by 28 dp unless the parent fixes the size, and onDraw scales
 * to whatever size results.
 */
package utils.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round thumb. A click toggles it and tells the
 * OnChangeListener. It starts off.
 */
public class SwitchButton extends View implements View.OnClickListener {

    public interface OnChangeListener {
        void onChange(SwitchButton sb, boolean state);
    }

    private boolean checked = false;
    private OnChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.onChange(this, checked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // resolveSize keeps the default within an AT_MOST limit and takes an EXACTLY size as
        // given; at density 2 the default is 100 by 56 px.
        setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec),
                resolveSize((int) (28 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the height, so the track ends are semicircles and the thumb is 2 px smaller
        // than them; it sits r in from the left when off and r in from the right when on.
        float w = getWidth(), h = getHeight(), r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(checked ? 0xFF4CD964 : 0xFFCCCCCC);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(checked ? w - r : r, r, r - 2, paint);
    }
}
