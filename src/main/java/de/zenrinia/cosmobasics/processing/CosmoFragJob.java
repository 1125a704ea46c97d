/*
 * Writes a COSMOfrag input file into the working directory, runs the cf executable on it with that
 * directory as the working directory, and reads the output file (and, for perception, the tab
 * file) through CosmoFragReader. Each call method clears the error and log state and the shared
 * input buffer, then writes an ACTION line, keywords and compound lines. It starts the process,
 * and then reads the output, only while no error message is set. Errors from writing, from the
 * process, from standard error text or from the reader become the error message, and each call
 * method returns true when one is set.
 */
package de.zenrinia.cosmobasics.processing;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbErrorMessage;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.CosmoFragReader;
import de.zenrinia.cosmobasics.util.runExternal.ErrorStreamReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

/**
 * Use the CosmoFragJob to produce unicodes with COSMOFrag
 */
public class CosmoFragJob extends CbErrorMessage
{
	// Actions
    private static final String linebreak                   = System.getProperty("line.separator");
    /**
     * Written into the first input line as "ACTION=1" by writeFirstLine.
     */
    private static final String ACTION_1                    = "1";
    
	// Keywords
    private static final String KEY_UNICODE                 = "UNIQUENAME12 UNIQUENAME ";
    /**
     * callForSmiles uses the USMI keyword set and callForUnicode uses the plain unicode set; both
     * end in a space before the line break is appended.
     */
    private static final String KEY_USMI                    = "USMI UNIQUENAME12 UNIQUENAME ";
    private static final String KEY_PERCEPTION              = "LARGERING=999 WRTDESCRIPT ALLOW_RARE";
    private static final String KEY_OPTIMAZE_F_FIT         = "ACCEPT_CHARGES ALLOW_ZW";
    
    
    private static final String INP_FILE = "cf.inp";
    private static final String OUT_FILE = "cf.out";
    private static final String TAB_FILE = "cf.tab";
    
    
    private BufferedWriter 					bufWriter;
    private File            					inpFile;
    private File            					outFile;
    private File            					tabFile;
        
    private Process                 			process;
    private StringBuffer            			sbOutput;
    private StringBuffer            			sbError;
    
    /**
     * Shared by all call methods and cleared at the start of each, so one instance holds the text
     * of only one job at a time.
     */
    private StringBuilder                   	input        = new StringBuilder();
    private CosmoFragReader                 	cfr;
    
    private static final String 				BIN_FILE     = "cf";
    
    private String 								binDir;
    private String  							licenseDir;
    private String                          	tempWorkingDir; 
    /**
     * Starts true; callForPerception sets it to false and no shown code sets it back, so after one
     * perception call later runs on this instance keep their tab file too.
     */
    private boolean                             deleteTabFile = true;
    
    /**
     * Stay empty until a readOutput succeeds, and keep the last successful values when a later
     * read fails.
     */
    private String 								usmiUnicode     = "";
    private String 								unicode12       = "";
    
    /**
     * Use the CosmoFragJob to produce unicodes with COSMOFrag
     */
    public CosmoFragJob(){}
    
    /**
     * Construct a CosmoFragJob
     * @param binDir   location of cosmofrag binaries
     * @param licenseDir   location of cosmofrag license directory
     * @param tempWorkingDir working directory for cosmofrag input and output
     */
    public CosmoFragJob(String binDir, String licenseDir, String tempWorkingDir)
    {
        // The three files get fixed names inside tempWorkingDir, e.g. "/tmp/w" gives
        // "/tmp/w/cf.inp". The directory itself is not created here.
        this.binDir         = binDir;
        this.licenseDir     = licenseDir;
        this.tempWorkingDir = tempWorkingDir;
        inpFile = new File(tempWorkingDir + File.separator+INP_FILE);
        outFile = new File(tempWorkingDir + File.separator+OUT_FILE); 
        tabFile = new File(tempWorkingDir + File.separator+TAB_FILE);
    }
    
    /**
     * Change the standard named file name
     * @param name file name without extension
     */
    public void setInputFile(String name)
    {  
        // All three files share one base name; the extensions come from the resource bundle, and
        // tempWorkingDir must already be set by the constructor.
        inpFile = new File(tempWorkingDir + File.separator + name + CbConfiguration.getResBString("EXT_INP"));
        outFile = new File(tempWorkingDir + File.separator + name + CbConfiguration.getResBString("EXT_OUT"));
        tabFile = new File(tempWorkingDir + File.separator + name + CbConfiguration.getResBString("EXT_TAB"));
    }
    
