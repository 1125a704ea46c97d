/*
 * Stand-in for the commercial look-and-feel library (de.javasoft.plaf.synthetica), which no
 * registry serves. Written from its callers (TmoleX, COSMObuild, COSMOmultiview, the Cb
 * components): a look and feel on Swing's MetalLookAndFeel that keeps an application font,
 * decorates windows or not, calls the loadCustomXML hook when it is installed, loads UIManager
 * defaults from an XML resource (java.util.Properties XML format) and paints scroll bar thumbs and
 * tabbed pane content borders through the painters named under "Synthetica.ScrollBarPainter" and
 * "Synthetica.TabbedPanePainter". The licence entries that callers put into UIManager are not read.
 */
package de.javasoft.plaf.synthetica;

import de.javasoft.plaf.synthetica.simple2D.ScrollBarPainter;
import de.javasoft.plaf.synthetica.simple2D.TabbedPanePainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalScrollBarUI;
import javax.swing.plaf.metal.MetalTabbedPaneUI;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthConstants;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthLookAndFeel;
import javax.swing.plaf.synth.SynthPainter;
import javax.swing.plaf.synth.SynthStyle;
import javax.swing.plaf.synth.SynthStyleFactory;

/**
 * This stub builds on MetalLookAndFeel and restyles only scroll bar thumbs and tabbed pane content
 * borders, unlike Synthetica itself, which extends SynthLookAndFeel and styles every component
 * from its theme.
 */
public abstract class SyntheticaLookAndFeel extends MetalLookAndFeel {

    private static Font font;
    private static boolean windowsDecorated = true;
    private static final Map<String, Object> PAINTERS = new HashMap<>();

    /** Defaults read by loadXMLConfig, installed with the look and feel's own. */
    private final Map<String, Object> xmlDefaults = new HashMap<>();

    /** Style for Synth-based component UIs (such as SynthTabbedPaneUI) used under this look and feel. */
    private static final SynthStyle STYLE = new SynthStyle() {
        @Override
        protected Color getColorForState(SynthContext context, javax.swing.plaf.synth.ColorType type) {
            String key = type == javax.swing.plaf.synth.ColorType.BACKGROUND ? "control" : "controlText";
            return UIManager.getColor(key);
        }

        @Override
        protected Font getFontForState(SynthContext context) {
            return SyntheticaLookAndFeel.getFont();
        }

        @Override
        public SynthPainter getPainter(SynthContext context) {
            return new SynthPainter() {
                @Override
                public void paintTabbedPaneContentBorder(SynthContext sc, Graphics g, int x, int y, int w, int h) {
                    painter("Synthetica.TabbedPanePainter", TabbedPanePainter.class).paintTabbedPaneContentBorder(
                            sc.getComponent(), new SyntheticaState(sc.getComponentState()), SwingConstants.TOP,
                            true, 0, g, x, y, w, h);
                }
            };
        }
    };

    @Override
    public boolean isNativeLookAndFeel() {
        return false;
    }

    @Override
    public boolean isSupportedLookAndFeel() {
        return true;
    }

    @Override
    public boolean getSupportsWindowDecorations() {
        return windowsDecorated;
    }

