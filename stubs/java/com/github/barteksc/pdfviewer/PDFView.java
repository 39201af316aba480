// Stand-in for PDFView (com.github.barteksc.pdfviewer), a PDF renderer, which is not rebuilt: a plain
// view that is handed the document.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PDFView extends View {

    /** The document last loaded; nothing renders it. */
    private byte[] document;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    public class Configurator {

        private final byte[] bytes;

        private Configurator(byte[] bytes) {
            this.bytes = bytes;
        }

        /** Nothing is rendered, so there is nothing to zoom. */
        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        /**
         * Only stores the bytes; the library would render them.
         */
        public void load() {
            document = bytes;
        }
    }
}
