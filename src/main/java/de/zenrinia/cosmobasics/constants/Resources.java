/*
 * Collects shared colours, fonts, image icons and a snapshot of the host machine as public static
 * fields that callers read directly; there are no methods to call. Field initializers run in
 * source order the first time the class is initialized. Colours and fonts are built in memory, and
 * each ImageIcon reads and decodes a PNG or GIF from the images folder beside the constants
 * package. The static block at the end runs last: it asks the platform operating-system bean for
 * the processor count and physical memory, then formats the memory in megabytes with the shared
 * DF_MEMORY format. Because every icon loads eagerly, the first read of any field here pays for
 * decoding all the images, and one missing image file makes the whole class fail to initialize.
 */
package de.zenrinia.cosmobasics.constants;

import java.awt.Color;
import java.awt.Font;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.ImageIcon;

/**
 * No constructor is declared, so the compiler adds a public no-argument one, and an instance holds
 * nothing beyond what the static fields already hold. None of the fields is a compile-time
 * constant that the compiler could inline into callers, so the first read of any field triggers
 * initialization. This happens once for each class loader that loads the class. If initialization
 * throws, the JVM reports ExceptionInInitializerError once and NoClassDefFoundError on every later
 * attempt to use the class.
 */
public class Resources {

    /**
     * Divisor that turns the byte count from the operating-system bean into decimal megabytes.
     * 1000.0 * 1000 is 1,000,000.0, not 1,048,576, so 17,179,869,184 bytes reads as 17179.9 rather
     * than 16384.0. Because the field is a double, the division in the static block is done in
     * floating point even though the byte count is a long. The field is not final, but the static
     * block reads it only once, so assigning it later leaves PHYSICAL_MEMORY_OF_MACHINE_MB
     * unchanged.
     */
    public static double MEMORY_SCALE = 1000.0 * 1000;
    /**
     * The pattern ###0.0 asks for at least one integer digit and exactly one fraction digit, with
     * no grouping separator. So 17179.869184 prints as 17179.9 and 0.04 prints as 0.0.
     * DecimalFormat rounds HALF_EVEN by default: 1.25 becomes 1.2 and 1.75 becomes 1.8. The format
     * starts with the default locale's symbols, and the static block replaces the decimal
     * separator. This is one shared mutable instance, so a pattern or symbol change made anywhere
     * affects every later format call on it.
     */
    public static final DecimalFormat DF_MEMORY = new DecimalFormat("###0.0");
    /**
     * Each Color(r, g, b) takes red, green and blue values from 0 to 255 and is fully opaque, with
     * alpha 255. Color objects are immutable, so one constant instance can be handed to any number
     * of components. The two blues differ only slightly, 20/59/127 against 0/61/134. The orange on
     * the line below, 236/101/0, has no blue component at all.
     */
    public static final Color COSMO_BLUE_DARK = new Color(20, 59, 127);
    public static final Color COSMO_LOGO_BLUE = new Color(0, 61, 134);
    public static final Color COSMO_LOGO_ORANGE = new Color(236, 101, 0);

    /**
     * Equal red, green and blue values give a neutral grey. At 230 this one is 10 steps per
     * channel darker than the 240 of COSMO_GREY_BACKGROUND two lines down.
     */
    public static final Color COSMO_LIGHT_GREY = new Color(230, 230, 230);

    public static final Color COSMO_GREY_BACKGROUND = new Color(240, 240, 240);
    /**
     * The first header tone, 215/231/240, is pale with blue slightly strongest. The second,
     * 45/178/255, pushes the blue channel to its maximum of 255.
     */
    public static final Color COLOR_TABLE_HEADER = new Color(215, 231, 240);
    public static final Color COLOR_TABLE_HEADER_SELECETED = new Color(45, 178, 255);

    /**
     * These two share the same red channel of 241 and have no blue. They differ only in green, 23
     * against 215, which moves the colour from red to yellow.
     */
    public static final Color COLOR_RED = new Color(241, 23, 0);
    public static final Color COLOR_YELLOW = new Color(241, 215, 0);

    /**
     * Font(name, style, size) with "Dialog", one of Java's logical font names; the runtime maps it
     * to an installed physical font, so the exact glyphs depend on the platform. Font.BOLD and
     * Font.PLAIN select the weight, and the size is in points: 48 and 24 here, 12 on the next
     * line. Font is immutable, and deriveFont returns a new instance, so deriving another size or
     * style leaves these constants unchanged.
     */
    public static final Font FONT_APPLICATION_NAME = new Font("Dialog", Font.BOLD, 48);
    public static final Font FONT_APPLICATION_VERSION = new Font("Dialog", Font.PLAIN, 24);
    public static final Font FONT_TF_BOLD = new Font("Dialog", Font.BOLD, 12);

    /**
     * "SansSerif" is a separate logical font name, also resolved by the runtime. At 20 points bold
     * it is larger than the 12-point Dialog font above, and it comes from a different family than
     * the three Dialog fonts.
     */
    public static final Font FONT_LABEL_BOLD = new Font("SansSerif", Font.BOLD, 20);

    /**
     * Every icon in the class follows this pattern. ClassLoader.getSystemResource resolves the
     * relative name, which has no leading slash, through the system class loader, so the image
     * must be on the application class path. If several class-path entries hold the same name, the
     * first one found is used. When nothing matches, the call returns null, and ImageIcon(URL)
     * then fails while building its description from the URL, which throws during class
     * initialization. The constructor loads and decodes the image before returning, waiting on a
     * MediaTracker.
     */
    public static final ImageIcon ZENRINIA_LOGO_2013 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/zenrinia_logo_2013_03_07.png"));
    /**
     * ImageIcon(URL) stores the URL's external form as the icon description. getDescription on any
     * of these icons therefore returns the full resource URL, which begins with jar: or file:
     * depending on whether the images are read from an archive or from a directory.
     */
    public static final ImageIcon ICON_MENU_ARROW_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/menu_arrow.png"));

    /**
     * Each 16 and 24 field loads its own file, and the file name carries the matching size. The
     * number in the field name is only a label: getIconWidth and getIconHeight report whatever
     * pixel size the decoded file actually has.
     */
    public static final ImageIcon ICON_BUTTON_ARROW_UP_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Arrow.Up.Normal.16x16.png"));
    public static final ImageIcon ICON_BUTTON_ARROW_UP_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Arrow.Up.Normal.24x24.png"));

    /**
     * ImageIcon can be changed through setImage, setDescription and setImageObserver, and each
     * field is one shared instance. A change made through any field therefore shows up in every
     * component that displays that same icon object.
     */
    public static final ImageIcon ICON_BUTTON_ARROW_DOWN_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Arrow.Down.Normal.16x16.png"));
    public static final ImageIcon ICON_BUTTON_ARROW_DOWN_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Arrow.Down.Normal.24x24.png"));

    /**
     * If a file is found but cannot be decoded, the constructor does not throw. getImageLoadStatus
     * then reports MediaTracker.ERRORED, and getIconWidth and getIconHeight return -1, so a layout
     * built around such an icon gets no usable size from it.
     */
    public static final ImageIcon ICON_BUTTON_ARROW_DDOWN_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Double.Arrow.Down.Normal.16x16.png"));
    public static final ImageIcon ICON_BUTTON_ARROW_DDOWN_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Double.Arrow.Down.Normal.24x24.png"));

