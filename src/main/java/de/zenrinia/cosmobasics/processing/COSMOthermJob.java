package de.zenrinia.cosmobasics.processing;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbErrorMessage;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.runExternal.ErrorStreamReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class COSMOthermJob extends CbErrorMessage 
{
	private BufferedWriter bufWriter;
	private final String   binDir;
	private final String   licenseDir;
	private final String   tempWorkingDir;
	private String         qcPath;
	private String         ctdatapath;
        
        private Process        process;
        private StringBuffer   sbOutput;
        private StringBuffer   sbError;
        
        private File inpFile;
        private File outFile;
        private File tabFile;
        
        private static String INP_FILE = "ct.inp";
        private static String OUT_FILE = "ct.out";
        private static String TAB_FILE = "ct.tab";
        
        private static final String lineBreak = System.getProperty("line.separator");
        
        private static final String BIN_FILE        = CbConfiguration.resBCbasics.getString("BIN_COSMOTHERM");
        private static final String WCOS            = "wcos";
        private StringBuilder inputString;
        
        
        public static final int PARAM_NOT_SET   = -1;
        public static final int SVP             =  0;
        public static final int TZVP            =  1;
        public static final int TZVPD_FINE      =  2;
        public static final int DMOL3           =  3;
	
	/**
	 * standard constructor. qc defaults to SVP
	 */
	public COSMOthermJob()
	{
            // The file separator picks the platform: "/" selects the Linux binary folder, and
            // anything else selects the Windows one.
            if (System.getProperty("file.separator").equals("/")) 
            {
		this.binDir         = CbConfiguration.getProgDirectory() + File.separator +
                        CbConfiguration.resBCbasics.getString("COSMOTHERM_DIR") + File.separator +
                        CbConfiguration.resBCbasics.getString("COSMOTHERM_BIN_DIR_LINUX");
            }
            else 
            {
		this.binDir         = CbConfiguration.getProgDirectory() + File.separator +
                        CbConfiguration.resBCbasics.getString("COSMOTHERM_DIR") + File.separator +
                        CbConfiguration.resBCbasics.getString("COSMOTHERM_BIN_DIR_WIN");
            };
            this.licenseDir     = CbConfiguration.getProgDirectory() + File.separator+
                                  CbConfiguration.resBCbasics.getString("LICENSE_DIR");
            this.tempWorkingDir = CbConfiguration.getTempDirCtx()+File.separator+"cosmotherm";
            setQC_Ctdata(PARAM_NOT_SET);
            setFiles();
	}
	
	/**
	 * Constructs new COSMOthermJob with selected qc.
	 *
	 * @param parametrization the parametrization, one of:
	 *  <li> {@link COSMOthermJob#PARAM_NOT_SET}
	 *  <li> {@link COSMOthermJob#SVP}
	 *  <li> {@link COSMOthermJob#TZVP}
	 *  <li> {@link COSMOthermJob#TZVPD_FINE}
	 *  <li> {@link COSMOthermJob#DMOL3}
	 */
	public COSMOthermJob(int parametrization)
	{
            // this() has already applied the SVP default and created the folder. The following
            // call replaces qcPath with the requested parametrization.
            this();
            setQC_Ctdata(parametrization);
            // This repeats the work of this(). It only creates a missing folder and rebuilds the
            // three File objects.
            setFiles();
	}
	
	/**
	 * Constructs new COSMOthermJob overriding defaults.
	 * @param binDir          folder with COSMOtherm executables
	 * @param licenseDir      license directory 
	 * @param tempWorkingDir  temporary working directory
	 */
	public COSMOthermJob(String binDir, String licenseDir, String tempWorkingDir)
	{
            this.binDir         = binDir;
            this.licenseDir     = licenseDir;
            // "cosmotherm" is appended as in the default constructor, so the argument names the
            // parent folder.
            this.tempWorkingDir = tempWorkingDir+File.separator+"cosmotherm";
            setQC_Ctdata(PARAM_NOT_SET);
            setFiles();
	}
	
	/**
	 * Constructs new COSMOthermJob overriding defaults 
	 * @param binDir          folder with COSMOtherm executables
	 * @param licenseDir      license directory 
	 * @param tempWorkingDir  temporary working directory
	 * @param qcPath          path for selected qc
	 * @param ctdatapath      path to ctdata directory
	 */
	public COSMOthermJob(String binDir, String licenseDir, String tempWorkingDir, String qcPath , String ctdatapath) 
	{
            this.binDir         = binDir;
            this.licenseDir     = licenseDir;
            this.tempWorkingDir = tempWorkingDir+File.separator+"cosmotherm";
            this.qcPath         = qcPath;
            this.ctdatapath     = ctdatapath;
            // There is no setQC_Ctdata call here, so qcPath and ctdatapath are used exactly as
            // given. Calling it would replace both with installation defaults.
            setFiles();
	}
	
	/**
	 * calls the cosmotherm executable
	 * @param compoundLines not null. Array of COSMO files and compound names
	 * @param keywords      COSMOtherm keywords
	 * @return              true, if  execution of the COSMOtherm commandline tool was successful. 
	 */
	public boolean callForCOSMOFile(String[] compoundLines, String keywords)
	{
            // If the binary folder is missing, nothing is written or run, and the result is false
            // without an error message.
            if (new File(binDir).exists())
            {
		// Messages from an earlier call are cleared so the result reflects only this run.
		resetLogMessage();
		setErrorMessage("");
		// WCOS is always appended after the caller's keywords.
		writeGlobalArea(keywords+" "+WCOS);
		writeCompoundArea(compoundLines);
		writeInputFile();
		startJob();

		// Text on standard error (see setProcessReader) or an exception in startJob sets the error
		// message and makes the result false.
		return !hasErrorMessage();
            }
            return false;
	}
	
	/**
	 * starts the COSMOtherm Job.
	 */
	public void startJob() 
	{
            String execString = binDir+File.separator+BIN_FILE;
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
            pb.directory(new File(tempWorkingDir));
            try 
            {
                this.process = pb.start();
                setProcessReader(this.process);
                process.waitFor();
            }
            catch (Exception e) 
            { 
                CbLog.getErrorLogger().log(Level.WARNING,CbConfiguration.resBCbasics.getString("MESS_ERROR_ON_PROCESSING_CF") +
                                 "\n"+ e.getMessage(),e);
                setErrorMessage(CbConfiguration.resBCbasics.getString("MESS_ERROR_ON_PROCESSING_CF") + "\n" + e.getMessage());
            }
	}
        
        /**
         * 
         * @return the path to the cosmotherm output directory
         */
        public File getOutputDirectory()
        {
            return new File(tempWorkingDir);
        }
        
        /**
         * Sets the files after directorys are set up
         */
	private void setFiles()
        {
            // mkdirs also creates missing parent folders. An existing folder is left as it is.
            if (!new File(tempWorkingDir).exists()) new File(tempWorkingDir).mkdirs();
            inpFile = new File(tempWorkingDir + File.separator+INP_FILE);
            outFile = new File(tempWorkingDir + File.separator+OUT_FILE); 
            tabFile = new File(tempWorkingDir + File.separator+TAB_FILE);  
        }        
	
	/**
	 * Sets the qc and the ctdata directory. Unknown values fall back to SVP.
	 * @param parametrization a qc constant. SVP is default.
	 */
	private void setQC_Ctdata(int parametrization)
	{
            // ctdatapath is always reset to the installation default here, even when a
            // parametrization is given, so a custom ctdata path survives only through the
            // five-argument constructor.
            this.ctdatapath =   CbConfiguration.getProgDirectory() + File.separator+CbConfiguration.resBCbasics.getString("COSMOTHERM_DIR")+File.separator+
                                CbConfiguration.resBCbasics.getString("COSMOTHERM_CTDATA_DIR");
            if (parametrization == TZVP) qcPath = CbConfiguration.resBCbasics.getString("COSMOTHERM_DEF_TZVP");
            else if (parametrization == PARAM_NOT_SET || parametrization == SVP ) qcPath = CbConfiguration.resBCbasics.getString("COSMOTHERM_DEF_SVP");
            else if (parametrization == TZVPD_FINE) qcPath = CbConfiguration.resBCbasics.getString("COSMOTHERM_DEF_TZVPD_FINE");
            else if (parametrization == DMOL3) qcPath = CbConfiguration.resBCbasics.getString("COSMOTHERM_DEF_DMOL3");
            else qcPath = CbConfiguration.resBCbasics.getString("COSMOTHERM_DEF_SVP");
	}
        
        private void setProcessReader(Process subProcess) throws Exception 
        {
            String s;
            sbOutput = new StringBuffer();
            BufferedReader bin = new BufferedReader(new InputStreamReader(subProcess.getInputStream()));
            BufferedReader bine = new BufferedReader(new InputStreamReader(subProcess.getErrorStream()));
            
            try
            {
                // Standard error is read on its own thread while standard output is read. Captured
                // lines end in "\n", not the platform separator.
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
            // Any non-empty standard error output counts as failure, including lines the tool may
            // print only as warnings.
            if (sbError.toString().length() > 0) 
            {
                setErrorMessage(sbError.toString());
                setLogMessage(CbConfiguration.resBCbasics.getString("MESS_ERROR_ON_PROCESSING_CF")+"\n"+
                        sbError.toString());
            }
        }
	
	/**
	 * prepares the global area of the COSMOthermX input-file
         * @param keywords Keywords for COSMOtherm
	 */
	private void writeGlobalArea(String keywords)
	{
            // This starts a fresh builder, so it must run before writeCompoundArea, which only
            // appends.
            inputString = new StringBuilder();
            // The first line looks like ldir = "<licenseDir>" ctd = <qcPath> cdir =
            // "<ctdatapath>". The two directories are quoted, and the qc value is written bare.
            inputString.append("ldir = \"").append(this.licenseDir).append("\"");
            inputString.append(" ctd = ").append(this.qcPath);
            inputString.append(" cdir = \"").append(this.ctdatapath).append("\"").append(lineBreak);
            inputString.append(keywords).append(lineBreak);
            inputString.append("!! generated by COSMOthermX !!").append(lineBreak);	
	}
	
	/**
	 * fills the compound area
         * @param compoundLines 
	 */
	private void writeCompoundArea(String[] compoundLines)
	{
            // Each entry becomes one input line, in array order.
            for (String line : compoundLines)
            {
                inputString.append(line).append(lineBreak);
            }
	}
        
        /**
         * 
         * @param tempmixLines 
         */
        private void writeTempMixArea(String[] tempmixLines)
        {
            for (String line : tempmixLines)
            {
                inputString.append(line).append(lineBreak);
            }
        }
	
	
	/**
         * Creates the input-file
	 */
	private void writeInputFile()
	{
            // Earlier ct.inp, ct.out and ct.tab are removed so files left by a previous run cannot
            // be taken as this run's results.
            if (inpFile.exists()) inpFile.delete();
            if (outFile.exists()) outFile.delete();
            if (tabFile.exists()) tabFile.delete();
            PrintWriter pw = null;
            try
            {
                pw = new PrintWriter(new BufferedWriter(new FileWriter(inpFile)));
                pw.print(inputString.toString());
                pw.close();
            } 
            catch (IOException e) 
            {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(),e);
            }
            finally
            {
                // pw was already closed in the try block, and closing a PrintWriter again has no
                // effect.
                if (pw != null) pw.close();
            }
	}
}
