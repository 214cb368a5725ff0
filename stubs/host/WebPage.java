/*
 * Stand-ins for the page renderer and the PDF writer, which Robolectric does not have (its WebView draws
 * nothing and capturePicture gives null; PdfDocument's native side is missing). Here the captured page is a
 * blank picture the size of the view, and a PdfDocument writes a plain PDF of blank pages of the sizes it was
 * given, so a screen that exports what its page shows (the group-buy order form) can run. Tests that need
 * them name them in @Config(shadows = {WebPage.class, WebPage.Pdf.class}).
 */
package host;

import android.graphics.Picture;
import android.graphics.pdf.PdfDocument;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

@Implements(WebView.class)
public class WebPage extends ShadowWebView {

    @RealObject
    private WebView view;

    @Implementation
    protected Picture capturePicture() {
        Picture page = new Picture();
        page.beginRecording(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
        page.endRecording();
        return page;
    }

    @Implements(PdfDocument.class)
    public static class Pdf {
        private static final StringBuilder pages = new StringBuilder();
        private static int count;

        @Implementation
        protected long nativeCreateDocument() {
            pages.setLength(0);
            count = 0;
            return 1;
        }

        @Implementation
        protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
            count++;
            pages.append(count + 2).append(" 0 obj <</Type/Page/Parent 2 0 R/MediaBox[0 0 ").append(width).append(' ')
                    .append(height).append("]>> endobj\n");
            return 1;
        }

        @Implementation
        protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws Exception {
            StringBuilder kids = new StringBuilder();
            for (int i = 1; i <= count; i++) {
                kids.append(i + 2).append(" 0 R ");
            }
            out.write(("%PDF-1.4\n1 0 obj <</Type/Catalog/Pages 2 0 R>> endobj\n2 0 obj <</Type/Pages/Kids[" + kids
                    + "]/Count " + count + ">> endobj\n" + pages + "trailer <</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII));
        }
    }
}
