/*
 * Draws a dimmed overlay with a clear rectangular crop frame, and lets the user drag that frame
 * inside the view. The frame size comes from a ratio chosen in setCropRate or from
 * setClipFrameSize, and resolveClipFrameSize clamps it to the view. reset centers the frame. The
 * four shadow rects and the frame rect are all rebuilt from the shared top-left (currX, currY) on
 * each move, and onDraw paints them. The view size is unknown until layout, so the constructor
 * delays sizing through post(). Callers read the crop area in view pixels through the getters.
 */
package com.ixtato.paike.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义裁剪视图
 */
public class CropView extends View {
    /**
     * Ratio codes accepted by setCropRate; any other value leaves the frame size as it is, and
     * reset still recenters it.
     */
    public final static int ONE_TO_ONE = 1;//1:1
    public final static int FOUR_TO_THREE = 2;//4:3
    public final static int SIXTEEN_TO_NINE = 3;//16:9
    public final static int NINE_TO_SIXTEEN = 4;//9:16

    /**
     * 屏幕密度
     */
    private final float density = getResources().getDisplayMetrics().density; // 屏幕密度
    /**
     * 裁剪区域阴影画笔
     */
    private Paint mShadowPaint;

    // 裁剪区域四周阴影
    // +-----------------+
    // |        |top     |
    // |  left  |----+   |
    // |        |____|   |
    // |       bottom    |
    // +-----------------+
    //              right
    private Rect mRectLeftShadow;
    private Rect mRectTopShadow;
    private Rect mRectRightShadow;
    private Rect mRectBottomShadow;

    /**
     * 裁剪区域画笔
     */
    private Paint mClipFramePaint;
    /**
     * 裁剪区域
     */
    private Rect mClipFrame;
    /**
     * 裁剪区域宽度
     */
    private int mClipFrameWidth;
    /**
     * 裁剪区域高度
     */
    private int mClipFrameHeight;
    /**
     * 裁剪区域边框宽度，默认为2dp
     */
    private float mClipFrameBorderWidth = density * 2;

    /**
     * 是否显示裁剪框
     */
    private boolean showClipFrame = true;

    /**
     * 裁剪区域边框颜色
     */
    private String mClipFrameColor = "#FFFFFFFF";
    /**
     * 阴影区域背景色
     */
    private String mShadowColor = "#99000000";

    /**
     * 触摸移动的X轴坐标
     */
    private float oldX;
    /**
     * 触摸移动的y轴坐标
     */
    private float oldY;
    /**
     * 裁剪框的X轴坐标
     */
    private float currX;
    /**
     * 裁剪框的Y轴坐标
     */
    private float currY;
    /**
     * 触点移动X差值
     */
    private float dX;
    /**
     * 触点移动Y差值
     */
    private float dY;
    /**
     * 裁剪框X轴坐标的最大值
     */
    private int maxX;
    /**
     * 裁剪框Y轴坐标的最大值
     */
    private int maxY;
    /**
     * 视图宽度
     */
    private int imWidth;
    /**
     * 视图高度
     */
    private int imHeight;

    /**
     * CropRate is applied only after the first layout, inside the posted runnable; until then
     * every rect is empty and nothing is drawn.
     */
    public CropView(Context context, final int CropRate) {
        super(context);
        initPaint();
        initRect();
        // 必须在Android系统绘制完成之后获取到视图宽（高）
        post(new Runnable() {
            @Override
            public void run() {
                // getWidth and getHeight return 0 before layout, which is why these reads run
                // inside post() and not directly in the constructor.
                imWidth = getWidth();
                imHeight = getHeight();

                // 调整裁剪大小，防止超出视图（设置的裁剪框大于视图宽或者高）
                resolveClipFrameSize();

                // This first centering uses whatever size setClipFrameSize may have stored
                // earlier, otherwise zero; setCropRate below computes the ratio size and centers
                // again through reset.
                maxX = imWidth - mClipFrameWidth;
                maxY = imHeight - mClipFrameHeight;

                // 让矩形区域居中显示
                currX = maxX / 2f;
                currY = maxY / 2f;
                setShadowRegion(currX, currY);
                setClipFramePosition(currX, currY);
                setCropRate(CropRate);
            }
        });
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        mShadowPaint = new Paint();
        mShadowPaint.setColor(Color.parseColor(mShadowColor));

        mClipFramePaint = new Paint();
        mClipFramePaint.setStyle(Paint.Style.STROKE); // 空心矩形
        // 画笔宽度
        mClipFramePaint.setStrokeWidth(mClipFrameBorderWidth);
        setClipFrameColor(mClipFrameColor);
    }

