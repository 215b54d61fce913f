// Stand-in for the short-toast helper library: shows text in a short Android toast.
package org.a.a;

import android.content.Context;
import android.widget.Toast;

public final class a_2 {
    public static void a(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
