package cl.recorrido.booking.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's typefaces, loaded from the assets as fonts/&lt;name&gt;.ttf and kept once loaded.
 */
public class FontsOverride {

    /**
     * Text fonts: regular and medium.
     */
    public static final String[] fonts = {"Roboto-Regular", "Roboto-Medium"};

    /**
     * Further faces: bold, medium, regular and light.
     */
    public static final String[] customFonts = {"Roboto-Bold", "Roboto-Medium", "Roboto-Regular", "Roboto-Light"};

    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    /**
     * Falls back to the default typeface when the asset is missing.
     */
    public static synchronized Typeface get(Context context, String name) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + name + ".ttf");
            } catch (RuntimeException e) {
                Log.e(FontsOverride.class.getName(), "Can't load font " + name, e);
                return Typeface.DEFAULT;
            }
            cache.put(name, typeface);
        }
        return typeface;
    }
}
