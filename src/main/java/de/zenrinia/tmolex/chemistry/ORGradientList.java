/*
 * Parses a block of optimisation-cycle text into three lists: molecules, gradient arrows and
 * energies. processGradientList clears the lists, skips the first line, and starts a new frame at
 * each line containing "cycle". Within a frame, a line with an element field after three numbers
 * becomes an atom, and a line of three numbers becomes a gradient arrow. When the text has at
 * least one cycle line, index k of each list belongs to the same cycle. The getters return the
 * live lists, which the next parse empties and refills.
 */
package de.zenrinia.tmolex.chemistry;

import de.zenrinia.cosmobasics.chemistry.PSE;

import java.util.ArrayList;
import java.util.StringTokenizer;
import de.zenrinia.cosmobasics.constants.CbPhysicalConstants;

public class ORGradientList
{
  /**
   * Raw list of ORMolecule frames; index k pairs with arrowList and energyList index k.
   */
  private final ArrayList gradientList =  new ArrayList();
  private int progress = 0;
  /**
   * Checked before each line; when false the parse stops and empties gradientList. It is set to
   * true at the start of each parse.
   */
  private boolean running = true;
  private final ArrayList energyList = new ArrayList();
  private final ArrayList<ArrayList<double[]>> arrowList = new ArrayList<>();

  public ORGradientList()
  {
  }

  public void processGradientList( String gradString )
  {
    clear();

    running = true;
    ORMolecule new_molecule;
    ORAtom atom_tmp;
    double x, y, z;

    StringTokenizer tok,lines, atomField;
    String line_string;
    ArrayList<double[]> arrows = null;

    boolean init = true;

    String content,strElement;

    // An empty string leaves all three lists empty; a null string throws here.
    if (gradString.equals("")) return;
    lines = new StringTokenizer(gradString,"\n");

    line_string  = lines.nextToken(); // skip the first line

    new_molecule = new ORMolecule();
    arrows = new ArrayList();
    while (lines.hasMoreTokens())
    {
      if (!running)
      {
         gradientList.clear();
         return;
      }
      progress++;
      line_string = lines.nextToken();

      if(line_string.indexOf("cycle") != -1)
      {
        // The first cycle line only opens a frame, so atoms and arrows read before it go into a
        // molecule that is dropped here.
        if (!init)
        {
          gradientList.add(new_molecule);
          arrowList.add(arrows);
        }
        init = false;
        new_molecule = new ORMolecule();
        arrows = new ArrayList();

        tok = new StringTokenizer(line_string);
        // The energy is the seventh whitespace-separated token, or the eighth when the seventh is
        // a lone "=".
        for (int i=0; i< 6; i++)
        {
          tok.nextToken();
        }
        content = tok.nextToken();
        if ( "=".equals(content))
        {
          energyList.add(Double.parseDouble( tok.nextToken() ));
        } else
        {
          energyList.add(Double.parseDouble( content ));
        }
      }
      else
      {
        atom_tmp = new ORAtom();

        atomField = new StringTokenizer(line_string);
        // A D exponent is turned into E, so 1.5D-01 reads as 0.15 before scaling by
        // CbPhysicalConstants.BOHR; arrow lines get the same scaling.
        x = Double.parseDouble( atomField.nextToken().replace('D','E'))*CbPhysicalConstants.BOHR;
        y = Double.parseDouble( atomField.nextToken().replace('D','E'))*CbPhysicalConstants.BOHR;
        z = Double.parseDouble( atomField.nextToken().replace('D','E'))*CbPhysicalConstants.BOHR;

        if ( atomField.hasMoreTokens() )
        {
          atom_tmp.setCoord( new Double( x ),new Double( y ),new Double( z ) );

          strElement = atomField.nextToken();
          // Element lookup uses the part before an underscore, else the first two characters of a
          // longer field, else the whole field; "abc" looks up "ab".
          if (strElement.indexOf("_")!=-1)
            atom_tmp.setElement( PSE.getElement( strElement.split("_")[0] ));
          else
            if (strElement.trim().length() > 2)
              atom_tmp.setElement(PSE.getElement( strElement.substring(0,2)));
            else
              atom_tmp.setElement(PSE.getElement( strElement ));

          new_molecule.addAtom(atom_tmp);
        }
        else
        {
          // lines without element symbol hold the gradient vectors
          double[] arrow = new double[3];
          arrow[0] = x;
          arrow[1] = y;
          arrow[2] = z;
          arrows.add(arrow);
        }
      }
    }
    // Stores the last frame, which no later cycle line closes; with no cycle line at all this is
    // the only molecule and energyList stays empty.
    gradientList.add(new_molecule);
    arrowList.add(arrows);
  }


  public ArrayList getMoleculeList()
  {
    return gradientList;
  }

  public ArrayList<ArrayList<double[]>> getArrowList()
  {
    return arrowList;
  }

  public ORMolecule getMolecule( int mol )
  {
    // Clamps the index: with 3 frames, 7 becomes 2 and -1 becomes 0; an empty list still fails on
    // get(0).
    if (mol >= gradientList.size()) mol = gradientList.size()-1;
    if (mol < 0) mol = 0;
    return (ORMolecule) gradientList.get( mol );
  }


  public ArrayList getEnergies()
  {
    return energyList;
  }

  public void clear()
  {
    gradientList.clear();
    energyList.clear();
    arrowList.clear();
  }

}