    /**
     * A Swing button given one of these as its icon, with no disabled icon of its own, asks the
     * current look and feel for a greyed version while it is disabled. That version is computed
     * from the image loaded here.
     */
    public static final ImageIcon ICON_ARROW_LEFT_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Arrow.Left.Normal.16x16.png"));
    public static final ImageIcon ICON_ARROW_LEFT_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Arrow.Left.Normal.24x24.png"));

    /**
     * Fields whose names differ only in the size suffix are independent objects. Replacing the 16
     * field with the 24 field on a button changes its preferred size, because Swing sizes icon
     * buttons from getIconWidth and getIconHeight.
     */
    public static final ImageIcon ICON_ARROW_RIGHT_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Arrow.Right.Normal.16x16.png"));
    public static final ImageIcon ICON_ARROW_RIGHT_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Arrow.Right.Normal.24x24.png"));

    /**
     * Only a 16 field is declared for this image; no 24 counterpart exists in this class.
     */
    public static final ImageIcon ICON_BUTTON_ARROW_BEND_RIGHT_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Arrow.Bent.Right.Normal.16x16.png"));

    /**
     * The path string is checked only at run time, when the class initializes, never at compile
     * time. Renaming or moving a file under the images folder therefore needs the matching string
     * here changed too, or initialization fails.
     */
    public static final ImageIcon ICON_ARROW_CIRCULAR_DOUBLE_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Arrow.Circular.Double.Normal.16x16.png"));
    public static final ImageIcon ICON_ARROW_CIRCULAR_DOUBLE_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Arrow.Circular.Double.Normal.24x24.png"));

    /**
     * Each path names a distinct file, so two fields never share one decoded image. The memory use
     * grows with every icon added, and all of it is spent at class initialization, whether or not
     * the icon is ever displayed.
     */
    public static final ImageIcon ICON_ARROW_DIAGONAL_IN_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Arrow.Diagonal.In.Normal.16x16.png"));
    public static final ImageIcon ICON_ARROW_DIAGONAL_IN_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Arrow.Diagonal.In.Normal.24x24.png"));

    public static final ImageIcon ICON_BUTTON_ARROW_DOWNLOAD_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Arrow.Download.Normal.16x16.png"));

    /**
     * The Icon.PlainSeries files encode shape, variant and size in dot-separated parts, for
     * example Arrow.Rectangular.Out.Normal.24x24. Searching for that exact path string is the way
     * to find which field loads a given file.
     */
    public static final ImageIcon ICON_ARROW_RECTANGULAR_OUT_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Arrow.Rectangular.Out.Normal.16x16.png"));
    public static final ImageIcon ICON_ARROW_RECTANGULAR_OUT_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Arrow.Rectangular.Out.Normal.24x24.png"));

    /**
     * These Button.* files sit in the same family as the plain Arrow.* files above, with parallel
     * names such as Arrow.Circular.Double. Each is still a separate resource with its own field,
     * so changing one image leaves the other untouched.
     */
    public static final ImageIcon ICON_BUTTON_ARROW_CIRCULAR_DOUBLE_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Arrow.Circular.Double.Normal.16x16.png"));
    public static final ImageIcon ICON_BUTTON_ARROW_CIRCULAR_DOUBLE_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Arrow.Circular.Double.Normal.24x24.png"));

    public static final ImageIcon ICON_BUTTON_ARROW_DIAGONAL_IN_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Arrow.Diagonal.In.Normal.16x16.png"));
    public static final ImageIcon ICON_BUTTON_ARROW_DIAGONAL_IN_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Arrow.Diagonal.In.Normal.24x24.png"));

    public static final ImageIcon ICON_BUTTON_ARROW_RECTANGULAR_OUT_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Arrow.Rectangular.Out.Normal.16x16.png"));
    public static final ImageIcon ICON_BUTTON_ARROW_RECTANGULAR_OUT_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Arrow.Rectangular.Out.Normal.24x24.png"));

    public static final ImageIcon ICON_BUTTON_ARROW_CIRCULAR_SINGLE_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Arrow.Circular.Single.Normal.16x16.png"));
    public static final ImageIcon ICON_BUTTON_ARROW_CIRCULAR_SINGLE_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Arrow.Circular.Single.Normal.24x24.png"));

    /**
     * The five three-arrow families load files with the letters A, B, C, D and E. The field for D,
     * ICON_BUTTON_THREE_ARROWS_16 and _24, carries no letter in its name, so go by the path string
     * to see which file a field loads.
     */
    public static final ImageIcon ICON_BUTTON_THREE_ARROWS_A_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Three.Arrows.Right.A.Normal.16x16.png"));
    public static final ImageIcon ICON_BUTTON_THREE_ARROWS_A_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Three.Arrows.Right.A.Normal.24x24.png"));

    public static final ImageIcon ICON_BUTTON_THREE_ARROWS_B_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Three.Arrows.Right.B.Normal.16x16.png"));
    public static final ImageIcon ICON_BUTTON_THREE_ARROWS_B_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Three.Arrows.Right.B.Normal.24x24.png"));

    public static final ImageIcon ICON_BUTTON_THREE_ARROWS_C_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Three.Arrows.Right.C.Normal.16x16.png"));
    public static final ImageIcon ICON_BUTTON_THREE_ARROWS_C_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Three.Arrows.Right.C.Normal.24x24.png"));

    public static final ImageIcon ICON_BUTTON_THREE_ARROWS_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Three.Arrows.Right.D.Normal.16x16.png"));
    public static final ImageIcon ICON_BUTTON_THREE_ARROWS_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Three.Arrows.Right.D.Normal.24x24.png"));

    public static final ImageIcon ICON_BUTTON_THREE_ARROWS_E_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Three.Arrows.Right.E.Normal.16x16.png"));
    public static final ImageIcon ICON_BUTTON_THREE_ARROWS_E_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Three.Arrows.Right.E.Normal.24x24.png"));

    /**
     * Three numbered pairs, 0 to 2. Each field loads a file whose name contains the same digit as
     * the field name, at both 16 and 24 pixels.
     */
    public static final ImageIcon ICON_BUTTON_ZIFFER_0_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.ziffer0.Normal.16x16.png"));
    public static final ImageIcon ICON_BUTTON_ZIFFER_0_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.ziffer0.Normal.24x24.png"));

    public static final ImageIcon ICON_BUTTON_ZIFFER_1_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.ziffer1.Normal.16x16.png"));
    public static final ImageIcon ICON_BUTTON_ZIFFER_1_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.ziffer1.Normal.24x24.png"));

    public static final ImageIcon ICON_BUTTON_ZIFFER_2_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.ziffer2.Normal.16x16.png"));
    public static final ImageIcon ICON_BUTTON_ZIFFER_2_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.ziffer2.Normal.24x24.png"));

