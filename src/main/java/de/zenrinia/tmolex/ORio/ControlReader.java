/*
 * Loads a control or coord file into a ControlKeywords: read picks the field list by file name,
 * then each field either takes its group text through readControlField or has its group removed
 * through dropGroup, following the open and import flags in TmoleXMainFileMenu. Groups no field
 * consumed become the keywords' remainder. A field whose text starts with "file=" is filled from
 * the named file instead, with MO files cut down to their "eigen" lines. Missing essential groups
 * and unreadable files are reported in a modal dialog.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.tmolex.TmoleXMainFileMenu;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.control.ControlField;
import de.zenrinia.tmolex.control.ControlKeywords;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 *  Helper class which reads Control File and Coord File.
 */
public class ControlReader {
	public final int FAILED = 0;
	public final int SUCCESS = 1;

	private static File inputFile;
	
	/**
	 * Files whose name starts with "control" use the control field list; any other file is read as
	 * coord with the smaller list, after which updateBig runs and the "redundant" field is
	 * activated. On IOException a dialog is shown and the keywords read so far are returned.
	 */
	public static ControlKeywords read(File inputFile) throws FieldNotFoundException {
        ControlReader.inputFile = inputFile;
        ControlKeywords keywords = new ControlKeywords();
        boolean small = false;
        String strEnd = inputFile.getPath().substring(inputFile.getPath().lastIndexOf(File.separator)+1);
        ArrayList fields;
        if (strEnd.startsWith("control")) {
            fields = keywords.getControlFields();
        }
        else {
            fields = keywords.getCoordFields();
            small = true;
        }
        try {
            ORFileString inputString = new ORFileString(inputFile);
            for (int i=0; i<fields.size(); i++) {
                ControlField controlField =(ControlField)fields.get(i);
                // When a control file is opened or imported, these fields are not read and keep
                // what the new keywords object holds; their groups are dropped, not kept in the remainder.
                if (TmoleXMainFileMenu.openControlFileUsed && controlField.getIdentifier().equals("subtitle")) {
                  dropGroup(controlField, inputString);
                } else if (TmoleXMainFileMenu.importControlFileUsed && controlField.getIdentifier().equals("last step")) {
                  dropGroup(controlField, inputString);
                } else if (TmoleXMainFileMenu.importControlFileUsed && controlField.getIdentifier().equals("actual step")) {
                  dropGroup(controlField, inputString);
                } else if (TmoleXMainFileMenu.importControlFileUsed && controlField.getIdentifier().equals("scfmo")) {
                  dropGroup(controlField, inputString);
                } else if (TmoleXMainFileMenu.importControlFileUsed && controlField.getIdentifier().equals("uhfmo_alpha")) {
                  dropGroup(controlField, inputString);
                } else {
                  readControlField(controlField, inputString);
                }
            }

            // Must run after every field has been handled, because extracted groups, including
            // dropped ones, are no longer part of the remainder.
            keywords.setRemainder(inputString.getRemainder());
            if (small) {
                keywords.updateBig();
                ControlField field = keywords.getControlField("redundant");
                field.setActive(true);
            }
            inputString = null;
        } catch (IOException ioe) {
            String text = ("Error in reading file\n"+inputFile.getAbsolutePath());
            text+=("\n"+ioe.getMessage());
            CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
            javax.swing.JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), text, "Warning!", JOptionPane.ERROR_MESSAGE);
        }
        return keywords;
	}
	
	/** Marks the group of a field that is not read as handed out, so it is not written back. */
	private static void dropGroup(ControlField controlField, ORFileString inputString) {
	    try {
	        inputString.extractControl(controlField.getIdentifier());
	    } catch (FieldNotFoundException fne) {
	        // the file has no such group
	    }
	}

	/**
	 * Reads a control field from the given file.
	 */
	public static void readControlField(ControlField controlField, File file) {
	    // An I/O error opening the file is only logged, and the field keeps whatever it held.
	    try {
			ORFileString inputString = new ORFileString(file);
			readControlField(controlField, inputString);
			inputString = null;
	  } catch (IOException ioe) {
	      CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
	  }
	}

	
	/**
	 * A missing group sets the field to its default content and inactive, with a dialog only for
	 * essential fields. A found group activates the field; content starting with "file=" is then
	 * replaced from the referenced file, and suboptions are extracted last.
	 */
	private static void readControlField(ControlField controlField, ORFileString inputString) {
	    controlField.setContent("");
	    String content = new String();
        try {
	      content = inputString.extractControl(controlField.getIdentifier());
	      controlField.setContent(content);
          controlField.setActive(true);
	    } catch (FieldNotFoundException fne) {
	        if (controlField.isEssential()) {
	            String text = ("The file \n"+inputString.getFile().getName()+
	                           "\ndoes not contain a field named\n "+controlField.getIdentifier()+
	                           "\nin project job\n"+inputString.getFile().getParent());
	            ControlReader.showErrorBox(text, inputString.getFile().getParentFile().getName());
	        }
	        controlField.setContent(controlField.getDefaultContent());
	        controlField.setActive(false);
	        return ;
	    }
	    controlField.trim();
	    if (controlField.getContent().startsWith("file=")) {
	        String fileName = new String(controlField.getContent().substring(5));
	        // A name not starting with the first two characters of the input path counts as
	        // relative and gets the input file's directory prepended: for input
	        // "/home/job/control" and "file=mos", "mos" does not start with "/h", giving
	        // "/home/job/mos".
	        String firstChar = new String(inputString.getFile().toString().substring(0,2));
	        if (!fileName.startsWith(firstChar)) {
	          String fullPath = new String(inputString.getFile().getAbsolutePath());
	          int len = inputString.getFile().getName().length();
	          fullPath = fullPath.substring(0, fullPath.length() - len);
	          fileName = fullPath.concat(fileName);
	        }
	        // Cleared first so a failed read leaves the field empty instead of holding the "file="
	        // line.
	        controlField.setContent("");
	        try {
	            File file = new File(fileName);
	            if (!file.exists()) {
	            }
	            String ident = controlField.getIdentifier();
	            // MO files keep only lines containing "eigen", cosmo_out stays empty, and any
	            // other field takes its own group from the referenced file.
	            if (ident.equals("scfmo") || ident.equals("uhfmo_alpha") || ident.equals("uhfmo_beta")) {
	                ControlReader.processMOs(file, controlField);
	            } else if (ident.equals("cosmo_out")) {
	                controlField.setContent("");
	            } else {
                    ORFileString newInputString = new ORFileString(file);
                    controlField.setContent(newInputString.extractControl(controlField.getIdentifier()));
                    controlField.trim();
                    newInputString = null;  	                
	            }
	            // Only the last path part, split at the system file separator, is stored as the
	            // field's file name.
	            int index = fileName.lastIndexOf(System.getProperty("file.separator"));
	            controlField.setFileName(fileName.substring(index+1,fileName.length()));
	        } catch (IOException e) {
	            if (controlField.isEssential()) {
	                String text = ("The file \n"+fileName+"\ndoes not exist.\nCheck "+inputString.getFile().getAbsolutePath()+".");
	                ControlReader.showErrorBox(text, inputString.getFile().getParentFile().getName());
	            }
	        } catch (FieldNotFoundException e) {
	      }
	    }
	    controlField.extractSuboptions();
    }
	
	/**
	 * Appends each line containing "eigen" followed by ControlData.lineBreak; any exception is
	 * swallowed and the field keeps its previous content.
	 */
	private static void processMOs(File file, ControlField field) {
	    try {
	         BufferedReader reader = new BufferedReader(new FileReader(file));
	         StringBuffer content = new StringBuffer("");
	         String line = reader.readLine();
	         while(line != null){
	             if (line.indexOf("eigen") > -1) content.append(line+ControlData.lineBreak);
	             line = reader.readLine();
	         }
	         reader.close();
	         field.setContent(content.toString());
	     } catch(Exception e) {}	    
	}

	/**
	 * The dialog title names the job, which callers pass as the parent directory name.
	 */
	private static void showErrorBox(String text, String title) {
        javax.swing.JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), 
                                                  text, "Warning! For "+title, 
                                                  JOptionPane.ERROR_MESSAGE);
	}

}
