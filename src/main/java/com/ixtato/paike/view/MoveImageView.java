/*
 * An image view that the user drags with one finger inside a parent area whose size is given to
 * setParentWH. Each MOVE shifts the view by calling layout() directly. On UP, the final position
 * is copied into RelativeLayout margins so the parent's next layout pass keeps it there.
 * setParentWH must be called first: with the default 0x0 bounds every move is rejected.
 */
package com.ixtato.paike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;

public class MoveImageView extends SimpleDraweeView {
    private int hor;
    private int left;
    private int bottom;
    private int right;
    private int ver;
    private int top;
    private int fwidth;
    private int fheight;
    private float startx;
    private float starty;
    private float endx;
    private float endy;
    private float downRawX;
    private float downRawY;

    public MoveImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MoveImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoveImageView(Context context) {
        this(context, null);
    }

    public void setParentWH(int w, int h) {
        this.fwidth = w;
        this.fheight = h;
    }

    public float getCenterX() {
        // Integer division happens before the cast, so the center is truncated: left 10 and right
        // 25 give 17.0.
        return (float) ((getLeft() + getRight()) / 2);
    }

    public float getCenterY() {
        return (float) ((getTop() + getBottom()) / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Local press point, kept for the whole gesture; the view moves under the finger,
                // so the local offset from this point is the distance still to shift.
                this.startx = event.getX();
                this.starty = event.getY();
                // Raw screen coordinates do not change as the view moves, so release compares
                // against these to tell a drag from a tap.
                this.downRawX = event.getRawX();
                this.downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // 移动超过2像素时把当前位置写入布局参数
                if (Math.abs(event.getRawX() - this.downRawX) > 2.0f || Math.abs(event.getRawY() - this.downRawY) > 2.0f) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                    // Needs RelativeLayout parameters; in any other parent this cast fails.
                    lp.setMargins(getLeft(), getTop(), 0, 0);
                    setLayoutParams(lp);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                this.endx = event.getX();
                this.endy = event.getY();
                this.left = getLeft();
                this.top = getTop();
                this.right = getRight();
                this.bottom = getBottom();
                this.hor = (int) (this.endx - this.startx);
                this.ver = (int) (this.endy - this.starty);
                // A step that would push any edge outside 0..fwidth or 0..fheight is dropped whole
                // rather than clamped, so near an edge the view stops short; the int casts drop
                // fractions, so sub-pixel steps are ignored.
                if (!(this.left + this.hor < 0 || this.top + this.ver < 0 || this.right + this.hor > this.fwidth || this.bottom + this.ver > this.fheight || (this.hor == 0 && this.ver == 0))) {
                    layout(this.left + this.hor, this.top + this.ver, this.right + this.hor, this.bottom + this.ver);
                    Log.v("ViewMove", (this.left + this.hor) + "," + (this.top + this.ver) + "," + (this.right + this.hor) + "," + (this.bottom + this.ver));
                }
                break;
        }
        return true;
    }
}
