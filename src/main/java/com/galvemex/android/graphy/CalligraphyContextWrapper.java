/*
 * Hands out, per wrapper, one cloned layout inflater whose FontFactory builds each view itself.
 * Bare tag names are tried under three framework packages, and then any TextView gets the
 * configured typeface while keeping its style. Typefaces are loaded from assets once per path and
 * cached across all wrappers.
 */
package com.galvemex.android.graphy;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps an activity's base context so that its layout inflater sets the font given to
 * CalligraphyConfig.initDefault on every text view it inflates.
 */
public class CalligraphyContextWrapper extends ContextWrapper {
    /**
     * Searched in this order for a bare tag such as TextView; the first class that loads is used.
     */
    private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.view."};
    /**
     * Static and guarded by its own lock. A path whose load failed is stored with null, so it is
     * not tried again.
     */
    private static final Map<String, Typeface> TYPEFACES = new HashMap<String, Typeface>();
    private LayoutInflater inflater = null;

    public CalligraphyContextWrapper(Context base) {
        super(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (inflater == null) {
                // Cloned in this wrapper so that inflated views get it as their context. It is
                // built on the first request and the same one is returned afterwards.
                inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
                inflater.setFactory2(new FontFactory(inflater));
            }
            return inflater;
        }
        return super.getSystemService(name);
    }

    private Typeface getTypeface() {
        String path = CalligraphyConfig.getFontPath();
        // With no font configured, views keep whatever font their layout gives them.
        if (path == null) {
            return null;
        }
        synchronized (TYPEFACES) {
            if (!TYPEFACES.containsKey(path)) {
                Typeface typeface = null;
                try {
                    typeface = Typeface.createFromAsset(getAssets(), path);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                TYPEFACES.put(path, typeface);
            }
            return TYPEFACES.get(path);
        }
    }

    private class FontFactory implements LayoutInflater.Factory2 {
        private final LayoutInflater owner;

        FontFactory(LayoutInflater owner) {
            this.owner = owner;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            return onCreateView(name, context, attrs);
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            View view = null;
            // A dotted tag is a full class name and is created as it stands, with no prefix.
            if (name.indexOf('.') >= 0) {
                view = create(context, name, null, attrs);
            } else {
                for (int i = 0; i < PREFIXES.length && view == null; i++) {
                    view = create(context, name, PREFIXES[i], attrs);
                }
            }
            Typeface typeface = getTypeface();
            // Only a TextView or subclass gets the typeface. The style of its current one is kept,
            // so a bold view stays bold, and NORMAL is used when it has none.
            if (view instanceof TextView && typeface != null) {
                ((TextView) view).setTypeface(typeface, ((TextView) view).getTypeface() == null
                        ? Typeface.NORMAL : ((TextView) view).getTypeface().getStyle());
            }
            // A null here lets the inflater fall back to creating the view itself.
            return view;
        }

        private View create(Context context, String name, String prefix, AttributeSet attrs) {
            try {
                return owner.createView(context, name, prefix, attrs);
            } catch (ClassNotFoundException e) {
                return null;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
