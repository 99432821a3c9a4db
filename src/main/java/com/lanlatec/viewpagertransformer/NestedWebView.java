package com.lanlatec.viewpagertransformer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * A WebView that takes part in nested scrolling: a vertical drag is first offered to the nested
 * scrolling parent (for example a collapsing app bar), the WebView scrolls by what is left, and
 * what the WebView cannot scroll is handed back to the parent.
 */
public class NestedWebView extends WebView {
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    private int lastY;
    private int nestedOffsetY;

    public NestedWebView(Context context) {
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        MotionEvent event = MotionEvent.obtain(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }
        int eventY = (int) event.getY();
        // The WebView sees the event shifted by what the parent has moved it so far.
        event.offsetLocation(0, nestedOffsetY);
        boolean handled;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                handled = super.onTouchEvent(event);
                lastY = eventY;
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = lastY - eventY;
                clear(scrollConsumed);
                clear(scrollOffset);
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    event.offsetLocation(0, -scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                lastY = eventY - scrollOffset[1];
                int oldScrollY = getScrollY();
                handled = super.onTouchEvent(event);
                int consumedY = getScrollY() - oldScrollY;
                clear(scrollOffset);
                if (dispatchNestedScroll(0, consumedY, 0, deltaY - consumedY, scrollOffset)) {
                    nestedOffsetY += scrollOffset[1];
                    lastY -= scrollOffset[1];
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handled = super.onTouchEvent(event);
                stopNestedScroll();
                break;
            default:
                handled = super.onTouchEvent(event);
                break;
        }
        event.recycle();
        return handled;
    }

    private static void clear(int[] pair) {
        pair[0] = 0;
        pair[1] = 0;
    }
}
