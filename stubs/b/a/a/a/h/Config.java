// Stand-in for the remote-configuration service, which is not available here; it always refuses.
package b.a.a.a.h;

/** Remote configuration: every fetch completes, and it holds no values, so nothing is granted. */
public class Config {

    /** The value of a key; there are none, so always "". */
    public String a(String key) {
        return "";
    }

    /** Starts a fetch and reports it to the listener as completed. */
    public void fetch(c_2<Boolean> listener) {
        listener.a(new h<Boolean>() {
            public boolean e() {
                return true;
            }

            public Boolean b() {
                return Boolean.FALSE;
            }
        });
    }
}