    /**
     * The five icons from here to ICON_BUTTON_END_24 are declared only at 24 pixels. Their files
     * use the parts B.Right, B.Left, B.Start and B.End, which differ from the wording of the field
     * names.
     */
    public static final ImageIcon ICON_BUTTON_STOP_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Stop.Normal.24x24.png"));

    public static final ImageIcon ICON_BUTTON_NEXT_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Arrow.B.Right.Normal.24x24.png"));

    public static final ImageIcon ICON_BUTTON_PREVIOUS_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Arrow.B.Left.Normal.24x24.png"));

    public static final ImageIcon ICON_BUTTON_REWIND_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Arrow.B.Start.Normal.24x24.png"));

    public static final ImageIcon ICON_BUTTON_END_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Arrow.B.End.Normal.24x24.png"));

    /**
     * The file name here (Bowl.Arrow.In) describes a different thing from the field name. Look the
     * file up by its path string rather than by the field name.
     */
    public static final ImageIcon ICON_GET_SELECTION_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Bowl.Arrow.In.Normal.16x16.png"));
    public static final ImageIcon ICON_GET_SELECTION_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Bowl.Arrow.In.Normal.24x24.png"));

    /**
     * Unlike the Icon.PlainSeries files, these plain file names carry no size. The trailing 16 in
     * the field name is therefore not backed by the path, and the real size comes only from the
     * decoded image.
     */
    public static final ImageIcon ICON_SELECTED_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/icon_selected.png"));
    public static final ImageIcon ICON_NOT_SELECTED_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/icon_not_selected.png"));

    public static final ImageIcon ICON_DE_SELECT_ALL_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/deSelectAll.png"));
    public static final ImageIcon ICON_DE_SELECT_ALL_RED_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/deSelectAll_r.png"));
    /**
     * The 1x1 in this field name is not checked anywhere here. The icon's width and height come
     * from dummyPoint.png itself.
     */
    public static final ImageIcon ICON_DUMMY_POINT_1x1 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/dummyPoint.png"));

    public static final ImageIcon ICON_ADD_GREEN_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/add_plus_g.png"));

    /**
     * Four single-size point images, each loaded from its own PNG. Code that switches between them
     * replaces the icon object and does not recolour one image.
     */
    public static final ImageIcon ICON_RED_POINT_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/pointRed.png"));
    public static final ImageIcon ICON_GREEN_POINT_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/pointGreen.png"));
    public static final ImageIcon ICON_GREEN_POINT_LIGHT_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/pointGreenLight.png"));
    public static final ImageIcon ICON_YELLOW_POINT_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/pointYellow.png"));

    /**
     * The MOUSE_OVER file sits next to its plain counterpart on the following line. This class
     * only loads both images; pairing them, for example as a button's icon and rollover icon, is
     * left to the code that reads both fields.
     */
    public static final ImageIcon ICON_RUN_16_MOUSE_OVER = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Play.Normal.MouseOver.16x16.png"));
    public static final ImageIcon ICON_RUN_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Play.Normal.16x16.png"));
    public static final ImageIcon ICON_RUN_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Play.Normal.24x24.png"));

    /**
     * These files, like many below, follow no Icon.PlainSeries naming. The 16 field loads an
     * unsized RunButton.png, while its 24 partner names the size in RunButton24x24.png.
     */
    public static final ImageIcon ICON_RUN_ORANGE_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/RunButton.png"));
    public static final ImageIcon ICON_RUN_ORANGE_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/RunButton24x24.png"));

    public static final ImageIcon ICON_RUN_EXT_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/RunExternal-16.png"));
    public static final ImageIcon ICON_RUN_EXT_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/RunExternal-24.png"));

    public static final ImageIcon ICON_UNDO_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Arrow.Bent.Left.Normal.16x16.png"));
    public static final ImageIcon ICON_UNDO_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Arrow.Bent.Left.Normal.24x24.png"));

    public static final ImageIcon ICON_REDO_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Arrow.Bent.Right.Normal.16x16.png"));
    public static final ImageIcon ICON_REDO_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Arrow.Bent.Right.Normal.24x24.png"));

    /**
     * One single image whose file name ends in 200. Its real dimensions come from the file, and
     * with no smaller variant declared it can only be shown at that decoded size unless the caller
     * scales it.
     */
    public static final ImageIcon ICON_PERIODIC_200 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/periodic_small_line_pic_200.png"));

    /**
     * The Play Up and Play Down families mirror the ICON_RUN files above with the extra parts Up
     * and Down. The Down family adds a MOUSE_OVER file at 16 pixels only.
     */
    public static final ImageIcon ICON_PLAY_UP_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Play.Normal.Up.16x16.png"));
    public static final ImageIcon ICON_PLAY_UP_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Play.Normal.Up.24x24.png"));

    public static final ImageIcon ICON_PLAY_DOWN_16_MOUSE_OVER = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Play.Normal.Down.MouseOver.16x16.png"));
    public static final ImageIcon ICON_PLAY_DOWN_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Play.Normal.Down.16x16.png"));
    public static final ImageIcon ICON_PLAY_DOWN_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Button.Play.Normal.Down.24x24.png"));

    /**
     * Four pull-down images cover the combinations of plain or checked with normal or hover. The
     * field suffixes and the file suffixes (_hover, _checked, _checked_hover) line up one to one.
     */
    public static final ImageIcon ICON_PULL_DOWN_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/pulldown.png"));

    public static final ImageIcon ICON_PULL_DOWN_16_MOUSE_OVER = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/pulldown_hover.png"));

    public static final ImageIcon ICON_PULL_DOWN_16_CHECKED = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/pulldown_checked.png"));
    public static final ImageIcon ICON_PULL_DOWN_16_CHECKED_MOUSE_OVER = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/pulldown_checked_hover.png"));

    /**
     * The files from here on mix two naming schemes. Icon.PlainSeries names include both sizes
     * explicitly, while short names such as UpOneLevel.png and UpOneLevel24x24.png mark only the
     * larger size.
     */
    public static final ImageIcon ICON_JOB_NEW_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Document.Empty.Normal.16x16.png"));
    public static final ImageIcon ICON_JOB_NEW_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Document.Empty.Normal.24x24.png"));

    public static final ImageIcon ICON_SAVE_COORD_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/save_coord_24x24.png"));

    public static final ImageIcon ICON_FOLDER_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Folder.A.Normal.16x16.png"));
    public static final ImageIcon ICON_FOLDER_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Folder.A.Normal.24x24.png"));

    public static final ImageIcon ICON_OPEN_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Folder.A.Open.Normal.16x16.png"));
    public static final ImageIcon ICON_OPEN_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Folder.A.Open.Normal.24x24.png"));

    public static final ImageIcon ICON_FOLDER_STAR_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Folder.A_Spark.Normal.16x16.png"));
    public static final ImageIcon ICON_FOLDER_STAR_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Folder.A_Spark.Normal.24x24.png"));

    public static final ImageIcon ICON_UP_ONE_LEVEL_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/UpOneLevel.png"));
    public static final ImageIcon ICON_UP_ONE_LEVEL_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/UpOneLevel24x24.png"));