    /**
     * 初始化Rect
     */
    private void initRect() {
        mRectLeftShadow = new Rect();
        mRectTopShadow = new Rect();
        mRectRightShadow = new Rect();
        mRectBottomShadow = new Rect();
        mClipFrame = new Rect();
    }

    /**
     * 根据宽、高重置裁剪框并居中显示
     */
    public void reset(int width, int height) {
        // Keeps the current frame size, clamped to the new view size, and moves the frame to the
        // center; e.g. a 1080x1920 view with a 1080x1080 frame gives maxX 0, maxY 840 and top-left
        // (0, 420).
        imWidth = width;
        imHeight = height;
        // 调整裁剪大小，防止超出视图
        resolveClipFrameSize();

        maxX = imWidth - mClipFrameWidth;
        maxY = imHeight - mClipFrameHeight;

        currX = maxX / 2f;
        currY = maxY / 2f;
        setShadowRegion(currX, currY);
        setClipFramePosition(currX, currY);
        // The rects changed outside a touch, so a redraw must be requested here.
        invalidate();
    }

    /**
     * 设置裁剪比例，一般只需要选取其中之一
     */
    public void setCropRate(int type) {
        // Each case fits the largest frame of its ratio using integer arithmetic, and reset then
        // clamps and centers it; the result depends on imWidth and imHeight, so calling this
        // before the view is measured yields a zero frame.
        switch (type) {
            case ONE_TO_ONE:
                // 1:1
                if (imWidth > imHeight) {//横板
                    mClipFrameWidth = imHeight;
                    mClipFrameHeight = imHeight;
                } else {
                    mClipFrameWidth = imWidth;
                    mClipFrameHeight = imWidth;
                }
                break;
            // The cross-multiplied test avoids division: 1920x1080 gives 5760 > 4320, so height
            // limits and width is 1080*4/3 = 1440; 1080x1920 gives 3240 < 7680, so width is 1080
            // and height 810.
            case FOUR_TO_THREE:
                // 4:3
                if (imWidth * 3 > imHeight * 4) {//横板
                    mClipFrameHeight = imHeight;
                    mClipFrameWidth = (mClipFrameHeight * 4 / 3);
                } else {
                    mClipFrameWidth = imWidth;
                    mClipFrameHeight = (mClipFrameWidth * 3 / 4);
                }
                break;
            // Width always fills the view; 1080 wide gives 1080*9/16 = 607 after truncation, and
            // on a short, wide view a taller result is cut to the view height by reset, which
            // changes the ratio.
            case SIXTEEN_TO_NINE:
                // 16:9
                mClipFrameWidth = imWidth;
                mClipFrameHeight = (mClipFrameWidth * 9 / 16);
                break;
            // Height always fills the view; 1920 high gives width 1080, and a result wider than
            // the view is cut back by reset.
            case NINE_TO_SIXTEEN:
                // 9:16
                mClipFrameHeight = imHeight;
                mClipFrameWidth = (mClipFrameHeight * 9 / 16);
                break;
        }
        // reset is what clamps, centers and redraws the newly computed size.
        reset(imWidth, imHeight);
    }

    /**
     * 设置裁剪区域框的位置
     */
    private void setClipFramePosition(float left, float top) {
        // An Android stroke is centered on the rect edge, so insetting by half the stroke keeps
        // the border inside the crop area; 2dp at density 3 is 6px, giving a 3px inset on each
        // side.
        int borderWidth = (int) (mClipFrameBorderWidth / 2);
        mClipFrame.set((int) left + borderWidth,
                (int) top + borderWidth,
                (int) left + mClipFrameWidth - borderWidth,
                (int) top + mClipFrameHeight - borderWidth);
    }

    /**
     * 设置阴影区
     */
    private void setShadowRegion(float posX, float posY) {
        // The left and right strips span the full height, while the top and bottom strips span
        // only the frame's columns, so the four rects surround the frame without overlapping; the
        // casts truncate the float position.
        mRectLeftShadow.set(0, 0, (int) posX, imHeight);
        mRectTopShadow.set((int) posX, 0, (int) posX + mClipFrameWidth, (int) posY);
        mRectRightShadow.set((int) posX + mClipFrameWidth, 0, imWidth, imHeight);
        mRectBottomShadow.set((int) posX, (int) posY + mClipFrameHeight, (int) posX + mClipFrameWidth, imHeight);
    }

