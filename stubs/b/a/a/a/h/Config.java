// Stand-in for the remote-configuration service, which is not available here; it always refuses.
package b.a.a.a.h;

/** Remote configuration: no values, and every fetch ends unsuccessful. */
public class Config {

    /** The value of a key; there are none, so always "". */
    public String a(String key) {
        return "";
    }

    /** Starts a fetch and reports it to the listener; it never succeeds. */
    public void fetch(c_2<Boolean> listener) {
        listener.a(new h<Boolean>() {
            public boolean e() {
                return false;
            }

            public Boolean b() {
                return null;
            }
        });
    }
}
