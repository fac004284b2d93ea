// Stand-in for support-v7's ActionMode.Callback under its obfuscated name: a marker that the real-name ActionMode.Callback extends.
package android.support.v7.c;

public interface b {
}
