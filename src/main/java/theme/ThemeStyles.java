package theme;

import com.bstech.slideshow.videomaker.R;

import java.util.Arrays;
import java.util.List;

/**
 * The home screen's themes, in the order of AppConfig's theme index.
 */
public class ThemeStyles {

    public static List<Integer> getStyleList() {
        return Arrays.asList(R.style.AppTheme, R.style.AppTheme_Xmas);
    }
}
