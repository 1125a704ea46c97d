/*
 * Lists the job's calculated viewer properties as mutually exclusive radio buttons sorted by
 * label, and turns the chosen one into the set of files a viewer needs. The constructor stores the
 * job directory and the property list, then calls setItems, which fills buttonPanel and the
 * radioButtons map from each button to its file name. getSelectedPropertyFile later walks that
 * map, derives companion file names from the stored name, and records in potentialOnDensity
 * whether a potential-on-density kind was chosen. setItems can be called again to rebuild the
 * buttons after the property list changes.
 */
package de.zenrinia.tmolex.dialogs.orbitalView;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.ViewerProperty;
import de.zenrinia.tmolex.projects.ViewerPropertyList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JScrollPane;

public class PropertyListPanel extends CbPanel
{
  private JobType jobtype;
  private CbGbConstraints gbc;
  private JScrollPane spProperties;
  private CbPanel buttonPanel;
  /**
   * Keys are the radio buttons, ordered by label text through JButtonComparator; values are file
   * names relative to jobDir. The whole map is replaced on each setItems call.
   */
  TreeMap<CbRadioButton, String> radioButtons;
  private ButtonGroup bgButtons;
  private ViewerPropertyList viewerpropertyList;

  private File jobDir;

  /**
   * Set by getSelectedPropertyFile and read through isPotentialOnDensity, so it only reflects the
   * most recent call.
   */
  private boolean potentialOnDensity=false;

    public PropertyListPanel(JobType jobtype,ViewerPropertyList  viewerpropertyList, File jobDir)
    {

      this.jobtype=jobtype;
      this.viewerpropertyList=viewerpropertyList;
      this.jobDir=jobDir;

      setLayout(new GridBagLayout());
      gbc=new CbGbConstraints(CbGbConstraints.STANDARD);

      buttonPanel=new CbPanel(new GridBagLayout());

      // Must run before the scroll pane wraps buttonPanel and before any getSelectedPropertyFile
      // call, which reads radioButtons.
      setItems();

      spProperties=new JScrollPane(buttonPanel);

      gbc.setGBCweightxyf(1.0,0.8,GridBagConstraints.BOTH);
      add(spProperties,gbc);

    }


    public  void setItems()
    {
      CbRadioButton actButton;

      // Clearing the panel and creating a fresh map and group lets this method run repeatedly
      // without leftover buttons.
      buttonPanel.removeAll();


        // Because keys compare by label text, two properties with the same label share one key:
        // put keeps the first button and replaces its file name with the later one.
        radioButtons=new TreeMap<CbRadioButton, String>(new JButtonComparator());
        bgButtons=new ButtonGroup();

        for(int i=0; i<viewerpropertyList.size();i++) {

          ViewerProperty property=viewerpropertyList.getProperty(i);

          if(property.isCalculated())
          {
           // The comp file name wins when present, otherwise the plain file name is stored;
           // uncalculated properties get no button.
           if(property.getCompFilename()!=null)
            radioButtons.put(new CbRadioButton(property.getLabelText()),property.getCompFilename());
            else
             radioButtons.put(new CbRadioButton(property.getLabelText()),property.getFilename());
          }

        }

        gbc.anchor=GridBagConstraints.NORTHWEST;
        gbc.setNewRow(1.0,GridBagConstraints.NONE);

        if(radioButtons.size()>0)
        {


         Iterator iter=radioButtons.keySet().iterator();
         boolean selectFirst=true;

         while(iter.hasNext())
         {
          actButton=(CbRadioButton)iter.next();
          // Only the first button in label order starts selected, so one entry is chosen whenever
          // the list is not empty.
          actButton.setSelected(selectFirst);

          selectFirst=false;
          buttonPanel.add(actButton,gbc);

         bgButtons.add(actButton);
        }

        }
        else
        buttonPanel.add(new CbLabel(resBCbasics.getString("LAB_NO_PROP_CALC")),gbc);

      gbc.setGBCweightxyf(1.0,1.0,GridBagConstraints.BOTH);
      // Glue with full weight in the last row absorbs spare height, so the buttons stay packed at
      // the top.
      buttonPanel.add(Box.createVerticalGlue(),gbc);

      buttonPanel.revalidate();


      revalidate();
    }

    /**
     * @return the potentialOnDensity
     */
    public boolean isPotentialOnDensity() {
        return potentialOnDensity;
    }