    /**
     * Project files follow a Name-16.png and Name-24.png scheme, a third naming style next to the
     * Icon.PlainSeries and plain-name files.
     */
    public static final ImageIcon ICON_OPEN_PROJECT_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/OpenProject-16.png"));
    public static final ImageIcon ICON_OPEN_PROJECT_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/OpenProject-24.png"));

    public static final ImageIcon ICON_CLOSE_PROJECT_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/CloseProject-16.png"));
    public static final ImageIcon ICON_CLOSE_PROJECT_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/CloseProject-24.png"));

    /**
     * The Document family has variants whose file names append a marker after an underscore, such
     * as Document_Spark and Document_Cogwheel. Each marker is a separate file and a separate field
     * pair.
     */
    public static final ImageIcon ICON_DOCUMENT_FILLED_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Document.Normal.16x16.png"));
    public static final ImageIcon ICON_DOCUMENT_FILLED_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Document.Normal.24x24.png"));

    public static final ImageIcon ICON_DOCUMENT_FILLED_STAR_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Document_Spark.Normal.16x16.png"));
    public static final ImageIcon ICON_DOCUMENT_FILLED_STAR_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Document_Spark.Normal.24x24.png"));

    public static final ImageIcon ICON_DOCUMENT_RUN_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Document_Cogwheel.Normal.16x16.png"));
    public static final ImageIcon ICON_DOCUMENT_RUN_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Document_Cogwheel.Normal.24x24.png"));

    public static final ImageIcon ICON_DOCUMENT_NETCONNECTION_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Document_NetConnection.Normal.16x16.png"));
    /**
     * The table image is loaded three times, at 16, 24 and 48, from three different files; the 48
     * version is declared as ICON_TABLE_48 below.
     */
    public static final ImageIcon ICON_OPEN_TAB_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Table.Normal.16x16.png"));
    public static final ImageIcon ICON_OPEN_TAB_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Table.Normal.24x24.png"));

    public static final ImageIcon ICON_TABLE_48 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Table.Normal.48x48.png"));
    public static final ImageIcon ICON_STAR_FILLED_48 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Star.Filled.Normal.48x48.png"));

    public static final ImageIcon ICON_MULTIPLE_DOC_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Booklet.Normal.16x16.png"));
    public static final ImageIcon ICON_MULTIPLE_DOC_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Booklet.Normal.24x24.png"));

    /**
     * The 16 pixel image for this pair comes from BookletRunning-16.png, and the 24 comes from an
     * Icon.PlainSeries file. The two sizes are therefore not drawn from one naming family.
     */
    public static final ImageIcon ICON_MULTIPLE_DOC_RUN_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/BookletRunning-16.png"));
    public static final ImageIcon ICON_MULTIPLE_DOC_RUN_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Booklet_Cogwheel.Normal.24x24.png"));
    public static final ImageIcon ICON_BOOKLET_COGWHEEL_48 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Booklet_Cogwheel.Normal.48x48.png"));

    public static final ImageIcon ICON_MULTIPLE_DOC_OK_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/BookletOK-16.png"));

    public static final ImageIcon ICON_TWO_DOCS_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Two.Documents.Normal.16x16.png"));
    public static final ImageIcon ICON_TWO_DOCS_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Two.Documents.Normal.24x24.png"));

    /**
     * These two 16 pixel images load files named MultiJobRunning and MultiJobOK. Neither has a 24
     * partner here.
     */
    public static final ImageIcon ICON_TWO_DOCS_RUNNING_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/MultiJobRunning-16.png"));
    public static final ImageIcon ICON_TWO_DOCS_OK_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/MultiJobOK-16.png"));

    public static final ImageIcon ICON_BOOK_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Book.Blue.Normal.16x16.png"));
    public static final ImageIcon ICON_BOOK_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Book.Blue.Normal.24x24.png"));

    public static final ImageIcon ICON_LIST_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Detail.Normal.16x16.png"));
    public static final ImageIcon ICON_LIST_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Detail.Normal.24x24.png"));

    /**
     * ICON_SAVE_ALL_24 loads SaveAll.png, whose name gives no size. Next to it, the save-as pair
     * loads saveAs_16.png for 16 and the unsuffixed saveAs.png for 24, a pattern that recurs in
     * several later pairs.
     */
    public static final ImageIcon ICON_SAVE_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Diskette.Black.Normal.16x16.png"));
    public static final ImageIcon ICON_SAVE_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Diskette.Black.Normal.24x24.png"));
    public static final ImageIcon ICON_SAVE_ALL_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/SaveAll.png"));

    public static final ImageIcon ICON_SAVE_AS_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/saveAs_16.png"));
    public static final ImageIcon ICON_SAVE_AS_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/saveAs.png"));

    /**
     * Two separate edit families load Pencil.Blue and Pen.Black files. Changing either image
     * affects only the fields that load that particular path.
     */
    public static final ImageIcon ICON_JOB_EDIT_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Pencil.Blue.Normal.16x16.png"));
    public static final ImageIcon ICON_JOB_EDIT_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Pencil.Blue.Normal.24x24.png"));

    public static final ImageIcon ICON_PEN_EDIT_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Pen.Black.Normal.16x16.png"));
    public static final ImageIcon ICON_PEN_EDIT_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Pen.Black.Normal.24x24.png"));

    public static final ImageIcon ICON_TOOLS_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Tools.Normal.16x16.png"));
    public static final ImageIcon ICON_TOOLS_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Tools.Normal.24x24.png"));

    public static final ImageIcon ICON_READINGGLASS_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.ReadingGlass.Normal.16x16.png"));
    public static final ImageIcon ICON_READINGGLASS_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.ReadingGlass.Normal.24x24.png"));

    public static final ImageIcon ICON_SPYGLASS_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Spyglass.Normal.16x16.png"));
    public static final ImageIcon ICON_SPYGLASS_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Spyglass.Normal.24x24.png"));

    public static final ImageIcon ICON_SPYGLASS_STAR_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Spyglass_Spark.Normal.16x16.png"));
    public static final ImageIcon ICON_SPYGLASS_STAR_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Spyglass_Spark.Normal.24x24.png"));

    /**
     * The filter images come in four pairs: plain, _Spark, LED Light.On and LED Light.Off. The
     * FILLED and EMPTY fields load the On and Off files respectively.
     */
    public static final ImageIcon ICON_FILTER_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Filter.Normal.16x16.png"));
    public static final ImageIcon ICON_FILTER_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Filter.Normal.24x24.png"));

    public static final ImageIcon ICON_FILTER_STAR_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Filter_Spark.Normal.16x16.png"));
    public static final ImageIcon ICON_FILTER_STAR_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Filter_Spark.Normal.24x24.png"));

    public static final ImageIcon ICON_FILTER_FILLED_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Filter_LED.Light.On.Normal.16x16.png"));
    public static final ImageIcon ICON_FILTER_FILLED_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Filter_LED.Light.On.Normal.24x24.png"));

    public static final ImageIcon ICON_FILTER_EMPTY_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Filter_LED.Light.Off.Normal.16x16.png"));
    public static final ImageIcon ICON_FILTER_EMPTY_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Filter_LED.Light.Off.Normal.24x24.png"));

    public static final ImageIcon ICON_EXTRACT_RESULTS_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/ExtractResults-16.png"));
    public static final ImageIcon ICON_EXTRACT_RESULTS_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/ExtractResults-24.png"));

