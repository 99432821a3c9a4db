/*
 * Stand-in for SnappingRecyclerView (com.dant.centersnapreyclerview, not served here): a
 * RecyclerView whose scrolling comes to rest with the item nearest the centre centred.
 */
package com.dant.centersnapreyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SnappingRecyclerView extends RecyclerView {
    public SnappingRecyclerView(Context context) {
        this(context, null);
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new LinearSnapHelper().attachToRecyclerView(this);
    }
}
