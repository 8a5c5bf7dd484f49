// Stand-in for the remote-configuration service, which is not available here; it always refuses.
package b.a.a.a.h;

/** Finished fetch: e() tells whether it succeeded, b() gives its result. */
public interface h<T> {
    boolean e();

    T b();
}