    /**
     * Returns the files for the first selected button, of which the group allows only one, or an
     * empty array when none is selected. Resets potentialOnDensity before searching.
     */
    public File[] getSelectedPropertyFile(boolean withCoord)
    {
       ArrayList<File> files=new ArrayList<File>();

      Iterator iter=radioButtons.keySet().iterator();

	potentialOnDensity=false;

      while(iter.hasNext())
      {

        CbRadioButton actButton=(CbRadioButton)iter.next();

        if(actButton.isSelected())
        {
	  
	
          // The stored file itself is listed first, except for the tp_td and exdens-p_exdens
          // kinds, whose files are assembled from other properties below.
          if((radioButtons.get(actButton).indexOf("tp_td")==-1)&&(radioButtons.get(actButton).indexOf("exdens-p_exdens")==-1))
          files.add(new File(jobDir.getPath()+File.separator+radioButtons.get(actButton)));
	
          // Suffix for companion files: "_q" when the name contains "_q.", then "plv" or "plt"
          // from the ending. A name containing "_q." and ending in "plv" gives "_qplv".
          String end="";
          if(radioButtons.get(actButton).indexOf("_q.")!=-1)
           end="_q";

          if(radioButtons.get(actButton).endsWith("plv"))
          end+="plv";
          else
          end+="plt";

	  // Only the first matching test in this chain applies, in the order v_c, a_c, leading "s",
	  // mp2s, esd, tp_td, exdens-p_exdens. The v_c and a_c kinds add their cao2 and cao3
	  // companions with the suffix above. A leading "s" is swapped for "t", so "sX" gives "tX".
	  // The mp2s and esd names are rebuilt from a fixed prefix plus the name from index 4 or 3,
	  // counted from the start of the name, so "mp2sX" gives "mp2dX" and "esdX" gives "edX".
	  if(radioButtons.get(actButton).indexOf("v_c")!=-1)
	  {
	    if(radioButtons.get(actButton).endsWith("plv"))
            {
             files.add(new File(jobDir.getPath()+File.separator+"v_cao2"+end));
             files.add(new File(jobDir.getPath()+File.separator+"v_cao3"+end));
           }
           else
            {
             files.add(new File(jobDir.getPath()+File.separator+"v_cao2"+end));
	     files.add(new File(jobDir.getPath()+File.separator+"v_cao3"+end));
           }

          }
	  else
	  if(radioButtons.get(actButton).indexOf("a_c")!=-1)
	  {
	    if(radioButtons.get(actButton).endsWith("plv"))
            {
             files.add(new File(jobDir.getPath()+File.separator+"a_cao2"+end));
             files.add(new File(jobDir.getPath()+File.separator+"a_cao3"+end));
           }
           else
            {
             files.add(new File(jobDir.getPath()+File.separator+"a_cao2"+end));
	     files.add(new File(jobDir.getPath()+File.separator+"a_cao3"+end));
           }

          }
	  else
	  if(radioButtons.get(actButton).startsWith("s"))
          files.add(new File(jobDir.getPath()+File.separator+"t"+radioButtons.get(actButton).substring(1)));
          else
	  if(radioButtons.get(actButton).indexOf("mp2s")!=-1)
          files.add(new File(jobDir.getPath()+File.separator+"mp2d"+radioButtons.get(actButton).substring(4)));
          else
          if(radioButtons.get(actButton).indexOf("esd")!=-1)
          files.add(new File(jobDir.getPath()+File.separator+"ed"+radioButtons.get(actButton).substring(3)));
          else
          if(radioButtons.get(actButton).indexOf("tp_td")!=-1)
          {
	    // Electrostatic property 0's comp file comes first. The density is then taken from
	    // propertyTexte[0] if that file exists, else from propertyTexte[17] if that one exists; if
	    // neither exists, only the potential is added.
	    potentialOnDensity=true;
            files.add(new File(jobDir.getPath()+File.separator+viewerpropertyList.getPropertyByLabel(ViewerPropertyList.propertyTexteElectro[0]).getCompFilename()));

	    if(new File(jobDir.getPath()+File.separator+viewerpropertyList.getPropertyByLabel(ViewerPropertyList.propertyTexte[0]).getCompFilename()).exists())
	    files.add(new File(jobDir.getPath()+File.separator+viewerpropertyList.getPropertyByLabel(ViewerPropertyList.propertyTexte[0]).getCompFilename()));
	    else
	    if(new File(jobDir.getPath()+File.separator+viewerpropertyList.getPropertyByLabel(ViewerPropertyList.propertyTexte[17]).getCompFilename()).exists())
	     files.add(new File(jobDir.getPath()+File.separator+viewerpropertyList.getPropertyByLabel(ViewerPropertyList.propertyTexte[17]).getCompFilename()));
	  }
	  else
	  if(radioButtons.get(actButton).indexOf("exdens-p_exdens")!=-1)
          {
	    // Here the pair is fixed: electrostatic property 0 and propertyTexte[17], with no
	    // existence check.
	    potentialOnDensity=true;
            files.add(new File(jobDir.getPath()+File.separator+viewerpropertyList.getPropertyByLabel(ViewerPropertyList.propertyTexteElectro[0]).getCompFilename()));
            files.add(new File(jobDir.getPath()+File.separator+viewerpropertyList.getPropertyByLabel(ViewerPropertyList.propertyTexte[17]).getCompFilename()));

	  }



	  // The coordinate file always comes last when requested.
	  if(withCoord)
	    files.add(new File(jobDir.getPath()+File.separator+"coord.xyz"));


          // Stops after the first selected button.
          break;

        }
      }

     return files.toArray(new File[0]);


    }

    /**
     * Orders radio buttons by their text with String.compareTo, so ordering is case-sensitive and
     * equal labels count as the same key.
     */
    class JButtonComparator implements Comparator
   {

     public int compare(Object o1,Object o2)
     {

      return ((CbRadioButton)o1).getText().compareTo(((CbRadioButton)o2).getText());

    }
}



}