    /**
     * Each import, save, add and remove pair in this run names its files with its own suffix
     * convention: -16/-24, _16 with no suffix for 24, or no size at all. Read the string, not the
     * field name, before replacing a file.
     */
    public static final ImageIcon ICON_IMPORT_COORDINATES_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/ImportCoordinateFile-16.png"));
    public static final ImageIcon ICON_IMPORT_COORDINATES_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/ImportCoordinateFile-24.png"));

    public static final ImageIcon ICON_SAVE_COORDINATES_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/SaveExportCoordinates-16.png"));
    public static final ImageIcon ICON_SAVE_COORDINATES_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/SaveExportCoordinates-24.png"));

    public static final ImageIcon ICON_ADD_2DCOORDINATES_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/add2DCoordinates_16.png"));
    public static final ImageIcon ICON_ADD_2DCOORDINATES_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/add2DCoordinates.png"));

    public static final ImageIcon ICON_ADD_3DCOORDINATES_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/add3DCoordinates_16.png"));
    public static final ImageIcon ICON_ADD_3DCOORDINATES_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/add3DCoordinates.png"));

    public static final ImageIcon ICON_REMOVE_3DCOORDINATES_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/delete3DCoordinates_16.png"));
    public static final ImageIcon ICON_REMOVE_3DCOORDINATES_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/delete3DCoordinates.png"));

    public static final ImageIcon ICON_ADD_MOLECULE_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/LoadAddMolecules-16.png"));
    public static final ImageIcon ICON_ADD_MOLECULE_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/LoadAddMolecules-24.png"));

    public static final ImageIcon ICON_SET_JOBDEFINITION_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/SetJobDefinition-16.png"));
    public static final ImageIcon ICON_SET_JOBDEFINITION_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/SetJobDefinition-24.png"));

    /**
     * Both default icons load the 3Controls image family. ICON_REMOTE_SETTINGS further down loads
     * the 3Controls_Globe variant of the same family.
     */
    public static final ImageIcon ICON_DEFAULT_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.3Controls.Normal.16x16.png"));
    public static final ImageIcon ICON_DEFAULT_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.3Controls.Normal.24x24.png"));

    public static final ImageIcon ICON_CHECKBOARD_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Checkmark.Board.Normal.16x16.png"));
    public static final ImageIcon ICON_CHECKBOARD_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Checkmark.Board.Normal.24x24.png"));

    public static final ImageIcon ICON_PRINTER_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Printer.Normal.16x16.png"));
    public static final ImageIcon ICON_PRINTER_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Printer.Normal.24x24.png"));

    public static final ImageIcon ICON_WINDOW_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Window.Normal.16x16.png"));
    public static final ImageIcon ICON_WINDOW_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Window.Normal.24x24.png"));

    public static final ImageIcon ICON_WINDOWS_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Windows.Overlapped.Normal.16x16.png"));
    public static final ImageIcon ICON_WINDOWS_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Windows.Overlapped.Normal.24x24.png"));

    public static final ImageIcon ICON_MONITOR_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Monitor.Normal.16x16.png"));
    public static final ImageIcon ICON_MONITOR_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Monitor.Normal.24x24.png"));
    /**
     * The monitor image is declared at three sizes. Only this 48 variant and a few others (table,
     * star, booklet, database, cogwheel, window, question, remote settings) reach 48 pixels.
     */
    public static final ImageIcon ICON_MONITOR_48 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Monitor.Normal.48x48.png"));

    public static final ImageIcon ICON_HOUSE_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.House.Normal.16x16.png"));
    public static final ImageIcon ICON_HOUSE_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.House.Normal.24x24.png"));
    /**
     * This 24 field loads ResetCamera.png, which is not part of the House family around it despite
     * the field name.
     */
    public static final ImageIcon ICON_HOUSE_EYE_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/ResetCamera.png"));

    public static final ImageIcon ICON_EYE_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Eye.Normal.16x16.png"));
    public static final ImageIcon ICON_EYE_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Eye.Normal.24x24.png"));

    public static final ImageIcon ICON_LINK_CAMERA_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/LinkCamera_16.png"));
    public static final ImageIcon ICON_LINK_CAMERA_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/LinkCamera.png"));

    public static final ImageIcon ICON_INFO_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.InfoButton.Normal.16x16.png"));
    public static final ImageIcon ICON_INFO_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.InfoButton.Normal.24x24.png"));

    public static final ImageIcon ICON_RULER_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Ruler.Normal.16x16.png"));
    public static final ImageIcon ICON_RULER_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Ruler.Normal.24x24.png"));

    public static final ImageIcon ICON_PHOTO_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Photo.Normal.16x16.png"));
    public static final ImageIcon ICON_PHOTO_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Photo.Normal.24x24.png"));

    /**
     * The two camera images exist only at 24 pixels, one from CameraSymbol-24.png and one from
     * CameraSymbolColor-24.png.
     */
    public static final ImageIcon ICON_CAMERA_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/CameraSymbol-24.png"));

    public static final ImageIcon ICON_CAMERA_COLOR_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/CameraSymbolColor-24.png"));

    public static final ImageIcon ICON_CLAPPER_BOARD_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Clapper.Board.Normal.16x16.png"));
    public static final ImageIcon ICON_CLAPPER_BOARD_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Clapper.Board.Normal.24x24.png"));

    /**
     * The horizontal and vertical grid images each have a 16 and a 24 field. The 16 files carry no
     * size in their names (grid_h.png, grid_v.png), while the 24 files add _24.
     */
    public static final ImageIcon ICON_GRIR_HORIZONTAL_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/grid_h.png"));
    public static final ImageIcon ICON_GRID_VERTICAL_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/grid_v.png"));

    public static final ImageIcon ICON_GRIR_HORIZONTAL_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/grid_h_24.png"));
    public static final ImageIcon ICON_GRID_VERTICAL_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/grid_v_24.png"));

    public static final ImageIcon ICON_Y_AXIS_ADJUST = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/y_axis_adjust.png"));
    /**
     * The three transparent fields load separate files, at 1x24, 24x24 and 16x16 by file name.
     * Their sizes come from the PNGs, not from the field names.
     */
    public static final ImageIcon ICON_TRANSPARENT_1x24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/transparent1x24.png"));
    public static final ImageIcon ICON_TRANSPARENT_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/transparent24x24.png"));
    public static final ImageIcon ICON_TRANSPARENT_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/transparent16x16.png"));

    /**
     * Single 48 pixel images, each from its own Icon.PlainSeries file, with no smaller variant
     * declared here.
     */
    public static final ImageIcon ICON_DATABASE_48 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Database.Normal.48x48.png"));

    public static final ImageIcon ICON_TARGET_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Target.Normal.16x16.png"));
    public static final ImageIcon ICON_TARGET_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Target.Normal.24x24.png"));

    public static final ImageIcon ICON_COGWHEEL_48 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Cogwheel.Normal.48x48.png"));

    public static final ImageIcon ICON_WINDOW_COGWHEEL_48 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Window_Cogwheel.Normal.48x48.png"));