    @Override
    public void initialize() {
        super.initialize();
        JFrame.setDefaultLookAndFeelDecorated(windowsDecorated);
        JDialog.setDefaultLookAndFeelDecorated(windowsDecorated);
        SynthLookAndFeel.setStyleFactory(new SynthStyleFactory() {
            @Override
            public SynthStyle getStyle(JComponent c, Region id) {
                return STYLE;
            }
        });
        PAINTERS.clear();
        try {
            loadCustomXML();
        } catch (ParseException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public UIDefaults getDefaults() {
        UIDefaults defaults = super.getDefaults();
        String name = SyntheticaLookAndFeel.class.getName();
        defaults.put("ScrollBarUI", name + "$ScrollBarUI");
        defaults.put("TabbedPaneUI", name + "$TabbedPaneUI");
        defaults.putAll(xmlDefaults);
        if (font != null) {
            applyFont(defaults);
        }
        return defaults;
    }

    /** Hook called when the look and feel is installed; subclasses load their XML here. */
    protected void loadCustomXML() throws ParseException {
    }

    /**
     * Reads UIManager defaults from the classpath resource at resourcePath, a java.util.Properties
     * XML file. Values "#RRGGBB" or "#AARRGGBB" become colours, "true"/"false" booleans, whole
     * numbers integers; others stay strings. Throws ParseException when the resource is missing or
     * not in that format.
     */
    protected void loadXMLConfig(String resourcePath) throws ParseException {
        // Synthetica reads Synth-style XML theme files here, but this stub accepts only the
        // java.util.Properties XML format, so such a theme file ends in a ParseException.
        Properties props = new Properties();
        try (InputStream in = SyntheticaLookAndFeel.class.getResourceAsStream(resourcePath)) {
            if (in == null) {
                throw new ParseException("Look and feel configuration not found: " + resourcePath, 0);
            }
            props.loadFromXML(in);
        } catch (IOException e) {
            throw (ParseException) new ParseException(resourcePath + ": " + e.getMessage(), 0).initCause(e);
        }
        for (String key : props.stringPropertyNames()) {
            String value = props.getProperty(key).trim();
            Object converted = value;
            if (value.matches("#[0-9a-fA-F]{6}|#[0-9a-fA-F]{8}")) {
                converted = new ColorUIResource(new Color((int) Long.parseLong(value.substring(1), 16), value.length() == 9));
            } else if (value.equals("true") || value.equals("false")) {
                converted = Boolean.valueOf(value);
            } else if (value.matches("-?\\d+")) {
                converted = Integer.valueOf(value);
            }
            xmlDefaults.put(key, converted);
        }
    }

    /** The application font, or the label font of the current look and feel if none was set. */
    public static Font getFont() {
        return font != null ? font : UIManager.getFont("Label.font");
    }

    /** Sets the application font; it is applied at once if this look and feel is installed. */
    public static void setFont(String name, int size) {
        font = new FontUIResource(name, Font.PLAIN, size);
        if (UIManager.getLookAndFeel() instanceof SyntheticaLookAndFeel) {
            applyFont(UIManager.getLookAndFeelDefaults());
            for (Window window : Window.getWindows()) {
                SwingUtilities.updateComponentTreeUI(window);
            }
        }
    }

    /** Whether the look and feel draws the frames and dialogs created after it is installed. */
    public static void setWindowsDecorated(boolean decorated) {
        windowsDecorated = decorated;
    }

    public static boolean isWindowsDecorated() {
        return windowsDecorated;
    }

    private static void applyFont(UIDefaults defaults) {
        for (Object key : defaults.keySet().toArray()) {
            if (key instanceof String && ((String) key).endsWith(".font")) {
                defaults.put(key, font);
            }
        }
    }

    /** The painter whose class is named under key, else one of the given default class. */
    static <T> T painter(String key, Class<T> type) {
        String className = UIManager.getString(key);
        if (className == null) {
            className = type.getName();
        }
        Object painter = PAINTERS.get(className);
        if (painter == null) {
            try {
                painter = Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                throw new IllegalStateException("Cannot create painter " + className + " for " + key, e);
            }
            PAINTERS.put(className, painter);
        }
        return type.cast(painter);
    }

    /** Metal scroll bar whose thumb is painted by the configured ScrollBarPainter. */
    public static class ScrollBarUI extends MetalScrollBarUI {
        public static ComponentUI createUI(JComponent c) {
            return new ScrollBarUI();
        }

        @Override
        protected void paintThumb(Graphics g, JComponent c, Rectangle r) {
            if (r.isEmpty() || !scrollbar.isEnabled()) {
                return;
            }
            int state = SynthConstants.ENABLED | (isThumbRollover() ? SynthConstants.MOUSE_OVER : 0);
            SynthContext sc = new SynthContext(c, Region.SCROLL_BAR_THUMB, STYLE, state);
            int orientation = ((JScrollBar) c).getOrientation();
            painter("Synthetica.ScrollBarPainter", ScrollBarPainter.class)
                    .paintScrollBarThumbBackground(sc, g, r.x, r.y, r.width, r.height, orientation);
        }
    }

    /** Metal tabbed pane whose content border is painted by the configured TabbedPanePainter. */
    public static class TabbedPaneUI extends MetalTabbedPaneUI {
        public static ComponentUI createUI(JComponent c) {
            return new TabbedPaneUI();
        }

        @Override
        protected void paintContentBorder(Graphics g, int placement, int selectedIndex) {
            Insets insets = tabPane.getInsets();
            int x = insets.left;
            int y = insets.top;
            int w = tabPane.getWidth() - insets.left - insets.right;
            int h = tabPane.getHeight() - insets.top - insets.bottom;
            if (placement == LEFT) {
                int area = calculateTabAreaWidth(placement, runCount, maxTabWidth);
                x += area;
                w -= area;
            } else if (placement == RIGHT) {
                w -= calculateTabAreaWidth(placement, runCount, maxTabWidth);
            } else if (placement == BOTTOM) {
                h -= calculateTabAreaHeight(placement, runCount, maxTabHeight);
            } else {
                int area = calculateTabAreaHeight(placement, runCount, maxTabHeight);
                y += area;
                h -= area;
            }
            int state = tabPane.isEnabled() ? SynthConstants.ENABLED : SynthConstants.DISABLED;
            painter("Synthetica.TabbedPanePainter", TabbedPanePainter.class).paintTabbedPaneContentBorder(
                    tabPane, new SyntheticaState(state), placement, selectedIndex >= 0, 0, g, x, y, w, h);
        }
    }
}
