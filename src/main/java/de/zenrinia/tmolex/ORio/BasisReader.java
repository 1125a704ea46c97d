/*
 * Reads basis-set, ECP and EHT AO definitions from a definition file or its text. In that text
 * each entry is a header block, holding an "element name" line and an optional "#" comment,
 * followed by its content block after a line starting with "*". Group text comes from
 * ORFileString.extractControl and whole-file text from getFileString. getBasis and getECP find a
 * header by substring search, take the next block as content and replace "->" reference lines by
 * recursively read basis content. getBasis(File ...) also assigns an ECP name through getEcpList
 * and setEcpForBasis.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.tmolex.chemistry.TmolexBasis;
import de.zenrinia.tmolex.chemistry.TmolexECP;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.logging.Level;

/**
 * Helper class for reading basis sets from definition file.
 *
 */
public class BasisReader  {
    public BasisReader() {
    }

    /**
     * Lists the basis names for an element from the "basis" group, keeping only names present in
     * PositivBasisHandler.positivBasisList; for element "C" a line "c def2-SVP" yields "def2-SVP".
     * Any failure, including a missing group, is rethrown as a missing-file message with the cause
     * attached.
     */
    public ArrayList getBasisNames(File file,String element) throws Exception{
        ArrayList basises=new ArrayList();
        String basis="";
        try {
          ORFileString fileString=new ORFileString(file);
          StringTokenizer st=new StringTokenizer(fileString.extractControl("basis"));
          while (st.hasMoreTokens()) {
              // Passing "\n" switches the tokenizer's delimiter to newline only, for this call and
              // later ones, so whole lines are returned rather than single words.
              String line=st.nextToken("\n");
              // The element is lower-cased because lines in the group begin with the lower-case
              // symbol; unlike getAuxBasisNames, no space is required after it here.
              if (line.startsWith(element.toLowerCase())) {
                basis=line.substring(element.length()).trim();
                if (PositivBasisHandler.positivBasisList.contains(basis)) {
                  basises.add(basis);
                }
              }
          }
        }
        catch (Exception e) {
            throw new Exception("The file containing the basis set definitions\n"+file.getAbsolutePath()+" does not exist!",e);
        }
        return basises;
    }

    /**
     * Same scan as getBasisNames for the group named by basisGroup, but it requires a space after
     * the symbol and applies no filter, so every matching name is returned in file order.
     */
    public ArrayList getAuxBasisNames(File file,String element,String basisGroup) throws Exception{
        ArrayList basises=new ArrayList();
        try {
          ORFileString fileString=new ORFileString(file);
          StringTokenizer st=new StringTokenizer(fileString.extractControl(basisGroup));
          while (st.hasMoreTokens()) {
              String line=st.nextToken("\n");
              if (line.startsWith(element.toLowerCase()+" ")) {
                basises.add(line.substring(element.length()).trim());
              }
          }
        }
        catch (Exception e) {
            throw new Exception("The file containing the basis set definitions\n"+file.getAbsolutePath()+" does not exist!",e);
        }
        return basises;
    }

    /**
     * Reads a basis with plain substring matching of the header line; see the four-argument form.
     */
    public TmolexBasis getBasis(File file,String element,String basisName)throws Exception {
        return this.getBasis(file,element,basisName,false);
    }

