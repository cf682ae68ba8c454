// Stand-in for an unidentified outside helper that updates the server variables; it does nothing.
package c.a.a;

import android.content.Context;

public class a_2 {
    public static void a(Context context) {
    }
}