    /**
     * Calls cosmofrag for a smiles code
     * @param smiles smiles code
     * @return true if an error occurred
     */
    public boolean callForSmiles(String smiles)
	{
    	resetLogMessage();
    	setErrorMessage("");
    	// Emptying the buffer keeps text from a previous call out of this job's input file.
    	input.delete(0, input.length());
    	
    	writeFirstLine(ACTION_1);
    	
    	// Layout is keyword line, empty line, then "smi:" plus the code with no trailing line
    	// break.
    	input.append(KEY_USMI + linebreak);
    	input.append(linebreak);
    	input.append("smi:" + smiles);
    	writeInput();
    	
    	// The process starts only if writing the input succeeded, and output is read only if the
    	// run produced no exception and no standard error text.
    	if (!hasErrorMessage()) startJob();
    	if (!hasErrorMessage()) readOutput();
    	
    	return hasErrorMessage();
	}
    
    public boolean callForUnicode(String cosmoPath, String fileName)
    {
    	resetLogMessage();
    	setErrorMessage("");
    	input.delete(0, input.length());
    	
    	writeFirstLine(ACTION_1);
    	
    	input.append(KEY_UNICODE + linebreak);
    	// The structure directory is made absolute and quoted; the next line names the file inside
    	// it.
    	input.append("STRDIR=\"" + (new File(cosmoPath)).getAbsolutePath() + "\"" + linebreak);
    	input.append(fileName + linebreak);
    	
    	writeInput();
    	
    	if (!hasErrorMessage()) startJob();
    	if (!hasErrorMessage()) readOutput();
    	
    	return hasErrorMessage();
    }
    
    /**
     * Calls COSMOFrag for the perception of compounds
     * @param compounds compound parts separated by line breaks
     * @return true if an error occurred
     */
    public boolean callForPerception(String...compounds)
    {
    	resetLogMessage();
    	setErrorMessage("");
    	input.delete(0, input.length());
    	
    	writeFirstLine(ACTION_1);
    	
    	// The tab file must survive startJob so that readTabFile can read it afterwards.
    	deleteTabFile = false;

    	// Both keyword sets go on one line, joined by a single space.
    	input.append(KEY_PERCEPTION + " " + KEY_OPTIMAZE_F_FIT + linebreak);
    	input.append(linebreak);
    	
    	// Each compound string gets its own line break; with no arguments the input holds only the
    	// header lines.
    	for(String comp : compounds)
    	{
    		input.append(comp);
    		input.append(linebreak);
    	}
    	
    	writeInput();
    	
    	if (!hasErrorMessage()) startJob();
    	if (!hasErrorMessage())
    	{
    		readOutput();
    		readTabFile();
    	}
    	
    	return hasErrorMessage();
    }
    
    /**
     * Write the first line of the cosmofrag input file
     * @param action the cosmofrag action
     */
    private void writeFirstLine(String action)
    {
    	// On systems whose separator is not "/" the license directory is written in quotes; with
    	// "/" it is written bare.
    	if (!System.getProperty("file.separator").equals("/")) 
        {
    		input.append("ACTION=" + action + " LICENSEDIR=\"" + licenseDir + "\"" + linebreak);
        }
        else 
        {	
        	input.append("ACTION=" + action + " LICENSEDIR=" + licenseDir + linebreak);
        }
    }
    
    /**
     * Write the cosmofrag input file
     */
    private void writeInput()
    {
    	try
		{
    		// FileWriter creates or truncates the input file; a failure sets the error message, so
    		// the caller skips startJob.
    		bufWriter = new BufferedWriter(new FileWriter(inpFile));
    		bufWriter.write(input.toString());
    		bufWriter.close();
		}
		catch (Exception e) 
		{
			CbLog.getErrorLogger().log(Level.WARNING, CosmoFragJob.class.getName()+": "+e.getMessage());
			setErrorMessage(CbConfiguration.resBCbasics.getString("MESS_ERROR_ON_CREATING_INPUT_FOR_CF"));
			setLogMessage(CbConfiguration.resBCbasics.getString("MESS_ERROR_ON_CREATING_INPUT_FOR_CF")+"\n"+e.getMessage(),e.getStackTrace());
		}
    }

