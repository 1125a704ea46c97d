/*
 * Builds the light grey start panel showing a welcome heading with the version, the scaled program
 * logo, an introduction text and four buttons: new project, open project, video tutorials and
 * documentation. The constructor stores the main frame and calls init. The two project buttons get
 * their actions from the frame's project list and file menu, so the frame must already have both
 * when this panel is created. Every widget sits inside one inner panel with a blue bevel border,
 * and that panel fills the whole outer grid.
 */
package de.zenrinia.tmolex;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.tmolex.actions.file.NewProjectAction;
import de.zenrinia.tmolex.actions.file.OpenProjectFileAction;
import de.zenrinia.tmolex.actions.help.OpenTmolexDocuAction;
import de.zenrinia.tmolex.actions.help.ShowTmolexVideosAction;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.border.BevelBorder;

public class SelectFirstActionPanel
        extends CbPanel
        implements ActionListener {

    /**
     * Used only in init, to reach the project list and file menu that the project actions work on.
     */
    private TxMainFrame mainWindow;
    private CbPanel pAll;
    private CbLabel lbTmoleX = new CbLabel();
    /**
     * The text is HTML so the welcome line and the smaller italic version line are centred as two
     * lines in one label, with the version taken from TxMainFrame.version.
     */
    private CbLabel lbWelcomeTo = new CbLabel(
            "<html><center><font size=7>" + TmoleX.resBTmoleX.getString("LAB_WELCOME_TO")
            + "</font><br/><font size=4><i>" + TmoleX.resBTmoleX.getString("LAB_VERSION")
            + " " + TxMainFrame.version + "</i></font>"
            + "</center></html>");
    private CbLabel lbStartInfoTmoleX = new CbLabel(
            ""
            + TmoleX.resBTmoleX.getString("LAB_INTRODUCTION")
    );
    private CbButton btnNewProject;
    private CbButton btnOpenProject;
    private CbButton btnWatchVideoTutorial;
    private CbButton btnOpenTutorial;
    private CbGbConstraints gbc;

    public SelectFirstActionPanel(TxMainFrame mainWindow) {
        super(new GridBagLayout());
        this.mainWindow = mainWindow;
        setBackground(Color.lightGray);

        init();
    }

    private void init() {

        // setImage changes the shared static TmoleX.TMOLEX_SYMBOL, so after init every user of
        // that icon gets the 150 by 150 scaled image.
        ImageIcon imageicon = TmoleX.TMOLEX_SYMBOL;
        Image image = imageicon.getImage();
        image = image.getScaledInstance(150, 150, Image.SCALE_DEFAULT);
        imageicon.setImage(image);

        gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

        pAll = new CbPanel(new GridBagLayout());
        pAll.setOpaque(false);
        pAll.setBorder(BorderFactory.createBevelBorder(
                BevelBorder.RAISED,
                Color.BLUE,
                Color.BLUE,
                Color.BLUE,
                Color.BLUE));
        lbTmoleX.setIcon(imageicon);
        lbTmoleX.setOpaque(false);
        lbTmoleX.setHorizontalAlignment(CbLabel.CENTER);
        lbWelcomeTo.setOpaque(false);
        lbWelcomeTo.setHorizontalAlignment(CbLabel.CENTER);
        lbStartInfoTmoleX.setOpaque(false);
        lbStartInfoTmoleX.setHorizontalAlignment(CbLabel.CENTER);

        // The new project action gets the project list together with the file menu, while the open
        // action gets the file menu's project handler. The two tutorial actions are created with
        // null.
        btnNewProject = new CbButton(new NewProjectAction(
                mainWindow.getProjectListe(),
                mainWindow.getMainMenuBar().getFileMenu()));
        // This panel is also registered as a listener on both project buttons, in addition to the
        // actions set on them.
        btnNewProject.addActionListener(this);
        btnOpenProject = new CbButton(new OpenProjectFileAction(
                mainWindow.getProjectListe(),
                mainWindow.getMainMenuBar().getFileMenu().getProjectHandler()));
        btnOpenProject.addActionListener(this);
        btnWatchVideoTutorial = new CbButton(
                new ShowTmolexVideosAction(null));
        btnOpenTutorial = new CbButton(
                new OpenTmolexDocuAction(null));

        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // With gridwidth REMAINDER the welcome label and the logo each take a full row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        pAll.add(lbWelcomeTo, gbc);
        pAll.add(lbTmoleX, gbc);
        // The introduction text is placed in the middle of three calls, between two glue boxes,
        // each with its own weight value. The last call passes REMAINDER.
        gbc.setNewRow(0.4, 1);
        pAll.add(Box.createHorizontalGlue(), gbc);
        gbc.setNewRow(0.2, 1);
        pAll.add(lbStartInfoTmoleX, gbc);
        gbc.setNewRow(0.4, GridBagConstraints.REMAINDER);
        pAll.add(Box.createHorizontalGlue(), gbc);

        // Resets the constraints before the button block, so values from the text row are not
        // carried over.
        gbc.setGBCwgf(0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);

        // leerer Raum links und rechts der Buttons
        gbc.setNewRow(0.4, 1);
        // These insets stay set for every button row below, giving each cell 5 pixels of space
        // above and below and 30 pixels left and right.
        gbc.insets = new Insets(5, 30, 5, 30);
        pAll.add(Box.createHorizontalGlue(), gbc);
        // Each button repeats the glue, button, glue sequence with 0.4, 0.2 and 0.4, the last call
        // passing REMAINDER. A new button row can copy these three calls.
        gbc.setNewRow(0.2, 1);
        pAll.add(btnNewProject, gbc);
        gbc.setNewRow(0.4, GridBagConstraints.REMAINDER);
        pAll.add(Box.createHorizontalGlue(), gbc);
        gbc.setNewRow(0.4, 1);
        pAll.add(Box.createHorizontalGlue(), gbc);
        gbc.setNewRow(0.2, 1);
        pAll.add(btnOpenProject, gbc);
        gbc.setNewRow(0.4, GridBagConstraints.REMAINDER);
        pAll.add(Box.createHorizontalGlue(), gbc);
        gbc.setNewRow(0.4, 1);
        pAll.add(Box.createHorizontalGlue(), gbc);
        gbc.setNewRow(0.2, 1);
        pAll.add(btnWatchVideoTutorial, gbc);
        gbc.setNewRow(0.4, GridBagConstraints.REMAINDER);
        pAll.add(Box.createHorizontalGlue(), gbc);
        gbc.setNewRow(0.4, 1);
        pAll.add(Box.createHorizontalGlue(), gbc);
        gbc.setNewRow(0.2, 1);
        pAll.add(btnOpenTutorial, gbc);
        gbc.setNewRow(0.4, GridBagConstraints.REMAINDER);
        pAll.add(Box.createHorizontalGlue(), gbc);

        // The inner panel is added with weight 1 in both directions and BOTH fill, so it takes all
        // the space of the outer panel.
        gbc.setGBCweightxyf(1, 1, GridBagConstraints.BOTH);
        add(pAll, gbc);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        if (e.getSource().equals(btnNewProject)) {
        } else if (e.getSource().equals(btnOpenProject)) {
        }
    }
}
