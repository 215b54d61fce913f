// Stand-in for the SimpleArcLoader library's dialog: a dialog holding the arc loader and its text.
package com.leo.simplearcloader;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SimpleArcDialog extends Dialog {
    public SimpleArcDialog(Context context) {
        super(context);
    }

    public void setConfiguration(ArcConfiguration configuration) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.addView(new SimpleArcLoader(getContext(), configuration), new LinearLayout.LayoutParams(120, 120));
        TextView text = new TextView(getContext());
        text.setText(configuration.text);
        layout.addView(text);
        setContentView(layout);
    }
}
