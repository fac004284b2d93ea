// Stand-in for support-v4's ViewPager.OnPageChangeListener under its obfuscated name: the obfuscated callbacks, reached by the real ones.
package android.support.v4.view;

public interface cs extends ViewPager.OnPageChangeListener {
    /** onPageSelected. */
    void a(int position);

    /** onPageScrolled. */
    void a(int position, float positionOffset, int positionOffsetPixels);

    /** onPageScrollStateChanged. */
    void b(int state);

    @Override
    default void onPageSelected(int position) {
        a(position);
    }

    @Override
    default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        a(position, positionOffset, positionOffsetPixels);
    }

    @Override
    default void onPageScrollStateChanged(int state) {
        b(state);
    }
}
