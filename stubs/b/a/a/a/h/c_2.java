// Stand-in for the remote-configuration service, which is not available here; it always refuses.
package b.a.a.a.h;

/** Completion listener: receives the finished fetch. */
public interface c_2<T> {
    void a(h<T> result);
}