    public static final ImageIcon ICON_JOB_RUN_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/JobRunning-16.png"));
    public static final ImageIcon ICON_JOB_RUN_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/JobRunning-16.png"));

    public static final ImageIcon ICON_COGWHEEL_SPARK_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Cogwheel_Spark.Normal.16x16.png"));
    public static final ImageIcon ICON_COGWHEEL_SPARK_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Cogwheel_Spark.Normal.24x24.png"));

    /**
     * The delete, cancel and checkmark pairs each load their own Icon.PlainSeries files at 16 and
     * 24. Replacing one cross image does not change the other.
     */
    public static final ImageIcon ICON_DELETE_CROSS_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.DeleteCross.Normal.16x16.png"));
    public static final ImageIcon ICON_DELETE_CROSS_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.DeleteCross.Normal.24x24.png"));

    public static final ImageIcon ICON_CANCEL_CROSS_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.CancelCross.Normal.16x16.png"));
    public static final ImageIcon ICON_CANCEL_CROSS_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.CancelCross.Normal.24x24.png"));

    public static final ImageIcon ICON_OK_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Checkmark.Normal.16x16.png"));
    public static final ImageIcon ICON_OK_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Checkmark.Normal.24x24.png"));

    public static final ImageIcon ICON_PLUS_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Plus.Normal.16x16.png"));
    public static final ImageIcon ICON_PLUS_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Plus.Normal.24x24.png"));

    public static final ImageIcon ICON_MINUS_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Minus.Normal.16x16.png"));
    public static final ImageIcon ICON_MINUS_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Minus.Normal.24x24.png"));

    /**
     * The two stop fields load files from different families: StopJob-16.png for 16 and
     * StopSign.Normal.24x24 for 24.
     */
    public static final ImageIcon ICON_STOP_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/StopJob-16.png"));
    public static final ImageIcon ICON_STOP_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.StopSign.Normal.24x24.png"));

    public static final ImageIcon ICON_WARNING_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.WarningTriangle.Normal.16x16.png"));
    public static final ImageIcon ICON_WARNING_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.WarningTriangle.Normal.24x24.png"));

    public static final ImageIcon ICON_FLASH_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Bolt.Normal.16x16.png"));
    public static final ImageIcon ICON_FLASH_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Bolt.Normal.24x24.png"));

    public static final ImageIcon ICON_BOMB_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Bombe-16.png"));

    /**
     * These three images carry no size in either the field name or the file name, so their
     * dimensions come only from the decoded PNG.
     */
    public static final ImageIcon ICON_JOB_MIC = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/job_mic.png"));

    public static final ImageIcon ICON_JOB_OKAY = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/job_okay.png"));

    public static final ImageIcon ICON_RESET = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/reset_trans.png"));

    public static final ImageIcon ICON_BONDANGLE_TOOL_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/BondAngleTool.png"));

    public static final ImageIcon ICON_CENTER_MOLECULE_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/CenterMolecule.png"));

    public static final ImageIcon ICON_TORSION_TOOL_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/TorsionTool.png"));

    public static final ImageIcon ICON_SELECT_TOOL_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/SelectTool.png"));

    /**
     * The four camera tool images exist only at 24 pixels and follow the Name-24.png scheme.
     */
    public static final ImageIcon ICON_ROTATE_CAMERA_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/RotateCamera-24.png"));
    public static final ImageIcon ICON_TRANSLATE_CAMERA_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/TranslateCamera-24.png"));
    public static final ImageIcon ICON_ZOOM_CAMERA_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/ZoomCamera-24.png"));
    public static final ImageIcon ICON_SET_CAMERA_HOME_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/SetCameraHome-24.png"));

    /**
     * Some images have numbered variants (_2, _3). Each number is a separate file and a separate
     * ImageIcon, and the field suffix does not always match the file's own suffix;
     * ICON_GUESS_BONDS_24_3, for example, loads guess_icon_2_B.png.
     */
    public static final ImageIcon ICON_STEREO_RS_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/tmp_rs_icon.png"));
    public static final ImageIcon ICON_STEREO_RS_24_2 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/rs_icon_2.png"));

    public static final ImageIcon ICON_GUESS_BONDS_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/tmp_guess_icon.png"));
    public static final ImageIcon ICON_GUESS_BONDS_24_2 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/guess_icon_2.png"));
    public static final ImageIcon ICON_GUESS_BONDS_24_3 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/guess_icon_2_B.png"));

    public static final ImageIcon ICON_PIPETTE_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Pipette.png"));

    /**
     * From here through the building-block library pair, most 24 fields load a file with no size
     * in its name, while the 16 partner adds _16 or -16.
     */
    public static final ImageIcon ICON_CREATE_BOND_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/CreateBond-16.png"));
    public static final ImageIcon ICON_CREATE_BOND_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/CreateBond-24.png"));

    public static final ImageIcon ICON_CLEAN_STRUCTURE_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/CleanStructure-24.png"));

    public static final ImageIcon ICON_RUN_MOPAC_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/RunMOPAC-24.png"));

    public static final ImageIcon ICON_RUN_UFF_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/RunUFF-24.png"));

    public static final ImageIcon ICON_CENTER_MOLECULE_0_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/centerMolecule_0_16.png"));
    public static final ImageIcon ICON_CENTER_MOLECULE_0_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/centerMolecule_0.png"));

    public static final ImageIcon ICON_OPEN_2D_BUILDER_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/open2DBuilder_16.png"));
    public static final ImageIcon ICON_OPEN_2D_BUILDER_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/open2DBuilder.png"));

    public static final ImageIcon ICON_OPEN_3D_BUILDER_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/open3DBuilder_16.png"));
    public static final ImageIcon ICON_OPEN_3D_BUILDER_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/open3DBuilder.png"));

    public static final ImageIcon ICON_OPEN_PLOT_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/openPlot_16.png"));
    public static final ImageIcon ICON_OPEN_PLOT_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/openPlot.png"));

    /**
     * The periodic images come at 16 and 24, plus a separate periodic_pic_40.png for
     * ICON_PERIODIC_BORDER and the earlier periodic_small_line_pic_200.png. That gives four
     * distinct files for one theme.
     */
    public static final ImageIcon ICON_PERIODIC_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/periodic_16.png"));
    public static final ImageIcon ICON_PERIODIC_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/periodic.png"));
    public static final ImageIcon ICON_PERIODIC_BORDER = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/periodic_pic_40.png"));

    public static final ImageIcon ICON_OPEN_PLOTTER_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/pi_orbitals_16.png"));
    public static final ImageIcon ICON_OPEN_PLOTTER_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/pi_orbitals.png"));

    /**
     * The field names are used as they stand; each field still loads the file given in its string,
     * resetToCenter_16.png and resetToCenter.png.
     */
    public static final ImageIcon ICON_RESET_TO_CECENTER_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/resetToCenter_16.png"));
    public static final ImageIcon ICON_RESET_TO_CECENTER_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/resetToCenter.png"));

    public static final ImageIcon ICON_SAVE_TO_BUILDING_BLOCK_LIBRARY_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/saveToBuildingBlockLib_16.png"));
    public static final ImageIcon ICON_SAVE_TO_BUILDING_BLOCK_LIBRARY_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/saveToBuildingBlockLib.png"));