    /**
     * Start cosmofrag
     */
    public void startJob()
    {
        // On systems whose separator is not "/", ".exe " (with its trailing space) is appended,
        // e.g. binDir "bin" gives "bin\cf.exe "; otherwise the path is made absolute.
        String execString = binDir + File.separator + BIN_FILE;
        if (!System.getProperty("file.separator").equals("/")) 
        {
            execString += ".exe ";        
        }
        else execString = new File(execString).getAbsolutePath();
        List<String> myParams = new ArrayList<>();
        myParams.add(execString);
        myParams.add(inpFile.getPath());
	
        ProcessBuilder pb;
        pb = new ProcessBuilder(myParams);
        // The process runs inside tempWorkingDir, while the input file is passed as its own path
        // argument.
        pb.directory(new File(tempWorkingDir));
        try 
        {
            this.process = pb.start();
            setProcessReader(this.process);
			// waitFor comes after setProcessReader, which has already read standard output until
			// it closed.
			process.waitFor();
        }
        catch (Exception e) 
        {
			CbLog.getErrorLogger().log(Level.WARNING,CosmoFragJob.class.getName()+": "+e.getMessage());
			setErrorMessage(CbConfiguration.resBCbasics.getString("MESS_ERROR_ON_PROCESSING_CF"));
			setLogMessage(CbConfiguration.resBCbasics.getString("MESS_ERROR_ON_PROCESSING_CF") +
                          "\n"+ e.getMessage(), e.getStackTrace());	
        }
        // Runs after every attempt, failed or not, so unless perception disabled it no tab file
        // stays behind.
        if(deleteTabFile && tabFile.exists())
        	tabFile.delete();
	}
     
    /**
     * Get the output of cosmofrag
     * @param subProcess
     * @throws Exception
     */
    private void setProcessReader(Process subProcess) throws Exception 
    {
        String s;
        sbOutput = new StringBuffer();
        BufferedReader bin = new BufferedReader(new InputStreamReader(subProcess.getInputStream()));
        BufferedReader bine = new BufferedReader(new InputStreamReader(subProcess.getErrorStream()));
        
        try
        {
            // Standard error is drained alongside standard output and joined once output ends, so
            // its line list is complete before it is copied.
            ErrorStreamReader errorReader = new ErrorStreamReader(bine);
            while ((s = bin.readLine()) != null) 
            {              
                sbOutput.append(s + "\n");
            }
            errorReader.join();
            sbError = new StringBuffer();
            for (String s1 : errorReader.getLines()) 
            {
                sbError.append(s1 +"\n");
            }
        }
        catch (IOException ioe) 
        {
            CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(),ioe);
            throw ioe;
        }
        finally
        {
            bin.close();
            bine.close();
        }
        // Any text at all on standard error counts as an error, even if the process also wrote a
        // usable output file.
        if (sbError.toString().length() > 0) 
        {
            setErrorMessage(sbError.toString());
            setLogMessage(CbConfiguration.resBCbasics.getString("MESS_ERROR_ON_PROCESSING_CF")+"\n"+
                          sbError.toString());
        }
    }
    
//------- Reading the output and tab file		------
    private void readOutput()
    {
        // The reader is kept in cfr even when it reports an error, so the licensee, version and OS
        // getters reflect the last read attempt.
        cfr = new CosmoFragReader(outFile);
        if(cfr.hasErrorMessage())
        {
            setErrorMessage(cfr.getErrorMessage());
            setLogMessage(cfr.getLogMessage());
        }
        else
        {
        	usmiUnicode = cfr.getUsmi();
        	unicode12   = cfr.getUnicode();
        } 
    }
    
    /**
     * Reads the tab file produced by cosmofrag
     */
    public void readTabFile()
    {
        // The output file is read first to check for errors; the tab file is parsed only when that
        // read succeeds, and its rows are later returned by getTabfileResults.
        cfr = new CosmoFragReader(outFile);
        if(cfr.hasErrorMessage())
        {
            setErrorMessage(cfr.getErrorMessage());
            setLogMessage(cfr.getLogMessage());
        }
        else
        {
        	cfr.readTabFile(tabFile);
        } 
    }
    
    /**
     * get the unicode / usmi combination
     * @return the unicode / usmi combination
     */
    public String getUsmiUnicode()
    {
    	return usmiUnicode;
    }
    
    /**
     * get the licensee for cosmofrag
     * @return the licensee
     */
    public String getCfLicensee()
    {
        // Before any output has been read, cfr is null and these getters return an empty string.
        if(cfr != null)
            return cfr.getLicensee();
        else
            return "";
    }
    
    /**
     * get the cosmofrag version
     * @return the cosmofrag version
     */
    public String getCfVersion()
    {
        if(cfr != null)
            return cfr.getCfVersion();
        else
            return "";
    }
    
    /**
     * get the operation systems
     * @return the operation system
     */
    public String getOsType()
    {
        if(cfr != null)
            return cfr.getOsType();
        else
            return "";
    }

    /**
     * 
     * @return 12 char string of the unification cipher
     */
	public String getUnicode12()
	{
		return unicode12;
	}

	/**
	 * 
	 * @param unicode12 12 char string of the unification cipher
	 */
	public void setUnicode12(String unicode12)
	{
		// The value set here lasts until the next successful readOutput replaces it.
		this.unicode12 = unicode12;
	}
	
	/**
	 * Returns null until a read has happened.
	 */
	public ArrayList<HashMap<String, String>> getTabfileResults()
	{
		if(cfr != null)
			return cfr.getResults();
		else
			return null;
	}
}
