package android.support.v4.app;

import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.fragments.CollageItemFragment;
import com.norvenia.photwo.fragments.ImageNotFoundFragment;
import com.norvenia.photwo.fragments.TwoImageFragment;
import com.norvenia.photwo.model.TwoImage;

/**
 * Pages of the collage gallery, one per cursor row: a CollageItemFragment, or an
 * ImageNotFoundFragment when the row's file is gone. The cursor is owned by the loader.
 */
public class CollagePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Null or closed until the loader delivers; every read below checks for both.
     */
    private Cursor cursor;
    /**
     * Live pages by position, kept by instantiateItem and dropped by destroyItem; getFragment and
     * getItemPosition read it.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public CollagePagerAdapter(FragmentManager fm, Cursor cursor) {
        super(fm);
        this.cursor = cursor;
    }

    /**
     * The old cursor is not closed here. Passing the same instance does nothing and does not
     * refresh the pages.
     */
    public void swapCursor(Cursor cursor) {
        if (this.cursor != cursor) {
            this.cursor = cursor;
            notifyDataSetChanged();
        }
    }

    public TwoImage getTwoImage(int position) {
        // moveToPosition fails past the last row, so a position whose row has gone gives null.
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(position)) {
            return null;
        }
        return CollageStore.toImage(cursor);
    }

    public CollageItemFragment getFragment(int position) {
        Fragment fragment = fragments.get(position);
        // A page showing ImageNotFoundFragment gives null here, as does a position with no live
        // page.
        return fragment instanceof CollageItemFragment ? (CollageItemFragment) fragment : null;
    }

    /**
     * Only forgets the position map; the fragments stay with the fragment manager.
     */
    public void clear() {
        fragments.clear();
    }

    @Override
    public int getCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public Fragment getItem(int position) {
        TwoImage image = getTwoImage(position);
        // A missing row, or a cached path whose file is gone, gets the not-found page. A null
        // image is still put in the arguments.
        Fragment fragment = image == null || (image.hasCachedPath() && !image.cachedFileExists())
                ? new ImageNotFoundFragment() : new CollageItemFragment();
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_TWO_IMAGE", image);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A new page gets the state saved for its position only while that state is of the same
     * image; a page for another row starts from its arguments.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // mIndex is below zero only for a fragment not yet added to the manager, which is one just
        // built here with any saved state already applied.
        Bundle state = fragment.mIndex < 0 ? fragment.mSavedFragmentState : null;
        if (state != null) {
            // Without this loader the saved TwoImage cannot be unparcelled from the bundle.
            state.setClassLoader(TwoImage.class.getClassLoader());
            TwoImage saved = state.getParcelable("EXTRA_TWO_IMAGE");
            if (saved == null || !saved.isSameSource(getTwoImage(position))) {
                fragment.setInitialSavedState(null);
            }
        }
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Another fragment may already hold this position after a data change, so only an entry
        // for this same object is removed.
        if (fragments.get(position) == object) {
            fragments.remove(position);
        }
        // A page that the fragment manager has already let go, as the activity is destroyed, has
        // no state left to save.
        if (((Fragment) object).mIndex >= 0) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * A page keeps its fragment while the row at its position is still the same image; any other
     * page is rebuilt after the cursor changes.
     */
    @Override
    public int getItemPosition(Object object) {
        // indexOfValue matches by reference.
        int index = fragments.indexOfValue((Fragment) object);
        if (index >= 0 && object instanceof TwoImageFragment) {
            TwoImage image = ((TwoImageFragment) object).getTwoImage();
            // keyAt gives the position the page was built for; its row there must still be the
            // same image.
            if (image != null && image.isSameSource(getTwoImage(fragments.keyAt(index)))) {
                return POSITION_UNCHANGED;
            }
        }
        return POSITION_NONE;
    }
}
