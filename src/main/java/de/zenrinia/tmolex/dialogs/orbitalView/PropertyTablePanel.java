/*
 * Shows the job's density and electrostatic properties in a table and turns the user's choice into
 * calculation keywords and viewer file sets. A row counts as chosen when it is highlighted in the
 * table or checked in the model's selection column. getSettings builds keyword strings for
 * properties still to be calculated and leaves the binary and ESCF parts in fields that are read
 * afterwards through getBinSettings and getEscfSettings. getSelectedPropertyFiles and
 * getRowSelectionPropertyFiles collect file sets for properties already calculated, keyed by first
 * file name.
 */
package de.zenrinia.tmolex.dialogs.orbitalView;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.ViewerProperty;
import de.zenrinia.tmolex.projects.ViewerPropertyList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeMap;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PropertyTablePanel extends CbPanel implements ListSelectionListener {

    private JTable tableProperties;
    private JScrollPane spElements;
    private PropertyTableModel tablemodel;
    private final CbGbConstraints gbc;
    private final Job job;
   
    /**
     * Filled by getSettings; both are reset at the start of each call, so they hold only the
     * latest result.
     */
    private String escfSettings;
    private String binSettings = "";

    private final boolean potentialOnDensity = false;

    private final ArrayList<ViewerProperty> propertyList;
    private final ViewerPropertyList viewerpropertyList;

    /**
     * One renderer instance serves both button columns, so enabling or disabling it affects every
     * button cell.
     */
    private final TableButtonRenderer tableButtonRenderer;

    
    public PropertyTablePanel(Job job, ViewerPropertyList viewerPropertyList) {

        this.job = job;
        this.viewerpropertyList = viewerPropertyList;
        setLayout(new GridBagLayout());
        gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        // The density properties depend on whether the uhf control field is active and on the
        // job's gradient flag. Electrostatic properties are appended after them, which fixes the
        // row order.
        propertyList=viewerPropertyList.getDensityProperties(job.getControlData().getControlField("uhf").isActive(),job.isBGradient());
        propertyList.addAll(viewerPropertyList.getElectrostaticProperties());
        tableButtonRenderer=new TableButtonRenderer();
         init();
    }

    private void init() {

        
        // The model gets the same list, so row indices here and in the model agree.
        tablemodel = new PropertyTableModel(job,propertyList);

	tableProperties = new JTable(tablemodel);

         // The table listens to the model, so the data-changed event from setValueAt repaints it.
         tablemodel.addTableModelListener(tableProperties);
        // Must follow table creation, because it reads the table's column model.
        tablemodel.setColumnWidth(tableProperties,tableButtonRenderer);

        tableProperties.setRowSelectionAllowed(true);
        tableProperties.getSelectionModel().addListSelectionListener(this);

       
        spElements = new JScrollPane(tableProperties);

        gbc.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(5, 5, 5, 5);

        setBorderWithTitle(resBCbasics.getString("PT_CHOOSE_PROPERTIES"));
        add(spElements, gbc);

        gbc.setGBCweightxyf(0.25, 0.0, GridBagConstraints.HORIZONTAL);

        gbc.gridwidth = 1;

        gbc.gridwidth = GridBagConstraints.REMAINDER;

       

    }

       /**
        * quality true asks for high resolution and false for quick. Because it resets binSettings
        * and escfSettings, call it before their getters. A chosen row is listed when it is not yet
        * calculated, or is calculated only at the other resolution. A calculated NORMAL_RESOLUTION
        * property with quality false is listed, while a calculated RED_AND_NORMAL_RESOLUTION
        * property never is. Each keyword is preceded by a space, so a non-empty result starts with
        * a space.
        */
       public String getSettings(boolean quality) {
        
            String settings = "";

          
            binSettings = "";
            escfSettings = "";
            ViewerProperty actViewerProperty=null;

            if (tableProperties.getRowCount() > 0) {

                for (int i = 0; i < tableProperties.getRowCount(); i++) {

                    // getSelectedRows returns indices in ascending order, as binarySearch needs; a
                    // row checked in the model counts too.
                    if (Arrays.binarySearch(tableProperties.getSelectedRows(),i) >= 0 || tablemodel.isSelected(i)) {
                        actViewerProperty = propertyList.get(i);

                        // RED_RESOLUTION: quick only, NORMAL_RESOLUTION: high only
                        if (!actViewerProperty.isCalculated()
                            || (actViewerProperty.getResolution()==ViewerProperty.NORMAL_RESOLUTION && !quality)
                            || (actViewerProperty.getResolution()==ViewerProperty.RED_RESOLUTION && quality))
                        {
                        // Content types STD, BIN and ESCF route the keyword into settings, binSettings or
                        // escfSettings. A binary keyword already contained in binSettings, even as
                        // part of a longer one, is skipped.
                        if (actViewerProperty.getContentType() == ViewerProperty.STD_CONTENT) {
                                settings = settings + " " + actViewerProperty.getKeyword();
                        } else if (actViewerProperty.getContentType() == ViewerProperty.BIN_CONTENT) {
                            if (binSettings.indexOf(actViewerProperty.getKeyword())==-1)
                                binSettings = binSettings + " " + actViewerProperty.getKeyword();
                        } else if (actViewerProperty.getContentType() == ViewerProperty.ESCF_CONTENT) {
                            escfSettings = escfSettings + " " + actViewerProperty.getKeyword();
                        }

                        //für extracfield mit berechnen
                        if (actViewerProperty.getLabelText().equals(ViewerPropertyList.propertyTexteElectro[3])) {
                            // Adds propertyKeywords[0] whenever that electrostatic property is
                            // chosen, without the containment check used for binary keywords
                            // above.
                            binSettings = binSettings + " " + ViewerPropertyList.propertyKeywords[0];


                        }
                        }
                    }
               }
            }

        return settings;
    }

    public void setButtonsEnabled(boolean enable) {
        tableButtonRenderer.enableButtons(enable);
    }

    public ViewerProperty getPropertyForRow(int row) {
        return propertyList.get(row);
    }

    public String getEscfSettings() {
        return escfSettings;
    }

    public String getBinSettings() {
        return binSettings;
    }

    public void valueChanged(ListSelectionEvent e) {
    }

    public PropertyTableModel getTablemodel()
    {
    return tablemodel;
    }

  
    public JTable getPropertyTable()
    {
        return tableProperties;
    }
    public void clear() {
        
        tableProperties.getSelectionModel().clearSelection();
        tablemodel.clearSelection();
    }

    public boolean hasSelectedProperties()
    {
        // Mirrors the two ways a row can count as chosen in getSettings.
        return tableProperties.getSelectedRows().length>0 || tablemodel.hasSelectedProperties();
    }
    

    public boolean isPotentialOnDensity() {

       return false;
    }


    /**
     * Uses checked properties only, not highlighted rows. Calculated properties with
     * NORMAL_RESOLUTION or RED_AND_NORMAL_RESOLUTION request the high-resolution files,
     * RED_RESOLUTION ones the quick files, and uncalculated ones are skipped; all results merge
     * into one map.
     */
    public TreeMap<File[],Boolean[]> getSelectedPropertyFiles(boolean withCoord)
    {
     // With MyFileComparator, a file array whose first file name equals an existing key's name
     // keeps that key and only replaces its value.
     TreeMap<File[],Boolean[]> selectedPropertyFiles=new TreeMap<File[],Boolean[]>(new MyFileComparator());
     
       for(int i=0;i<tablemodel.getSelectedProperties().size();i++)
       {
        ViewerProperty actProperty=tablemodel.getSelectedProperties().get(i);
		
       if(actProperty.isCalculated() && (actProperty.getResolution()==ViewerProperty.NORMAL_RESOLUTION || actProperty.getResolution()==ViewerProperty.RED_AND_NORMAL_RESOLUTION))
       selectedPropertyFiles.putAll(viewerpropertyList.getPropertyFiles(withCoord,true,job.getWorkingDirectory(),actProperty)) ;
       else
       if(actProperty.isCalculated() && (actProperty.getResolution()==ViewerProperty.RED_RESOLUTION))
       selectedPropertyFiles.putAll(viewerpropertyList.getPropertyFiles(withCoord, false,job.getWorkingDirectory(),actProperty)) ;

      }

     
     return selectedPropertyFiles;
    }

    /**
     * Uses highlighted rows only, with quality picking the resolution; RED_AND_NORMAL_RESOLUTION
     * qualifies for both. A RED_RESOLUTION property with quality true adds nothing.
     */
    public TreeMap<File[],Boolean[]> getRowSelectionPropertyFiles(boolean withCoord,boolean quality)
    {
     TreeMap<File[],Boolean[]> selectedPropertyFiles=new TreeMap<File[],Boolean[]>(new MyFileComparator());
      int selectedRows[]=tableProperties.getSelectedRows();

       for( int i=0;i<selectedRows.length;i++)
       {
        ViewerProperty actProperty=propertyList.get(selectedRows[i]);
		
       if(quality && actProperty.isCalculated() && (actProperty.getResolution()==ViewerProperty.NORMAL_RESOLUTION || actProperty.getResolution()==ViewerProperty.RED_AND_NORMAL_RESOLUTION))
       selectedPropertyFiles.putAll(viewerpropertyList.getPropertyFiles(withCoord,true,job.getWorkingDirectory(),actProperty)) ;
       else
       if(!quality && actProperty.isCalculated() && (actProperty.getResolution()==ViewerProperty.RED_RESOLUTION || actProperty.getResolution()==ViewerProperty.RED_AND_NORMAL_RESOLUTION))
       selectedPropertyFiles.putAll(viewerpropertyList.getPropertyFiles(withCoord, false,job.getWorkingDirectory(),actProperty)) ;

      }

     
     return selectedPropertyFiles;
    }

   
    public void projectChanged(CbProjectEvent pe)
    {
    }


    /**
     * Orders file arrays by the name of their first file. The same array, or a null or empty array
     * on either side, compares equal, so a map keyed this way holds at most one such entry.
     */
    class MyFileComparator implements Comparator<File[]> {

        public int compare(File[] o1, File[] o2)
        {

            if (o1 == o2) {
                return 0;
            }else
             if (o1!=null && o2!=null) {
                if(o1.length>0 && o2.length>0)
                return o1[0].getName().compareTo(o2[0].getName());
                else
                return 0;
             }else if (o1!=null && o2!=null) {
                 return 0;
             }else
             return 0;
        }
    }

}