    /**
     * Finds the header block containing the line "element basisName" and builds a TmolexBasis from
     * the block after it. With inner set, the header must hold that line exactly, which stops a
     * name "x" from matching a longer name "x-y" that the substring search alone would accept.
     * Returns null when no block matches; any exception is logged and rethrown without its cause.
     */
    public TmolexBasis getBasis(File file,String element,String basisName,boolean inner)throws Exception {
        TmolexBasis basis=new TmolexBasis(basisName);
        // The leading newline anchors the match at a line start, so a name line that opens a block
        // is not found.
        String search="\n"+element.toLowerCase()+" "+basisName;
        ArrayList ecpList=new ArrayList();
        String fileString="";
        boolean ok=false;
        try {
          fileString=new ORFileString(file).getFileString();
          // Splitting at each line break followed by "*" yields alternating header and content
          // blocks, so the content of header block i is block i+1.
          String[] cuts=fileString.split("\r?\n\\*");
          // ECP names for the element come from the text between "$ecp" and the next "$"; the
          // offset 4 skips the keyword itself.
          if (fileString.contains("$ecp")) {
            int start=fileString.indexOf("$ecp");
            ecpList=getEcpList(fileString.substring(start+4,fileString.indexOf("$",start+4)),element);
          }
          for (int i=0;i<cuts.length;i++) {
              if (cuts[i].indexOf(search)>-1) { //found a match
                boolean doIt=true;
                String search2=element.toLowerCase()+" "+basisName.trim();
                if (inner) {
                  // Lines are split with trailing spaces removed, then sorted so binarySearch can
                  // look for an exact "element name" line.
                  String[] innerCuts=cuts[i].split(" *\r?\n");
                  String lastLine=innerCuts[innerCuts.length-1].trim(); //sometimes last  line ends with tab
                  innerCuts[innerCuts.length-1]=lastLine;
                  Arrays.sort(innerCuts);
                  if (Arrays.binarySearch(innerCuts,search2)<0) {
                    doIt=false;
                  }
                }
                if (doIt) {
                  setEcpForBasis(basis,basisName,ecpList,element.toLowerCase());
                  int index=cuts[i].indexOf("#") ; //position of # in first line
                  // The comment runs from the first "#" to the end of the header block, with a
                  // newline appended.
                  if (index > -1) basis.setComment(cuts[i].substring(index)+"\n"); // the writer puts "*" after the comment
                  String content = cuts[i+1]; 
                  // When the content has reference lines, only they contribute: every other line
                  // is dropped and each "->" line is replaced by the content of the referenced
                  // basis.
                  if (content.indexOf("->") > -1) {
                    String newContent = "";
                    StringTokenizer stCont=new StringTokenizer(content);
                    while (stCont.hasMoreTokens()) {
                        // StringTokenizer treats each character of "\r?\n" as a delimiter, so
                        // carriage returns, newlines and question marks all split here.
                        String line=stCont.nextToken("\r?\n");
                        if (line.startsWith("->")) { //get refered basisset
                          // Skips "->", one space and the element symbol: for element "c", "-> c
                          // abc" gives "abc".
                          line=line.substring(2+1+element.length()).trim();
                          BasisReader reader = new BasisReader();
                          // The referenced basis is read with inner set, requiring an exact header
                          // line; a reference that resolves to null makes getContent throw, which
                          // lands in the catch below.
                          TmolexBasis refBasis= reader.getBasis(file,element,line,true); //inner is true !!
                          newContent=newContent+"\n" + refBasis.getContent();
                        }
                    }
                    content = newContent;
                  }
                  // Content is stored trimmed with exactly one leading space.
                  content = " "+content.trim();
                  basis.setContent(content);
                  ok=true;
                  break;
                }
              }
          }
          fileString=null;
        }
        catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING,e.getMessage(), e);
            throw new Exception("Could not read basis\n"+element.toLowerCase()+" "+basisName+"\nfrom file\n"+file.getAbsolutePath());
        }
        if (ok) {
          return basis;
        }
        else {
          return null;
        }
    }

    public TmolexBasis getBasis(String fileContent,String element,String basisName) {
        return this.getBasis(fileContent,element,basisName,false);
    }

    /**
     * Same lookup as getBasis(File ...) on text already in memory, without ECP assignment or
     * exception wrapping; references are resolved within the same text, and null is returned when
     * nothing matches.
     */
    public TmolexBasis getBasis(String fileContent,String element,String basisName,boolean inner) {
        TmolexBasis basis=new TmolexBasis(basisName);
        String search="\n"+element.toLowerCase()+" "+basisName;

          String[] cuts=fileContent.split("\r?\n\\*");
          for (int i=0;i<cuts.length;i++) {
              if (cuts[i].indexOf(search)>-1) { //found a match
                boolean doIt=true;
                String search2=element.toLowerCase()+" "+basisName.trim();
                if (inner) {
                  String[] innerCuts=cuts[i].split(" *\r?\n");
                  String lastLine=innerCuts[innerCuts.length-1].trim(); //sometimes last  line ends with tab
                  innerCuts[innerCuts.length-1]=lastLine;
                  Arrays.sort(innerCuts);
                  if (Arrays.binarySearch(innerCuts,search2)<0) {
                    doIt=false;
                  }
                }
                if (doIt) {
                  int index=cuts[i].indexOf("#") ; //position of # in first line
                  if (index > -1) basis.setComment(cuts[i].substring(index)+"\n");
                  String content = cuts[i+1]; 
                  if (content.indexOf("->") > -1) {
                    String newContent = "";
                    StringTokenizer stCont=new StringTokenizer(content);
                    while (stCont.hasMoreTokens()) {
                        String line=stCont.nextToken("\n");
                        if (line.startsWith("->")) { //get refered basisset
                          String refBasisName=line.substring(2+1+element.length()).trim();
                          BasisReader reader = new BasisReader();
                          TmolexBasis refBasis= reader.getBasis(fileContent,element,refBasisName,true); //inner is true !!
                          newContent=newContent+"\n" + refBasis.getContent();
                        }
                    }
                    content = newContent;
                  }
                  content = " "+content.trim();
                  basis.setContent(content);
                  return basis;
                }
              }
          }
         return null;
    }


    /**
     * Reads an ECP entry from the "ecp" group. A block matches "element ecpName", or, when
     * convertEcp shortens the name, that shorter name anywhere in the block; for "abc-SVP" a block
     * containing "abc" also matches. References are resolved as non-inner basis lookups over the
     * whole file. Any exception, including a missing group, gives null.
     */
    public TmolexECP getECP(File file,String element,String ecpName) {
        TmolexECP ecp=new TmolexECP(ecpName);
        String search=element.toLowerCase()+" "+ecpName;
        String search2=convertEcp(ecpName);
        try {
          ORFileString strFile=new ORFileString(file);
          String ecpPartOfBasis=strFile.extractControl("ecp");
          String[] cuts=ecpPartOfBasis.split("\r?\n\\*");
          for (int i=0;i<cuts.length;i++) {
              if (cuts[i].indexOf(search)>-1 || (!search2.equals(ecpName) && cuts[i].indexOf(search2)>-1)) { //found a match
                int index=cuts[i].indexOf("#") ; //position of # in first line
                if (index>-1) ecp.setComment(cuts[i].substring(index));
                String content=cuts[i+1];
                if (content.indexOf("->")>-1) {
                  String newContent = "";
                  StringTokenizer stCont=new StringTokenizer(content);
                  while (stCont.hasMoreTokens()) {
                      String line=stCont.nextToken("\n");
                      if (line.startsWith("->")) { //get refered basisset
                        line = line.substring(2+1+element.length()).trim();
                        BasisReader reader = new BasisReader();
                        TmolexBasis refBasis= reader.getBasis(file,element,line);
                        newContent=newContent+"\n" + refBasis.getContent();
                      }
                  }
                  content = newContent;
                }
                content = " "+content.trim();
                // For names ending in "-2c" the block after the content is appended after a "*"
                // line, so the returned content spans two blocks.
                if (ecpName.endsWith("-2c")) {
                  content=content+"\n*\n"+cuts[i+2].trim();
                } else if (content.indexOf("lsomax")>-1){
                    int iLso=content.indexOf("lsomax");
                    int lbLso=content.indexOf("\n",iLso);
                    String part1=content.substring(0,iLso);
                    String part2=content.substring(lbLso);
                    content=part1+part2;
                }
                ecp.setContent(content);
                return ecp;
              }
          }
        }
        catch (Exception e) {
          return null;
        }
        return null;
    }

    /**
     * Same as getECP(File ...) for ECP text held in memory, without the convertEcp alternative;
     * references are looked up in basisContent followed by ecpContent, so a referenced basis may
     * sit in either text.
     */
    public TmolexECP getECP(String basisContent, String ecpContent ,String element,String ecpName) {
        TmolexECP ecp=new TmolexECP(ecpName);
        String search=element.toLowerCase()+" "+ecpName;
        String[] cuts=ecpContent.split("\r?\n\\*");
        for (int i=0;i<cuts.length;i++) {
            if (cuts[i].indexOf(search)>-1) { //found a match
              int index=cuts[i].indexOf("#") ; //position of # in first line
              if (index>-1) ecp.setComment(cuts[i].substring(index));
              String content=cuts[i+1];
              if (content.indexOf("->")>-1) {
                String newContent = "";
                StringTokenizer stCont=new StringTokenizer(content);
                while (stCont.hasMoreTokens()) {
                    String line=stCont.nextToken("\n");
                    if (line.startsWith("->")) { //get refered basisset
                      line = line.substring(2+1+element.length()).trim();
                      BasisReader reader = new BasisReader();
                      TmolexBasis refBasis= reader.getBasis(basisContent+ecpContent,element,line);
                      newContent=newContent+"\n" + refBasis.getContent();
                    }
                }
                content = newContent;
              }
              content = " "+content.trim();
              if (ecpName.endsWith("-2c")) {
                content=content+"\n*\n"+cuts[i+2].trim();
              } else if (content.indexOf("lsomax")>-1){
                  int iLso=content.indexOf("lsomax");
                  int lbLso=content.indexOf("\n",iLso);
                  String part1=content.substring(0,iLso);
                  String part2=content.substring(lbLso);
                  content=part1+part2;
              }
              ecp.setContent(content);
              return ecp;
            }
        }
        return null;
    }

    /**
     * Strips a basis suffix from an ECP name: everything from the first "-TZV", else "-SV", else
     * "-QZV" is dropped, checked in that order, so "abc-SVP" gives "abc". Names ending in "-2c"
     * and names with none of these parts come back unchanged.
     */
    public static String convertEcp(String ecpName) {
        String retEcp=ecpName;
        if (!ecpName.endsWith("-2c")) {
          if (ecpName.indexOf("-TZV")!=-1) {
            retEcp=ecpName.substring(0,ecpName.indexOf("-TZV"));
          } else if (ecpName.indexOf("-SV")!=-1) {
            retEcp=ecpName.substring(0,ecpName.indexOf("-SV"));
          } else if (ecpName.indexOf("-QZV")!=-1) {
            retEcp=ecpName.substring(0,ecpName.indexOf("-QZV"));
          }
        }
        return retEcp;
    }

    /**
     * A file whose "ecp" group cannot be read is handled like empty text, which gives an empty
     * list.
     */
    public ArrayList<String> getEcpListFromFile(File file,String element) {
        String fileString="";
        try {
          fileString=new ORFileString(file).extractControl("ecp");
        } catch (Exception e) {}
        return getEcpList(fileString,element);
    }

    /**
     * Collects the ECP names for an element, sorted by String.compareTo. In each block, lines
     * starting with "*" or a space and empty lines are skipped, and the first other line not
     * starting with "element " ends the scan of that block; for element "fe", "fe abc" adds "abc".
     */
    public ArrayList<String> getEcpList(String fileString,String element) {
      ArrayList<String> ecpList=new ArrayList<String>();
      String[] cuts=fileString.split("\r?\n\\*");
      for (int i=0;i<cuts.length;i++) {
          String[] innerCuts=cuts[i].split("\r?\n");
          for (int j=0;j<innerCuts.length;j++) {
            if (innerCuts[j].startsWith("*") || innerCuts[j].startsWith(" ") || innerCuts[j].length()==0) {
                //ignore
            } else {
                if (!innerCuts[j].startsWith(element.toLowerCase()+" ")) {
                  break; //break as soon as no more match
                }
                ecpList.add(innerCuts[j].substring(element.length()+1).trim());
            }
          }
      }
      Collections.sort(ecpList, new Comparator() {
              @Override
              public int compare(Object o1,Object o2) {
                  return ((String)o1).compareTo((String)o2);
              }
      } );
      return ecpList;
    }

    /**
     * Picks the ECP from the first rule that fits: def2- names get "def2-ecp", def- names
     * "def-ecp", dhf- names "dhf-ecp" or, ending in "-2c", "dhf-ecp-2c", and names ending in "-pp"
     * in any case "defpp-ecp", each only when ecpList holds "def2-ecp", "def-ecp", "dhf-ecp" or
     * "defpp-ecp" respectively. Otherwise the word starting at "ecp" is used when its convertEcp
     * form is listed; if nothing fits, setECP is not called.
     */
    private void setEcpForBasis(TmolexBasis basis,String basisNames, ArrayList ecpList,String element) {
              if (((basisNames.indexOf(element+" def2-")!=-1 || basisNames.startsWith("def2-")) && ecpList.contains("def2-ecp"))) {
                  basis.setECP("def2-ecp");
              } else if ((basisNames.indexOf(element+" def-")!=-1 || basisNames.startsWith("def-") ) && ecpList.contains("def-ecp")) {
                  basis.setECP("def-ecp");
              } else if ((basisNames.indexOf(element+" dhf-")!=-1 || basisNames.startsWith("dhf-")) && ecpList.contains("dhf-ecp")) {
                    if (basisNames.endsWith("-2c")) {
                      basis.setECP("dhf-ecp-2c");
                    } else {
                      basis.setECP("dhf-ecp");
                    }
              } else if (basisNames.toLowerCase().endsWith("-pp") && ecpList.contains("defpp-ecp")) {
                  basis.setECP("defpp-ecp");
              } else if (basisNames.indexOf("ecp") != -1){
                int ecpIndex = basisNames.indexOf("ecp");
                if (ecpIndex>-1) {
                  // Example: the name "xyz ecp-abc more" gives the token "ecp-abc", stored as is
                  // when convertEcp("ecp-abc"), here the same string, is in the list.
                  StringTokenizer tokenizer = new StringTokenizer(basisNames.substring(ecpIndex));
                  String ecpSearch=tokenizer.nextToken();
                  if (ecpList.contains(convertEcp(ecpSearch))) {
                    basis.setECP(ecpSearch);
                  }
                }
              }
    }

    /**
     * Lists the names from lines of the "ehtao" group that contain "ehtdata", taking the text
     * before the character preceding that word. With no such line the list holds a single empty
     * string, so it is never empty; any failure is rethrown as a missing-file message.
     */
    public ArrayList getEHTAOnames(File file) throws Exception{
        ArrayList nameList=new ArrayList();
        try {
          ORFileString fileString=new ORFileString(file);
          StringTokenizer st=new StringTokenizer(fileString.extractControl("ehtao"));
          while (st.hasMoreTokens()) {
              String line=st.nextToken("\n");
              int index=line.indexOf("ehtdata");
              if (index > -1) {
                nameList.add(line.substring(0,index-1).trim());
              }
          }
          if (nameList.size()==0) nameList.add("");
        }
        catch (Exception e) {
            throw new Exception("The file containing the EHT AO definitions\n"+file.getAbsolutePath()+" does not exist!");
        }
        return nameList;
    }
}
