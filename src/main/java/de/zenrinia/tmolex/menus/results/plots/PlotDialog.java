/*
 * Hosts a single PlotPanel in a resizable dialog that is disposed when closed. Callers build the
 * dialog and then call setJob, which hands the job to the panel, relays out the contents and packs
 * the dialog around its 500 by 500 preferred size.
 */
package de.zenrinia.tmolex.menus.results.plots;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.tmolex.projects.Job;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JDialog;

public class PlotDialog extends JDialog
{
    private ArrayList<Job> jobList = new ArrayList<>();
    private CbPanel pAll;

    private PlotPanel plotPanel;

    /**
     * Kind codes with the same values as PlotPanel's constants, which setJob's kind argument is
     * compared against.
     */
    public final static int SCF_CONVERGENCE = 0;
    public final static int GEO_CONVERGENCE = 1;
    public final static int WOELFLING_CONVERGENCE = 2;

    /**
     *
     * @param parent frame
     */
    public PlotDialog(Frame parent)
    {
        super(parent);
        init();
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent we)
            {
                dispose();
            }
        });
        // pack in setJob sizes the dialog from this preferred size; the constructor itself never
        // packs.
        setPreferredSize(new Dimension(500, 500));
    }

    private void init()
    {
        setLayout(new GridBagLayout());
        pAll = new CbPanel(new GridBagLayout());
        CbGbConstraints gbc = new CbGbConstraints();
        plotPanel = new PlotPanel();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        // The same constraints place the plot inside pAll and pAll inside the dialog, so both fill
        // all the space and grow with the window.
        gbc.fill = GridBagConstraints.BOTH;
        pAll.add(plotPanel, gbc);
        add(pAll, gbc);
    }

    /**
     *
     * @param job current job
     * @param kind kind of plot
     * @param gradients the string would be passed to convergence reader
     */
    public void setJob(Job job, int kind, String gradients)
    {
        plotPanel.setJob(job, kind, gradients);
        pAll.revalidate();
        pAll.repaint();
        pack();
    }
}
