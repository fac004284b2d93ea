// Stand-in for support-v4's PagerAdapter under its obfuscated name: the project's pager adapters extend it and are real PagerAdapters.
package android.support.v4.view;

public abstract class ap extends PagerAdapter {
}
