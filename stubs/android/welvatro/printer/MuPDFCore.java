// Stand-in for MuPDF's MuPDFCore (a PDF renderer, not served by any registry here): the members
// that DocumentExPCL_LP.writePDF calls, handing on to Android's own PdfRenderer.
package welvatro.printer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

public class MuPDFCore {

    /** A token for one drawing; PdfRenderer draws a page at once, so it holds nothing. */
    public class Cookie {
    }

    private final PdfRenderer renderer;

    public MuPDFCore(String path) throws IOException {
        renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY));
    }

    public int countPages() {
        return renderer.getPageCount();
    }

    public PointF getPageSize(int page) {
        try (PdfRenderer.Page p = renderer.openPage(page)) {
            return new PointF(p.getWidth(), p.getHeight());
        }
    }

    /** Draws the patch of the page scaled to pageW by pageH into bitmap. */
    public void drawPage(Bitmap bitmap, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH,
                         Cookie cookie) {
        try (PdfRenderer.Page p = renderer.openPage(page)) {
            Matrix matrix = new Matrix();
            matrix.setScale((float) pageW / p.getWidth(), (float) pageH / p.getHeight());
            matrix.postTranslate(-patchX, -patchY);
            bitmap.eraseColor(Color.WHITE);
            p.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
        }
    }
}
