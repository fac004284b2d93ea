/*
 * Supplies a ViewPager and an icon page indicator with frameCount * 60 virtual pages that repeat
 * the frame list, so paging can run a long way on either side of the start. A page maps to a frame
 * by its position modulo frameCount, and getPositionForFrame aims at the middle copy. Pages are
 * plain empty Views: destroyed ones go to a reuse list that instantiateItem draws from. Indicator
 * icons draw each frame as a FrameDrawable sized with UiUtils.dpToPx(60).
 */
package com.norvenia.photwo.view;

import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norvenia.photwo.utils.FrameList;
import com.norvenia.photwo.utils.UiUtils;
import com.norvenia.stickers.frames.Frame;
import com.norvenia.stickers.frames.FrameDrawable;
import com.norvenia.stickers.frames.FrameFactory;

import java.util.ArrayList;

public class FramePagerAdapter extends PagerAdapter implements com.viewpagerindicator.IconPagerAdapter {

    final FrameSwitcherView frameSwitcher;
    private final ArrayList<View> recycledViews = new ArrayList<View>(3);
    final int frameCount;

    public FramePagerAdapter(FrameSwitcherView frameSwitcher) {
        this.frameSwitcher = frameSwitcher;
        this.frameCount = FrameList.FRAMES.size();
    }

    final Frame getFrameAt(int index) {
        // FrameList.FRAMES must not be empty. With 5 frames, page 153 maps to index 153 % 5 = 3.
        return FrameList.FRAMES.get(index % frameCount);
    }

    @Override
    public int getIconCount() {
        return frameCount;
    }

    public int getPositionForFrame(Frame frame) {
        // With 5 frames, index 2 gives 2 + 5 * 60 / 2 = 152 of 300 pages, leaving about 150 pages
        // each way. A frame not in the list has indexOf -1, which gives 149.
        return FrameList.FRAMES.indexOf(frame) + frameCount * 60 / 2;
    }

    @Override
    public Drawable getIcon(int i) {
        return new FrameDrawable(
                FrameFactory.createFrameWithFlag(frameSwitcher.getContext(), getFrameAt(i), true),
                UiUtils.dpToPx(60));
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View)object);
        // The removed view is kept so instantiateItem can reuse it instead of creating a new one.
        recycledViews.add(((View)object));
    }

    @Override
    public int getCount() {
        return frameCount * 60;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View view;
        if (recycledViews != null && !recycledViews.isEmpty()) {
            view = recycledViews.remove(recycledViews.size() - 1);
        } else {
            view = new View(frameSwitcher.getContext());
        }
        ((ViewPager)container).addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view.equals(o);
    }
}
