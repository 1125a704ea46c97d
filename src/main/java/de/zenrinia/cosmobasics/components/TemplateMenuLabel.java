/*
 * Provides a button that opens a popup of job templates read from directories of XML files. When a
 * template is chosen, the button shows its name and reports the file to a
 * TemplateMenuLabelInterface. When CbConfiguration.APPLICATION is null or "COSMOconfX", the popup
 * gets one submenu per subdirectory of the default-template directory. Otherwise it gets a
 * new-template item, a default submenu and, if a COSMOtherm directory is given, a COSMOtherm
 * submenu. Every instance also gets a user-template submenu and joins a static list, so
 * userMenuChanged can rebuild all user menus and the shared combo-box model together.
 */
package de.zenrinia.cosmobasics.components;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.util.CbFileFilter;
import de.zenrinia.cosmobasics.util.JHelper;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.logging.Level;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

public class TemplateMenuLabel extends CbButton implements MouseListener, ActionListener {

    /**
     * Used as component names to tag menu items, so actionPerformed only reacts to template items.
     */
    public static String MI_TYPE_TEMPLATE_DEF = "default template";
    public static String MI_TYPE_TEMPLATE_USER = "user template";
    public static final String TEMPLATE_TYPE_CHOOSE = "Choose Job Template";
    public static final String TEMPLATE_TYPE_DEFAULT = "Default Job Templates";
    public static final String TEMPLATE_TYPE_DEFAULT_COSMOTHERM = "Default COSMOtherm Job Templates";
    public static final String TEMPLATE_TYPE_DIALOG_OPEN = "Template Dialog Open";
    public static final String TEMPLATE_TYPE_EMPTY = "empty";
    public static final String TEMPLATE_TYPE_USER = "User Job Templates";
    /**
     * A file with exactly this name is left out of default template menus.
     */
    public static final String DEFAULT_JOB_TEMPLATE = "jobTemplate.xml";
    private final JPopupMenu popupMenu;
    private final JMenu mDefaultMenu = new JMenu(TEMPLATE_TYPE_DEFAULT);
    private final JMenu mDefaultCOSMOthermMenu = new JMenu(TEMPLATE_TYPE_DEFAULT_COSMOTHERM);
    private final JMenu mUserMenu = new JMenu(TEMPLATE_TYPE_USER);
    /**
     * Prefix added to the button text; getLabelText trims it off again.
     */
    private static final String LEFT_SPACE = "   ";
    private final JMenuItem miNewTemplate;
    private final File dirDefaultTemplates;
    private final File dirDefaultCOSMOthermTemplates;
    private final File dirUserTemplates;
    private final TemplateMenuLabelInterface menuInterface;
    /**
     * Every constructed instance is added in init and none is removed, so all stay reachable
     * through this list.
     */
    private static final ArrayList<TemplateMenuLabel> allTemplateMenus = new ArrayList<>();
    /**
     * One model shared by all instances and refilled by addItems on every user-menu rebuild.
     */
    private static DefaultComboBoxModel cobModelUserTemplate = new DefaultComboBoxModel();

    public TemplateMenuLabel(TemplateMenuLabelInterface menuInterface, File dirDefaultTemplates, File dirUserTemplates) {
        this(menuInterface, dirDefaultTemplates, dirUserTemplates, null);
    }

    public TemplateMenuLabel(TemplateMenuLabelInterface menuInterface, File dirDefaultTemplates, File dirUserTemplates, File dirDefaultCOSMOthermTemplates) {
        this.menuInterface = menuInterface;
        this.miNewTemplate = new JMenuItem(CbConfiguration.resBCbasics.getString("MI_NEW_TEMPLATE"));
        this.dirDefaultTemplates = dirDefaultTemplates;
        this.dirDefaultCOSMOthermTemplates = dirDefaultCOSMOthermTemplates;
        this.dirUserTemplates = dirUserTemplates;

        setIcon(Resources.ICON_MENU_ARROW_16);
        setHorizontalTextPosition(SwingConstants.LEFT);
        setPreferredSize(new Dimension(200, 24));
        addMouseListener(this);

        // Needs the icon set above, because setLabelText reads the icon width.
        resetLabel();
        popupMenu = new JPopupMenu(TEMPLATE_TYPE_CHOOSE);

        init();

    }

