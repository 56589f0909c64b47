/*
 * Turns a vector layout into an SVGItem in one pass over the XML. The root vector tag gives the
 * viewport, and each path tag adds a cell as its raw pathData string and as a parsed Path.
 * insetPath then shrinks a cell's Path in place to leave a margin.
 */
package svg;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Xml;

import androidx.core.graphics.PathParser;

import com.dallavan.vmaker21.custom.view.collage.view.svg.SVGItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Scene layouts: reads a vector file (android:viewportWidth/Height on the root, one
 * android:pathData per cell) into an SVGItem, and shrinks a cell's path for the margin.
 */
public class PathUtils {
    /**
     * Attributes are looked up under this namespace; that works only because namespace processing
     * is turned on below.
     */
    public static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public static SVGItem parseSvg(InputStream inputStream) throws IOException, XmlPullParserException {
        SVGItem item = new SVGItem();
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // A null encoding lets the parser find the encoding itself.
        parser.setInput(inputStream, null);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if ("vector".equals(parser.getName())) {
                // The vector tag must carry both viewport attributes, or parseFloat throws.
                item.viewportWidth = Float.parseFloat(parser.getAttributeValue(ANDROID_NS, "viewportWidth"));
                item.viewportHeight = Float.parseFloat(parser.getAttributeValue(ANDROID_NS, "viewportHeight"));
            } else if ("path".equals(parser.getName())) {
                String data = parser.getAttributeValue(ANDROID_NS, "pathData");
                // pathData and paths grow together, so index i of each list is the same cell.
                item.pathData.add(data);
                item.paths.add(PathParser.createPathFromPathData(data));
            }
        }
        return item;
    }

    /**
     * Scales the path about its centre so that it keeps inset on every side.
     */
    public static Path insetPath(Path path, float inset) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // A path no larger than twice the inset is returned unchanged, since its scale would be
        // zero or negative.
        if (bounds.width() > 2 * inset && bounds.height() > 2 * inset) {
            Matrix matrix = new Matrix();
            // For example, bounds of 100x50 with an inset of 5 scale by 0.9 and 0.8 about the
            // centre to 90x40, which leaves 5 on each side. The same Path object is changed and
            // returned.
            matrix.setScale((bounds.width() - 2 * inset) / bounds.width(), (bounds.height() - 2 * inset) / bounds.height(),
                    bounds.centerX(), bounds.centerY());
            path.transform(matrix);
        }
        return path;
    }
}