    /**
     * File-type images are declared at 16 pixels only, each from its own PNG, with separate fields
     * for single and many-file variants.
     */
    public static final ImageIcon ICON_CCFFILE_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/ccfFile.png"));

    public static final ImageIcon ICON_COMPOUNDLISTE_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/CompoundListe-16.png"));
    public static final ImageIcon ICON_COMPOUNDLISTE_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/CompoundListe-24.png"));

    /**
     * The _SELECTED variant loads a different file, CosmoFile_white.png, from the plain one.
     * ImageIcon has no selected state of its own, so code that draws a selected row has to pick
     * this field explicitly.
     */
    public static final ImageIcon ICON_COSMOFILE_16_SELECTED = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/CosmoFile_white.png"));
    public static final ImageIcon ICON_COSMOFILE_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/CosmoFile.png"));

    public static final ImageIcon ICON_MANY_CCFFILES_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/ManyCcfFiles.png"));
    public static final ImageIcon ICON_MANY_COSMOFILES_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/ManyCosmoFiles.png"));
    public static final ImageIcon ICON_MANY_MCOSFILES_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/ManyMcosFiles.png"));

    public static final ImageIcon ICON_MCOSFILE_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/mcosFile.png"));

    public static final ImageIcon ICON_MEMBRAN_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Membran-16.png"));
    public static final ImageIcon ICON_MEMBRAN_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Membran-24.png"));

    public static final ImageIcon ICON_MIXEDCOMPOUNDS_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/MixedCompounds-16.png"));
    public static final ImageIcon ICON_MIXEDCOMPOUNDS_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/MixedCompounds-24.png"));

    public static final ImageIcon ICON_MCOS_EDITOR_MULTI_SELECTION_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/MCOSEditorMultiSelection-16.png"));
    public static final ImageIcon ICON_MCOS_EDITOR_MULTI_SELECTION_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/MCOSEditorMultiSelection-24.png"));

    /**
     * The three server images have no size in their names, and only the last of the four is
     * labelled 16 in its field.
     */
    public static final ImageIcon ICON_SERVER_EXPORT = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/server_export.png"));
    public static final ImageIcon ICON_SERVER_IMPORT = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/server_import.png"));
    public static final ImageIcon ICON_SERVER_NEW = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/server_new.png"));
    public static final ImageIcon ICON_SERVER_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/server.png"));

    public static final ImageIcon ICON_DOCUMENT_TABLE_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Document.Table.Normal.16x16.png"));
    public static final ImageIcon ICON_DOCUMENT_TABLE_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Document.Table.Normal.24x24.png"));

    public static final ImageIcon ICON_DOCUMENT_TEXT_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Document.Text.Normal.16x16.png"));
    public static final ImageIcon ICON_DOCUMENT_TEXT_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Document.Text.Normal.24x24.png"));

    /**
     * The question-mark image is declared at four sizes, 16, 24, 32 and 48, each from its own
     * Icon.PlainSeries file.
     */
    public static final ImageIcon ICON_QUESTION_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Questionmark.Button.Normal.16x16.png"));
    public static final ImageIcon ICON_QUESTION_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Questionmark.Button.Normal.24x24.png"));
    public static final ImageIcon ICON_QUESTION_32 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Questionmark.Button.Normal.32x32.png"));
    public static final ImageIcon ICON_QUESTION_48 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.Questionmark.Button.Normal.48x48.png"));

    public static final ImageIcon ICON_REMOTE_SETTINGS_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.3Controls_Globe.Normal.16x16.png"));
    public static final ImageIcon ICON_REMOTE_SETTINGS_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.3Controls_Globe.Normal.24x24.png"));
    public static final ImageIcon ICON_REMOTE_SETTINGS_48 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Icon.PlainSeries.3Controls_Globe.Normal.48x48.png"));

    /**
     * ImageIcon decodes GIF as well as PNG. When paintIcon draws a multi-frame GIF and no image
     * observer has been set on the icon, the component passed to paintIcon becomes the observer
     * and is repainted as later frames arrive.
     */
    public static final ImageIcon ICON_LOADING_1 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/loading_1.gif"));

    public static final ImageIcon ICON_LOADING_SMALL_GREEN = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/loading_small_green.gif"));
    /**
     * Unlike the two GIF fields above, this loading image is a PNG, so it is decoded as a single
     * still frame.
     */
    public static final ImageIcon ICON_LOADING_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/loading_icon_16.png"));

    /**
     * The R and puzzle images are declared at 16 and 24, loaded from files with _transp_ and
     * _transparent_ in their names.
     */
    public static final ImageIcon ICON_REST_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/R_transp_16.png"));
    public static final ImageIcon ICON_REST_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/R_transp_24.png"));

    public static final ImageIcon ICON_PUZZLE_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/puzzle_transparent_16.png"));
    public static final ImageIcon ICON_PUZZLE_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/puzzle_transparent_24.png"));

    /**
     * Twelve checkbox images cover three colours, on and off, and two sizes. Each combination has
     * its own file named colour_state_size, so toggling a state means switching to the other
     * field's icon object.
     */
    public static final ImageIcon ICON_CHECKBOX_WHITE_ON_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/white_on_16x16.png"));
    public static final ImageIcon ICON_CHECKBOX_WHITE_OFF_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/white_off_16x16.png"));

    public static final ImageIcon ICON_CHECKBOX_YELLOW_ON_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/yellow_on_16x16.png"));
    public static final ImageIcon ICON_CHECKBOX_YELLOW_OFF_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/yellow_off_16x16.png"));

    public static final ImageIcon ICON_CHECKBOX_GREEN_ON_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/green_on_16x16.png"));
    public static final ImageIcon ICON_CHECKBOX_GREEN_OFF_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/green_off_16x16.png"));

    public static final ImageIcon ICON_CHECKBOX_WHITE_ON_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/white_on_24x24.png"));
    public static final ImageIcon ICON_CHECKBOX_WHITE_OFF_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/white_off_24x24.png"));

    public static final ImageIcon ICON_CHECKBOX_YELLOW_ON_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/yellow_on_24x24.png"));
    public static final ImageIcon ICON_CHECKBOX_YELLOW_OFF_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/yellow_off_24x24.png"));

    public static final ImageIcon ICON_CHECKBOX_GREEN_ON_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/green_on_24x24.png"));
    public static final ImageIcon ICON_CHECKBOX_GREEN_OFF_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/green_off_24x24.png"));

    /**
     * Static initializers and static blocks run in source order, so these defaults (0, 0 and "")
     * are set before the static block overwrites them. If these declarations were moved below the
     * block, their initializers would run afterwards and reset the measured values.
     */
    public static int PROCESSORS_OF_MACHINE = 0;
    /**
     * The total physical memory in bytes, as reported by the operating-system bean. It stays 0 if
     * the block's try fails.
     */
    public static long PHYSICAL_MEMORY_OF_MACHINE = 0;
    /**
     * The megabyte text is set only by the last statement of the try. On every failing path it
     * keeps this empty string, while the two numeric fields end up 0.
     */
    public static String PHYSICAL_MEMORY_OF_MACHINE_MB = "";

