/*
 * Declares only a callback type that reports a span change as start, count and after values.
 */
package com.ixvoro.fileexplorer.view;

import android.view.View;

public class SpanVariableGridView {
    public interface SpanChangeListener {
        void onSpanChanged(View fileBrowser, int start, int count, int after);
    }
}
