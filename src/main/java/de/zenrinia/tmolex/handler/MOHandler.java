package de.zenrinia.tmolex.handler;

import de.zenrinia.tmolex.ORio.IndexList;
import de.zenrinia.tmolex.SCFMO;
import de.zenrinia.tmolex.SCFMOList;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.control.ControlField;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class MOHandler{
  
  // the dollar MO script is read from the control file and than put into
  // a SCFMOList
  public static SCFMOList processMOS(ControlData controldata){
    // heres the multiplication table for non-Abelian point groups.  Quick and dirty..
    Hashtable multTable = new Hashtable();
    multTable.put("a", new Integer(1));
    multTable.put("b", new Integer(1));
    multTable.put("e", new Integer(2));
    multTable.put("t", new Integer(3));
    multTable.put("g", new Integer(4));
    multTable.put("h", new Integer(5));
    
    SCFMOList moList;
    SCFMO scfmo;
    String lineString;
    String indexSym;
    int mult;
    String scfmoString = controldata.getControlField("scfmo").getContent();
    int spin = 0;
    // no MO fields active: return an empty list
    if (!controldata.getControlField("scfmo").isActive() &&
        !controldata.getControlField("uhfmo_alpha").isActive() ) {
      moList = new SCFMOList();
      return moList;
    }
    // MO fields active but empty.  Keep the current MOS
    if ((controldata.getControlField("scfmo").isActive() &&
         scfmoString.length() == 0) ||
        (controldata.getControlField("uhf").isActive() &&
         controldata.getControlField("uhfmo_alpha").getContent().length() == 0)) {
      return controldata.getMolecule().getMOList();
    }
    
    // none of the above cases are occuring.  So start the analyzing the MOS.
    moList = new SCFMOList();
    // check for uhf action.
    if (controldata.getControlField("uhf").isActive()) {
      scfmoString = controldata.getControlField("uhfmo_alpha").getContent();
      // The five dashes mark where alpha ends and beta begins; the parsing loop flips spin from 1
      // to -1 when it reaches this line.
      scfmoString += "\n-----\n";
      scfmoString += controldata.getControlField("uhfmo_beta").getContent();
      moList.setOccupation(1);
      spin = 1;
    }
    // remove top lines but get eigenvalue lines.
    StringTokenizer lines = new StringTokenizer(scfmoString, "\n");
    while (lines.hasMoreTokens()) {
      lineString = lines.nextToken();
      // check for uhf swap of spins using separator number
      if (lineString.startsWith("-----")) {
        spin = -spin;
      }
      if (lineString.indexOf("eigenvalue=") > -1) {
        scfmo = new SCFMO();
        StringTokenizer moField = new StringTokenizer(lineString);
        // attach symmetry index
        indexSym = moField.nextToken();
        scfmo.setSymIndex(Integer.parseInt(indexSym));
        scfmo.setSymmetry(moField.nextToken().trim());
        // The first letter of the symmetry label picks the degeneracy, so t1u gives 3. A label
        // starting with any letter not in the table makes get return null, and the unboxing then
        // throws.
        mult = ((Integer) multTable.get(scfmo.getSymmetry().substring(0, 1))).intValue();
        // Abelian group has multiplicity 1
        if (controldata.getMolecule().getPointGroup().isAbelian()) {
          // This override comes after the lookup, so even in an Abelian group the label must start
          // with a letter from the table.
          mult = 1;
        }
        scfmo.setMultiplicity(mult);
        scfmo.setSpin(spin);
        // the dollar eigenvalue has probably a 'D' exponent
        String valString = moField.nextToken();
        int index = valString.indexOf("=");
        valString = valString.substring(index + 1);
        // Fortran-style exponents are turned into Java ones, so eigenvalue=-.25D+01 becomes
        // -.25E+01, which is -2.5.
        Double val = new Double(valString.replace('D', 'E'));
        scfmo.setEigenVal(val);
        moList.addSCFMO(scfmo);
      }
    }
    // The list is sorted before occupation, freezing and the HOMO/LUMO detection are applied to
    // it.
    moList.sortMOs();
    // now process the occupation number
    MOHandler.setOccupation(moList, controldata);
    // process frozen MOs
    MOHandler.setFrozen(moList, controldata);
    // special case with no electrons
    if (moList.getNrOfElectrons() == 0) {
      moList.setOccupiedMOs(0);
    }
    moList.detectHumoLumoIndex();
    return moList;
  }
  
  // occupation number is stored in the scfmo objects
  private static void setOccupation(SCFMOList moList, ControlData controldata)
    {
    SCFMO scfmo;
    Hashtable betaTable = new Hashtable();
    int spin = moList.getOccupation();
    String occString = controldata.getControlField("closed shells").getContent();
    ArrayList list;
    Hashtable alphaTable;
    // in case of uhf, just copy the alpha and beta occupation.
    if (spin == 1) {
      occString = controldata.getControlField("alpha shells").getContent();
      // Same separator as in processMOS. Without UHF, spin keeps the list's positive occupation
      // value and never flips, so every line goes to alphaTable.
      occString += "\n-----\n";
      occString += controldata.getControlField("beta shells").getContent();
      alphaTable = moList.getMOsByRep(1);
      betaTable = moList.getMOsByRep(-1);
    }
    else {
      alphaTable = moList.getMOsByRep(0);
    }
    StringTokenizer lines = new StringTokenizer(occString, "\n");
    while (lines.hasMoreTokens()) {
      String lineString = lines.nextToken();
      // check for uhf swap of spins using separator number
      if (lineString.startsWith("-----")) {
        spin = -spin;
      }
      // skip comment lines and lines too short to hold data
      else if (lineString.startsWith("#") || lineString.trim().length() < 3) {
        }
      else {
        // Round brackets count as delimiters, so a line like "a1 1-5 (2)" yields the irrep, the
        // index spec and then the bare occupation.
        StringTokenizer fields = new StringTokenizer(lineString, "() ");
        String sym = fields.nextToken();
        if (spin > -1) {
          list = (ArrayList) alphaTable.get(sym);
        }
        else {
          list = (ArrayList) betaTable.get(sym);
        }
        ArrayList indexList = IndexList.getListOfIndices(fields.nextToken());
        String occup = fields.nextToken();
        double occ;
        if (occup.indexOf("/") != -1) {
          String quot[] = occup.split("/");
          // Fractional occupations are written as a quotient, so 1/2 gives 0.5.
          occ = Double.parseDouble(quot[0]) / Double.parseDouble(quot[1]);
        }
        else {
          occ = Double.parseDouble(occup);
        }
        for (int i = 0; i < indexList.size(); i++) {
          // The indices in the file are 1-based within each irrep list.
          scfmo = (SCFMO) list.get(((Integer) indexList.get(i)).intValue() - 1);
          // The stored occupation covers the whole degenerate set, so an occupation of 2 on a t
          // orbital stores 6. setIndexString divides this back out.
          scfmo.setOccupation(occ * scfmo.getMultiplicity());
        }
      }
    }
  }
  
  // the frozen core of the molecular orbitals is dealt
  private static void setFrozen(SCFMOList moList, ControlData controldata)
    {
    int occ = moList.getOccupation();
    SCFMO scfmo;
    ArrayList list;
    Hashtable alphaTable;
    String freezeString = controldata.getControlField("freeze").getContent();
    if (occ == 1) {
      alphaTable = moList.getMOsByRep(1);
    }
    else {
      alphaTable = moList.getMOsByRep(0);
    }
    // implicit generates "some" freezing out of the lowest shells
    if (freezeString.indexOf("implicit") > -1) {
      int index1 = freezeString.indexOf("core=");
      int index2 = freezeString.indexOf("virt=");
      // The core count is the text between "core=" and "virt=", trimmed. This needs "virt=" to
      // come after "core=", as in "implicit core= 5 virt= 0", which gives 5.
      int core = Integer.parseInt(freezeString.substring(index1 + 5, index2).trim());
      moList.setFrozenCore(core);
      moList.computeFreezingPoint();
      return;
    }
    // ok, so we talk about explicit freezing
    StringTokenizer lines = new StringTokenizer(freezeString, "\n");
    while (lines.hasMoreTokens()) {
      String lineString = lines.nextToken();
      if (lineString.startsWith("#")) {
        }
      else {
        StringTokenizer fields = new StringTokenizer(lineString, " ");
        String sym = fields.nextToken();
        ArrayList indexList = IndexList.getListOfIndices(fields.nextToken());
        list = (ArrayList) alphaTable.get(sym);
        for (int i = 0; i < indexList.size(); i++) {
          scfmo = (SCFMO) list.get(((Integer) indexList.get(i)).intValue() - 1);
          scfmo.setFrozen(true);
        }
        // in case of beta the same MOs are frozen and the values of
        // alpha and beta have to fit.  Therefore the beta orbitals
        // get the same frozen flags as the alphas
        setBetaAsAlpha(moList);
      }
    }
  }
  
  public static void setControlFields(SCFMOList moList, ControlData controldata) {
    Hashtable moTable;
    // in case of no Data
    if (moList.getNrOfMOs() == 0) {
      return;
    }
    int occ = moList.getOccupation();
    // Occupation 2 is treated as closed shell; any other value is written as separate alpha and
    // beta shells.
    if (occ == 2) {
      moTable = moList.getMOsByRep(0);
      String contentString = MOHandler.setIndexString(moTable);
      ControlField field = controldata.getControlField("closed shells");
      field.setContent(contentString);
      field.setActive(true);
      // deactivate unused fields
      controldata.getControlField("alpha shells").setActive(false);
      controldata.getControlField("beta shells").setActive(false);
    }
    else {
      moTable = moList.getMOsByRep(1);
      String alphaString = MOHandler.setIndexString(moTable);
      ControlField field = controldata.getControlField("alpha shells");
      field.setContent(alphaString);
      field.setActive(true);
      // reuse variable for beta
      moTable = moList.getMOsByRep(-1);
      String betaString = MOHandler.setIndexString(moTable);
      field = controldata.getControlField("beta shells");
      field.setContent(betaString);
      field.setActive(true);
      // turn off unused fields
      controldata.getControlField("closed shells").setActive(false);
    }
    // in case of no frozen MOs at all, return without further doing anything interesting.
    if (moList.getNrOfFrozenMOs() == 0) {
      controldata.getControlField("freeze").setActive(false);
      return;
    }
    String fieldString = new String();
    // if implicit freezing then the number of frozen irreps divided by two (if uhf)
    // gives the number of frozen core.
    if (moList.getFreezingPoint() > -999999999) {
      int core = 0;
      // if it is a symmetry unique calculation than all the frozen MOS
      // will have their own symindex.  else you have to count mult times frozen symindices
      if ("C1".equalsIgnoreCase(controldata.getControlField("symmetry").getContent())) {
        core = moList.getNrOfFrozenMOs();
      }
      else {
      // Each frozen MO counts once per degenerate component, so one frozen t orbital adds 3 to
      // core.
      for (int i = 0; i < moList.getNrOfMOs(); i++) 
	{
	SCFMO mo = moList.getMo(i);
	if (mo.isFrozen()) {
	  core = core + mo.getMultiplicity();
	}
      }
      }
      // divide when spin occupied
      if (moList.getOccupation() == 1) {
        // Here the list holds both the alpha and the beta copies, so the count is halved; 10
        // frozen entries give core= 5.
        core = core / 2;
      }
      fieldString = "implicit core= " + core + " virt= 0";
      ControlField field = controldata.getControlField("freeze");
      field.setContent(fieldString);
      field.setActive(true);
    }
    else {
      // collect all frozen MOs of one spin and output this.
      // collect from the moTable of alpha orbitals.  If none beta is active then they are the same.
      moTable = moList.getMOsByRep(1);
      ArrayList symList;
      
      for (Enumeration e = moTable.keys(); e.hasMoreElements(); ) {
        String sym = (String) e.nextElement();
        symList = (ArrayList) moTable.get(sym);
        ArrayList indexList = new ArrayList();
        for (int i = 0; i < symList.size(); i++) {
          if (((SCFMO) symList.get(i)).isFrozen()) {
            indexList.add(new Integer(i + 1));
          }
        }
        if (indexList.size() > 0) {
          // Every entry starts with a newline, so the field content begins with one.
          fieldString += "\n" + sym + "    ";
          fieldString += IndexList.getIndexString(indexList);
        }
      }
      ControlField field = controldata.getControlField("freeze");
      field.setContent(fieldString);
      field.setActive(true);
    }
  }// end of setControlFields
  
  
  private static String setIndexString(Hashtable moTable) {
    String indexString = "";
    ArrayList symList;
    // collect all occupied MOs per irrep and output this.
    for (Enumeration e = moTable.keys(); e.hasMoreElements(); ) {
      String sym = (String) e.nextElement();
      symList = (ArrayList) moTable.get(sym);
      ArrayList indexList = new ArrayList();
      // collect all lists of indexes together with same occupation
      ArrayList allIndexLists = new ArrayList();
      boolean firstTime = true;
      // This seed is replaced at the first occupied MO. Reading element 0 requires every irrep
      // list to be non-empty.
      double oldOcc = ((SCFMO) symList.get(0)).getOccupation();
      // now look out for same occupation list, which can contain more than one run of identical numbers
      for (int i = 0; i < symList.size(); i++) {
        // only occupied orbitals are listed
        if (((SCFMO) symList.get(i)).getOccupation() > 0) {
          if (firstTime) {
            oldOcc = ((SCFMO) symList.get(i)).getOccupation();
            firstTime = false;
            indexList = new ArrayList();
            allIndexLists.add(indexList);
          }
          double newOcc = ((SCFMO) symList.get(i)).getOccupation();
          // if same shell then collect index
          if (newOcc == oldOcc) {
            indexList.add(new Integer(i + 1));
          }
          // if shell different, then close this index  list in allIndexLists and start a new one
          // store new indexlist in allIndexLists
          else {
            indexList = new ArrayList();
            allIndexLists.add(indexList);
            indexList.add(new Integer(i + 1));
            oldOcc = newOcc;
          }
        }
      }
      // now go through allIndexLists and write information to  indexString
      for (int u = 0; u < allIndexLists.size(); u++) {
        indexList = (ArrayList) allIndexLists.get(u);
        // add only if orbitals are occupied
        if (indexList.size() > 0) {
          indexString += "\n" + sym + "    ";
          // The written occupation is divided by the multiplicity, undoing the scaling in
          // setOccupation; a stored 6 on a t orbital is written as (2.0).
          indexString += IndexList.getIndexString(indexList) + "      (" +
            ((SCFMO) symList.get(((Integer) indexList.get(0)).intValue() - 1)).getOccupation() /
            ((SCFMO) symList.get(((Integer) indexList.get(0)).intValue() - 1)).getMultiplicity() + ")";
        }
      }
    }
    // return constructed string
    return indexString;
  }
 
  // in case of frozen alpha MOs apply this to the same beta orbitals.
  public static void setBetaAsAlpha(SCFMOList moList) {
    // no-op if orbitals are closed shell
    if (moList.getOccupation() != 1) {
      return;
    }
    Hashtable alphaTable = moList.getMOsByRep(1);
    Hashtable betaTable = moList.getMOsByRep(-1);
    for (Enumeration e = alphaTable.keys(); e.hasMoreElements(); ) {
      String irrep = (String) e.nextElement();
      ArrayList alphaList = (ArrayList) alphaTable.get(irrep);
      ArrayList betaList = (ArrayList) betaTable.get(irrep);
      int max = Math.max(alphaList.size(), betaList.size());
      for (int i = 0; i < max; i++) {
        ((SCFMO) betaList.get(i)).setFrozen(((SCFMO) alphaList.get(i)).isFrozen());
      }
    }// end for
  }
 
}// end of class
