// Stand-in for support-v7's ActionMode under its obfuscated name (android.support.v7.c = v7.view): title, finish and invalidate.
package android.support.v7.c;

public abstract class a_2 {
    /** setTitle. */
    public abstract void a(CharSequence title);

    /** finish. */
    public abstract void c();

    /** invalidate. */
    public abstract void d();
}