    //___Fragments________________________________________________________________
    public static final ImageIcon ICON_FRAGMENT_1_BOND_SELECTED = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/1-bond-selected.png"));
    /**
     * The fragment images below load plain-named PNGs with no size in their file names. Their
     * field names also carry no size suffix, so their dimensions come only from the files.
     */
    public static final ImageIcon ICON_FRAGMENT_2_BONDS_SELECTED_DIRECTION = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/2a-bonds-selected.png"));
    public static final ImageIcon ICON_FRAGMENT_2_BONDS_SELECTED_FROM_TO = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/2b-bonds-selected.png"));

    public static final ImageIcon ICON_FRAGMENT_CREATE_BIG = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/create-big-fragment.png"));
    public static final ImageIcon ICON_FRAGMENT_CREATE_SMALL = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/create-small-fragment.png"));
    public static final ImageIcon ICON_FRAGMENT_CREATE_BOTH = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/create-both-fragments.png"));
    public static final ImageIcon ICON_FRAGMENT_CREATE_DIRECTION = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/create-fragment-direction.png"));
    public static final ImageIcon ICON_FRAGMENT_CREATE_FROM_TO = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/create-fragment-from-to.png"));

    /**
     * From here on, the 16 and 24 pairs load Name-16.png and Name-24.png files. Several file names
     * are worded differently from their fields, for example Topologie-16.png for ICON_TOPOLOGY_16,
     * so search by the path string.
     */
    public static final ImageIcon ICON_ATOMS_IN_MOLECULES_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/AtomsInMolecules-16.png"));
    public static final ImageIcon ICON_ATOMS_IN_MOLECULES_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/AtomsInMolecules-24.png"));

    public static final ImageIcon ICON_FRAGMENTS_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Fragments-16.png"));
    public static final ImageIcon ICON_FRAGMENTS_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Fragments-24.png"));

    public static final ImageIcon ICON_GRADIENTS_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Gradienten-16.png"));
    public static final ImageIcon ICON_GRADIENTS_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Gradienten-24.png"));

    public static final ImageIcon ICON_GUESS_BOND_ORDER_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/GuessBondOrder-16.png"));
    public static final ImageIcon ICON_GUESS_BOND_ORDER_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/GuessBondOrder-24.png"));

    public static final ImageIcon ICON_INTERNAL_COORDINATES_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/InterneKoordinaten-16.png"));
    public static final ImageIcon ICON_INTERNAL_COORDINATES_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/InterneKoordinaten-24.png"));

    public static final ImageIcon ICON_KINETIC_MONTECARLO_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/KineticMonteCarlo-16.png"));
    public static final ImageIcon ICON_KINETIC_MONTECARLO_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/KineticMonteCarlo-24.png"));

    public static final ImageIcon ICON_MORPHOLOGY_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Morphologie-16.png"));
    public static final ImageIcon ICON_MORPHOLOGY_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Morphologie-24.png"));

    public static final ImageIcon ICON_QMMETHODS_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/QMMethods-16.png"));
    public static final ImageIcon ICON_QMMETHODS_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/QMMethods-24.png"));

    public static final ImageIcon ICON_APPLY_CALCULATION_RULE_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/RechenvorschriftAnwenden-16.png"));
    public static final ImageIcon ICON_APPLY_CALCULATION_RULE_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/RechenvorschriftAnwenden-24.png"));

    /**
     * The two sizes of this pair load files with different base names,
     * RotationsvariantenErzeugen-16.png and Rotationsvarianten-24.png, so renaming one does not
     * rename the other.
     */
    public static final ImageIcon ICON_CREATE_ROTATIONS_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/RotationsvariantenErzeugen-16.png"));
    public static final ImageIcon ICON_CREATE_ROTATIONS_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Rotationsvarianten-24.png"));

    public static final ImageIcon ICON_RS_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/RS-16.png"));
    public static final ImageIcon ICON_RS_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/RS-24.png"));

    public static final ImageIcon ICON_APPLY_TEMPLATE_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/TemplateAnwenden-16.png"));
    public static final ImageIcon ICON_APPLY_TEMPLATE_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/TemplateAnwenden-24.png"));

    public static final ImageIcon ICON_TOPOLOGY_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Topologie-16.png"));
    public static final ImageIcon ICON_TOPOLOGY_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Topologie-24.png"));

    public static final ImageIcon ICON_VIBRATIONAL_MODES_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/VibrationalModes-16.png"));
    public static final ImageIcon ICON_VIBRATIONAL_MODES_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/VibrationalModes-24.png"));

    /**
     * The last icons to load; the static block below runs after them, once every image above has
     * been decoded.
     */
    public static final ImageIcon ICON_COSMO_16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Cosmo-16.png"));
    public static final ImageIcon ICON_COSMO_24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobasics/images/Cosmo-24.png"));

    static {
        // ManagementFactory returns the JVM's single platform operating-system bean. The declared
        // type here only exposes the java.lang.management methods, so the reads below cast it to
        // the com.sun.management subinterface.
        OperatingSystemMXBean mxbean = ManagementFactory.getOperatingSystemMXBean();

        // The try covers the casts, the reads and the formatting. A ClassCastException, for
        // example on a runtime whose bean does not implement the com.sun.management interface,
        // lands in the catch below.
        try {
            // This is the number of processors available to the JVM at this moment, captured once.
            // A later change in available processors is not reflected in the field.
            PROCESSORS_OF_MACHINE = ((com.sun.management.OperatingSystemMXBean) mxbean).getAvailableProcessors();
            // getTotalPhysicalMemorySize returns the size in bytes as a long, for example
            // 17,179,869,184 on a machine with 16 GiB.
            PHYSICAL_MEMORY_OF_MACHINE = ((com.sun.management.OperatingSystemMXBean) mxbean).getTotalPhysicalMemorySize();
            // getDecimalFormatSymbols() returns a copy, so the changed symbols must be set back
            DecimalFormatSymbols symbols = DF_MEMORY.getDecimalFormatSymbols();
            // A fixed '.' makes the text independent of the default locale. With a locale whose
            // decimal separator is a comma, 8,000,000,000 bytes would otherwise print as 8000,0
            // instead of 8000.0.
            symbols.setDecimalSeparator('.');
            DF_MEMORY.setDecimalFormatSymbols(symbols);
            // The long is promoted to double and divided by MEMORY_SCALE, then rounded to one
            // decimal. For example, 17,179,869,184 / 1,000,000.0 = 17179.869184, which gives
            // "17179.9", and 0 bytes gives "0.0".
            PHYSICAL_MEMORY_OF_MACHINE_MB = DF_MEMORY.format(PHYSICAL_MEMORY_OF_MACHINE / MEMORY_SCALE);
        } catch (Exception e) {
            // Both numbers are reset even if the processor read had already succeeded, so a
            // failure on a later statement leaves no partial result. Only Exception is caught; an
            // Error thrown here still aborts class initialization.
            PROCESSORS_OF_MACHINE = 0;
            PHYSICAL_MEMORY_OF_MACHINE = 0;
        }

    }

}
