// Stand-in for MuPDF's MuPDFCore (a PDF renderer, not served by any registry here and not rebuilt):
// the members that DocumentExPCL_LP.writePDF calls. It reads the pages and their sizes from the
// file's own page objects (uncompressed, as their /MediaBox or their /Pages parent's gives), and
// renders no content: drawPage leaves the patch white.
package welvatro.printer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {

    /** A token for one drawing; this stand-in draws at once, so it holds nothing. */
    public class Cookie {
    }

    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    private static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages\\b");
    private static final Pattern KIDS = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]");
    private static final Pattern REFERENCE = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
    private static final String NUMBER = "\\s*(-?[\\d.]+)";
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[" + NUMBER + NUMBER + NUMBER + NUMBER);

    private final Map<String, String> objects = new HashMap<>();
    private final List<PointF> pageSizes = new ArrayList<>();

    public MuPDFCore(String path) throws IOException {
        String pdf = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.ISO_8859_1);
        Matcher object = OBJECT.matcher(pdf);
        while (object.find()) {
            objects.put(object.group(1), object.group(2));
        }
        for (String dictionary : objects.values()) {
            if (PAGES.matcher(dictionary).find() && !dictionary.contains("/Parent")) {
                addPages(dictionary, null);
            }
        }
    }

    /** Adds the pages below a page tree node in their order, each with its own or its nearest parent's MediaBox. */
    private void addPages(String node, PointF inherited) {
        PointF size = inherited;
        Matcher box = MEDIA_BOX.matcher(node);
        if (box.find()) {
            size = new PointF(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)),
                    Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)));
        }
        if (!PAGES.matcher(node).find()) {
            pageSizes.add(size);
            return;
        }
        Matcher kids = KIDS.matcher(node);
        if (kids.find()) {
            Matcher kid = REFERENCE.matcher(kids.group(1));
            while (kid.find()) {
                addPages(objects.get(kid.group(1)), size);
            }
        }
    }

    public int countPages() {
        return pageSizes.size();
    }

    public PointF getPageSize(int page) {
        return pageSizes.get(page);
    }

    /** Leaves the patch white: this stand-in renders no page content. */
    public void drawPage(Bitmap bitmap, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH,
                         Cookie cookie) {
        bitmap.eraseColor(Color.WHITE);
    }
}
