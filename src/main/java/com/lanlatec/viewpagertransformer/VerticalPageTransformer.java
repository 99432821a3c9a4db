package com.lanlatec.viewpagertransformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Lays the pages of a {@link VerticalViewPager} out vertically: it cancels ViewPager's horizontal
 * offset and moves each page up or down by its position instead. Pages more than one page away
 * are hidden.
 */
public class VerticalPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
        } else {
            page.setAlpha(1f);
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getHeight() * position);
        }
    }
}