    /**
     * 设置裁剪区域边框颜色
     */
    public void setClipFrameColor(String mClipFrameColor) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        mClipFramePaint.setColor(Color.parseColor(mClipFrameColor));
    }

    /**
     * 设置裁剪区域的尺寸
     *
     * @param width  宽
     * @param height 高
     */
    public void setClipFrameSize(int width, int height) {
        // Only stores the size and drag limits, without clamping, centering or redrawing, so a
        // later reset (or the constructor's posted runnable) applies it; a frame larger than the
        // view makes maxX or maxY negative, and the move clamping then pins that coordinate to 0.
        mClipFrameWidth = width;
        mClipFrameHeight = height;
        maxX = imWidth - mClipFrameWidth;
        maxY = imHeight - mClipFrameHeight;
    }

    /**
     * 防止裁剪框超出视图（设置的裁剪框大于视图宽或者高）
     */
    private void resolveClipFrameSize() {
        // Each dimension is clamped on its own, so an oversized frame loses its ratio: a 1000x400
        // view with a 16:9 request gives 1000x562, which is trimmed to 1000x400.
        mClipFrameWidth = mClipFrameWidth >= imWidth ? imWidth : mClipFrameWidth;
        mClipFrameHeight = mClipFrameHeight >= imHeight ? imHeight : mClipFrameHeight;
    }

    /**
     * 设置边框宽度
     */
    public void setClipFrameBorderWidth(float width) {
        // Negative widths become 0; the new stroke shows on the next draw, but the frame inset is
        // recomputed only at the next reset or drag.
        mClipFrameBorderWidth = width < 0 ? 0 : width;
        mClipFramePaint.setStrokeWidth(mClipFrameBorderWidth);
    }

    /**
     * 获取裁剪框距视图左边的距离
     */
    public float getContentX() {
        // Outer left edge of the crop area in view pixels, before the border inset that mClipFrame
        // applies.
        return currX;
    }

    /**
     * 获取裁剪框距视图上边的距离
     */
    public float getContentY() {
        return currY;
    }

    /**
     * 获取裁剪框的宽度
     */
    public int getContentWidth() {
        return mClipFrameWidth;
    }

    /**
     * 获取裁剪框的高度
     */
    public int getContentHeight() {
        return mClipFrameHeight;
    }

    /**
     * 获取视图的宽度
     */
    public int getImWidth() {
        return imWidth;
    }

    /**
     * 获取视图的高度
     */
    public int getImHeight() {
        return imHeight;
    }

    /**
     * 设置是否显示裁剪框
     */
    public void setShowClipFrame(boolean showClipFrame) {
        this.showClipFrame = showClipFrame;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When the frame is hidden the shadow is skipped too, so nothing is drawn.
        if (showClipFrame) {
            // 绘制阴影区
            drawShadowRegion(canvas);
            // 绘制裁剪区域框
            drawClipFrame(canvas);
        }
    }

    /**
     * 绘制阴影区
     */
    private void drawShadowRegion(Canvas canvas) {
        canvas.drawRect(mRectLeftShadow, mShadowPaint);
        canvas.drawRect(mRectTopShadow, mShadowPaint);
        canvas.drawRect(mRectRightShadow, mShadowPaint);
        canvas.drawRect(mRectBottomShadow, mShadowPaint);
    }

    /**
     * 绘制裁剪框
     */
    private void drawClipFrame(Canvas canvas) {
        canvas.drawRect(mClipFrame, mClipFramePaint);
    }

    /**
     * 触摸移动
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag moves the frame only while the previous touch point lies inside the frame rect;
        // oldX and oldY advance on every move, so the drag goes on as long as the finger keeps
        // pace. Returning true for every event keeps the rest of the gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                oldX = event.getX();
                oldY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mClipFrame.contains((int) oldX, (int) oldY)) {
                    dX = event.getX() - oldX;
                    dY = event.getY() - oldY;
                    oldX = event.getX();
                    oldY = event.getY();

                    // The upper bound is applied before the lower, so a negative maxX ends at 0;
                    // with maxX 0, as when the frame fills the width, only vertical dragging has
                    // any effect.
                    currX += dX;
                    currY += dY;
                    // 边界控制
                    currX = (currX > maxX) ? maxX : currX;
                    currX = (currX < 0) ? 0 : currX;
                    currY = (currY > maxY) ? maxY : currY;
                    currY = (currY < 0) ? 0 : currY;

                    // The shadow and the frame are rebuilt from the same clamped position, so they
                    // stay aligned.
                    setShadowRegion(currX, currY);
                    setClipFramePosition(currX, currY);

                    // 调用onDraw() 重绘视图
                    invalidate();
                }

                break;
        }
        return true;
    }
}
