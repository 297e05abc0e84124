/*
 * A text view dragged with one finger inside the parent bounds set by setParentWH. Each MOVE
 * offsets it through layout() by how far the finger has moved from the press point. A release more
 * than 2 raw pixels from the press writes its left and top into RelativeLayout margins, so later
 * layouts keep the new place. The bounds default to 0x0, which rejects every move until
 * setParentWH is called.
 */
package com.ixtato.paike.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MoveTextView extends AppCompatTextView {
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
    private float rawx;
    private float rawy;

    public MoveTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MoveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoveTextView(Context context) {
        super(context);
    }

    public void setParentWH(int w, int h) {
        this.fwidth = w;
        this.fheight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The local press point stays fixed for the gesture; since the view follows the
                // finger, event.getX() minus it is the offset still to apply.
                this.startx = event.getX();
                this.starty = event.getY();
                this.rawx = event.getRawX();
                this.rawy = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // 移动超过2像素时把当前位置写入布局参数
                if (Math.abs(event.getRawX() - this.rawx) > 2.0f || Math.abs(event.getRawY() - this.rawy) > 2.0f) {
                    // Without these margins the RelativeLayout would put the view back on its next
                    // layout pass, because a position set only by layout() is not kept.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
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
                // A move whose new edges would leave the parent rectangle, or that has no offset,
                // is skipped whole instead of being clamped against the edge.
                if (!(this.left + this.hor < 0 || this.top + this.ver < 0 || this.right + this.hor > this.fwidth || this.bottom + this.ver > this.fheight || (this.hor == 0 && this.ver == 0))) {
                    layout(this.left + this.hor, this.top + this.ver, this.right + this.hor, this.bottom + this.ver);
                    Log.v("ViewMove", (this.left + this.hor) + "," + (this.top + this.ver) + "," + (this.right + this.hor) + "," + (this.bottom + this.ver));
                }
                break;
        }
        return true;
    }
}
