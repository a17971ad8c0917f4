/*
 * Owns one native thread-stack handle made at construction and freed through destroy; the static
 * block loads the shi3a library so the natives bind before first use.
 */
package app.shell;

// native thread stack handle
public class CThreadStack
{
    public final long handle;
    public CThreadStack(String name)
    {
        handle = newThreadStack(name);
    }
    public final void destroy()
    {
        deleteThreadStack(handle);
    }
    public CThreadStack()
    {
        handle = newThreadStack(null);
    }

    static
    {
        System.loadLibrary("shi3a");
    };
    public static native long newThreadStack(String name);
    public static native void deleteThreadStack(long pThreadStack);
}