    private void init() {
        // without a known application other than COSMOconfX, build one submenu per template subdirectory
        if (CbConfiguration.APPLICATION == null || CbConfiguration.APPLICATION.equals("COSMOconfX")) {
            // Subdirectories are added in reverse name order, e.g. "b" before "a"; plain files at
            // this level are ignored.
            if (this.dirDefaultTemplates.exists() && this.dirDefaultTemplates.listFiles().length > 0) {
                File[] files = this.dirDefaultTemplates.listFiles();
                Arrays.sort(files, new FileComparator().reversed());
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        JMenu menu = new JMenu(files[i].getName());
                        popupMenu.add(menu);
                        this.createTemplatesMenuItems(files[i], menu);
                    }
                }
            }
        } else {
            popupMenu.add(this.miNewTemplate);
            popupMenu.add(this.mDefaultMenu);
            if (this.dirDefaultCOSMOthermTemplates != null) {
                popupMenu.add(this.mDefaultCOSMOthermMenu);
            }

            setDefaultMenuItems(mDefaultMenu);
            if (this.dirDefaultCOSMOthermTemplates != null) {
                setDefaultCOSMOthermItems(mDefaultCOSMOthermMenu);
            }
            this.miNewTemplate.addActionListener(this);
        }

        // dirUserTemplates must be an existing directory, since setUserTemplateMenu sorts the
        // listFiles result without a null check.
        this.setUserTemplateMenu(mUserMenu, null);
        popupMenu.add(mUserMenu);
        
        allTemplateMenus.add(this);
    }

    public void setDefaultMenuItems(JMenu menu) {
        this.createTemplatesMenuItems(this.dirDefaultTemplates, menu);
    }

    private void createTemplatesMenuItems(File dirTemplates, JMenu menu) {
        // Clearing first makes repeated calls replace the items instead of appending; a null
        // directory leaves the menu empty.
        menu.removeAll();
        if (dirTemplates == null) {
            return;
        }
        File[] files = dirTemplates.listFiles(CbFileFilter.XMLFILTER);
        // listFiles gives null when the directory is missing, not a directory, or unreadable; the
        // menu then holds one empty item and the warning is both logged and shown.
        if (files == null) {
            menu.add(new JMenuItem(CbConfiguration.resBCbasics.getString("MI_EMPTY")));
            String message = MessageFormat.format(CbConfiguration.resBCbasics.getString("MESS_TEMPLATES_DIRECTORY_NOT_FOUND"), dirTemplates.getName());
            CbLog.getErrorLogger().log(Level.WARNING, message);
            JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), message, CbConfiguration.resBCbasics.getString("MESS_WARNING"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        boolean filesFound = false;
        Arrays.sort(files, new FileComparator());
        JMenuItem mi;
        for (File file : files) {
            // If only the default job template exists, no item is added and the menu shows the
            // empty placeholder.
            if (!file.getName().equals(DEFAULT_JOB_TEMPLATE)) {
                mi = new JMenuItem(JHelper.getFileNameWithoutExtension(file));
                // actionPerformed turns this absolute path back into the chosen File.
                mi.setActionCommand(file.getAbsolutePath());
                mi.setName(MI_TYPE_TEMPLATE_DEF);
                mi.addActionListener(this);
                menu.add(mi);
                filesFound = true;
            }
        }
        if (!filesFound) {
            menu.add(new JMenuItem(CbConfiguration.resBCbasics.getString("MI_EMPTY")));
        }
    }
    
    public void setDefaultCOSMOthermItems(JMenu menu) {
        this.createTemplatesMenuItems(this.dirDefaultCOSMOthermTemplates, menu);
    }

    public JMenu getmDefaultMenu() {
        return this.mDefaultMenu;
    }
    
    public JMenu getmDefaultCOSMOthermMenu() {
        return this.mDefaultCOSMOthermMenu;
    }

    /**
     * fileNameAddedTemplate is passed on to addItems to preselect that entry in the combo model.
     */
    public void setUserTemplateMenu(JMenu menu, String fileNameAddedTemplate) {
        menu.removeAll();
        boolean filesFound = false;
        File[] templateFiles = this.dirUserTemplates.listFiles(CbFileFilter.XMLFILTER);
        Arrays.sort(templateFiles, new FileComparator());
        JMenuItem mi;
        for (File file : templateFiles) {
            mi = new JMenuItem(JHelper.getFileNameWithoutExtension(file));
            mi.setActionCommand(file.getAbsolutePath());
            mi.setName(MI_TYPE_TEMPLATE_USER);
            mi.addActionListener(this);
            menu.add(mi);
            filesFound = true;
        }
        if (!filesFound) {
            menu.add(new JMenuItem(CbConfiguration.resBCbasics.getString("MI_EMPTY")));
        }
        // Also refills the static combo model, so rebuilding any one instance refreshes the model
        // shared by all.
        addItems(this.dirUserTemplates, fileNameAddedTemplate);

    }

    public static void addItems(File dirUserTemplates, String fileNameAddedTemplate) {
        cobModelUserTemplate.removeAllElements();
        boolean filesFound = false;

        File[] templateFiles = dirUserTemplates.listFiles(CbFileFilter.XMLFILTER);
        Arrays.sort(templateFiles, new FileComparator());
        for (File file : templateFiles) {
            cobModelUserTemplate.addElement(JHelper.getFileNameWithoutExtension(file));
            filesFound = true;
        }
        if (!filesFound) {
            cobModelUserTemplate.addElement(CbConfiguration.resBCbasics.getString("MI_EMPTY"));
        }
        // Preselects only a name that exists in the refilled model, e.g. "myJob" matches the entry
        // made from myJob.xml.
        if (fileNameAddedTemplate != null && cobModelUserTemplate.getIndexOf(fileNameAddedTemplate) != -1) {
            cobModelUserTemplate.setSelectedItem(fileNameAddedTemplate);
        }
    }

    public JMenu getmUserMenu() {
        return mUserMenu;
    }

    public void resetLabel() {
        this.setLabelText(TEMPLATE_TYPE_CHOOSE);
        this.setName("");
        this.setBackground(Color.WHITE);
    }

    public void setLabelText(String fileName) {
        this.setText(LEFT_SPACE + JHelper.getFileNameWithoutExtension(fileName));
        int textWidth = this.getFontMetrics(this.getFont()).stringWidth(this.getText());
        Insets insets = this.getInsets();
        // Pushes the icon to the right edge: for width 200, text 120, icon 16 and insets 2+2 the
        // gap is 58; before layout the width is 0, so the negative result falls back to 10.
        int iconTextGap = this.getSize().width - (textWidth + this.getIcon().getIconWidth() + insets.left + insets.right) - 2;
        if (iconTextGap < 0) {
            iconTextGap = 10;
        }
        this.setIconTextGap(iconTextGap);
    }

    public String getLabelText() {
        // Trimming removes the LEFT_SPACE prefix.
        return super.getText().trim();
    }

    public boolean isDefault() {
        return this.getLabelText().equals(TEMPLATE_TYPE_CHOOSE);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (this.isEnabled() && e.getButton() == MouseEvent.BUTTON1) {
            // Aligns the popup's right edge with the button's right edge, 25 pixels below its top,
            // just under the preferred 24-pixel height.
            this.popupMenu.show(this, this.getWidth() - (int) popupMenu.getPreferredSize().getWidth(), 25);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(MouseEvent e) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(this.miNewTemplate)) {
            this.setLabelText(TEMPLATE_TYPE_DIALOG_OPEN);
            // A new template passes a null file and an empty name to the interface, while the
            // button shows the dialog-open text.
            this.menuInterface.actionTemplateMenuItem(null, "");
        } else if (e.getSource() instanceof JMenuItem) {
            JMenuItem mi = (JMenuItem) e.getSource();
            // Only items tagged as default or user templates proceed; the empty placeholders get
            // no listener at all.
            if (mi.getName() != null && (mi.getName().equals(MI_TYPE_TEMPLATE_DEF) || mi.getName().equals(MI_TYPE_TEMPLATE_USER))) {
                File fileTemplate = new File(mi.getActionCommand());
                this.setLabelText(mi.getText());
                this.menuInterface.actionTemplateMenuItem(fileTemplate, mi.getText());
            }
        }

    }

    public static DefaultComboBoxModel getUserTemplatesComboBoxModel() {
        return cobModelUserTemplate;
    }

    public static void userMenuChanged(String fileNameAddedTemplate) {
        for (int i = 0; i < TemplateMenuLabel.allTemplateMenus.size(); i++) {
            TemplateMenuLabel.allTemplateMenus.get(i).setUserTemplateMenu(TemplateMenuLabel.allTemplateMenus.get(i).getmUserMenu(), fileNameAddedTemplate);
            // Revalidate and repaint so a menu that is already shown reflects the rebuilt items.
            TemplateMenuLabel.allTemplateMenus.get(i).getmUserMenu().revalidate();
            TemplateMenuLabel.allTemplateMenus.get(i).getmUserMenu().repaint();
        }
    }

    static class FileComparator implements Comparator<File> {

        @Override
        public int compare(File file1, File file2) {
            // Case-sensitive String order, so "B.xml" sorts before "a.xml".
            return file1.getName().compareTo(file2.getName());
        }
    }
}
