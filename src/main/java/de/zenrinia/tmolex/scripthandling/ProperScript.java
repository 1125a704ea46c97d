package de.zenrinia.tmolex.scripthandling;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.util.CbTextEditor;
import de.zenrinia.cosmobasics.util.runExternal.ErrorStreamReader;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.projects.Job;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * <p>
 * ProperScript runs the program proper of <a href="http://www.turbomole.com">Turbomole</a>.
 * </p>
 */
public class ProperScript extends Thread
{
   
	/**
	 * Each analysis keyword pairs with an _OUT heading that getPopReaderStringFor returns. Both
	 * esp_fit variants share the same heading.
	 */
	public static final String PROPER_ANALYSIS_LOEWDIN="loewdin";
	public static final String PROPER_ANALYSIS_LOEWDIN_OUT="LOEWDIN POPULATION ANALYSIS (CAO-BASIS)";
	public static final String PROPER_ANALYSIS_MULLIKEN="mulliken";
	public static final String PROPER_ANALYSIS_MULLIKEN_OUT="MULLIKEN POPULATION ANALYSIS (CAO-BASIS)";
	public static final String PROPER_ANALYSIS_NBO="nbo";
	public static final String PROPER_ANALYSIS_NBO_OUT="NATURAL POPULATION ANALYSIS (AO-BASIS)";
	public static final String PROPER_ANALYSIS_PABOON="paboon";
	public static final String PROPER_ANALYSIS_PABOON_OUT="Population Analysis Based On Occupation Numbers (PABOON)";
	public static final String PROPER_ANALYSIS_WIBERG="wiberg";
	public static final String PROPER_ANALYSIS_WIBERG_OUT="WIBERG BOND INDICES (CAO-BASIS)";
	public static final String PROPER_ANALYSIS_MOMENTS="moments";
	public static final String PROPER_ANALYSIS_MOMENTS_OUT="MOMENTS (CAO-BASIS)";
	public static final String PROPER_ANALYSIS_ESP_FIT="esp_fit";
	public static final String PROPER_ANALYSIS_ESP_FIT_OUT="resulting from fit";
	public static final String PROPER_ANALYSIS_ESP_FIT_KOLLMAN="esp_fit_kollman";
	public static final String PROPER_ANALYSIS_ESP_FIT_KOLLMAN_OUT="resulting from fit";
	public static final String PROPER_ANALYSIS_EPN="epn";
	public static final String PROPER_ANALYSIS_EPN_OUT="EPN (CAO-BASIS)";
	
	/**
	 * getContentFor combines this prefix with the property and the EXT_OUT resource into a log
	 * line for proper.
	 */
	public static final String PROPER_KEY_LOG="log on ";
	public static final String PROPER_KEY_POP="pop";
	public static final String	PROPER_KEY_QUIT="q";
	
	public static final String	PROPER_OPTION_AIM=" -aim";
	public static final String	PROPER_AIM_OUT="molgraph";
	
	public static final String	PROPER_OUT_FILE_DEFAULT="proper.out";
	public static final String	PROPER_OUT_FILE_AIM="proper_aim.out";
    
	/**
	 * Evaluated once per instance from the current turbodir and sysname; later changes to those
	 * settings do not affect it.
	 */
	private final String execDir = TmoleXRessources.getTurbodir()+File.separator+"bin"+File.separator+TmoleXRessources.getSysName()+File.separator;
	private String		       execString=execDir+"proper";
	private String		       execOptions="";
    private Job                job;
    private ProperScriptInterface properScriptInterface;
    private File workingDir;
    private String strOut;
    private String outputStreamToProcess;
    private StringBuffer sBufferConsolenOutput;
    private boolean showOutput=false;
    private CbTextEditor textEditor;

    public ProperScript(Job jobIn, ProperScriptInterface properScriptInterface)
    {
    	this.job=jobIn;
    	this.properScriptInterface=properScriptInterface;
    	// setStrOut resolves file names against workingDir, so workingDir must be set before
    	// strOut.
    	this.workingDir=jobIn.getWorkingDirectory();

    	/**
    	 * If no option is setted with setExecOptions. ProperScript will first print 
    	 * its analysis results to the default output file proper.out. This can be
    	 * overwritten by using a custom  strOut.
    	 * Else the filename will change to proper_aim.out.
    	 */
    	this.strOut = this.workingDir.getAbsolutePath() + File.separator + PROPER_OUT_FILE_DEFAULT;
    	// Windows is detected by a file separator other than "/"; there proper is started as
    	// proper.exe.
    	if ( ! System.getProperty("file.separator").equals("/") )
    	{
    		execString=execString+ ".exe";
    	}
    }
    
    /**
     * Returns the stdin lines for one analysis. For "mulliken" this is "log on mulliken" followed
     * by EXT_OUT and a newline, then "mulliken" and a newline.
     */
    public static String getContentFor(String property)
    {
    	return
    	PROPER_KEY_LOG+property+CbConfiguration.resBCbasics.getString("EXT_OUT")+"\n"+property+"\n";
    }
    
    /**
     * The analysis lines are wrapped between pop and q. Null or empty content clears the input, so
     * run writes nothing to proper's stdin.
     */
    public void setOutputStreamToProcess(String content)
    {
    	if(content!=null && !content.isEmpty())
    		outputStreamToProcess=PROPER_KEY_POP+"\n"+content+PROPER_KEY_QUIT+"\n";
    	else
    		outputStreamToProcess=null;
    }

    /**
     * If set ProperScript will change the filename of its output file.
     * @param analysisOption 
     */
	public void setExecOptions(String analysisOption)
	{
		// Only the exact string " -aim", leading space included, switches the output file; any
		// other option keeps strOut. A null option throws at the equals call.
		this.execOptions=analysisOption;
    	/**
    	 * Because the program aim do not use property analysis something is different.
    	 * Setting the filename to proper_aim.out
    	 */
		if(analysisOption.equals(PROPER_OPTION_AIM))
			this.setStrOut(PROPER_OUT_FILE_AIM);
	}

    @Override
    public void run()
	{
        try
        {
        	// The option is added as one extra argument, and only when it is non-empty.
        	List<String> myParams = new ArrayList<String>();
        	myParams.add(execString);
        	if(this.execOptions!=null && !this.execOptions.isEmpty())
        		myParams.add(this.execOptions);
            
       		ProcessBuilder pb = new ProcessBuilder(myParams);
            
        	// TURBODIR, and TURBOWINDIR on Windows, are set in the child environment from
        	// TmoleXRessources, replacing inherited values.
        	Map<String,String>	envspec = pb.environment();
        	// Set the most important properties for <a href="http://www.turbomole.com">Turbomole</a>.
        	// This var should be set when running the ProgramGroup
        	envspec.put("TURBODIR",TmoleXRessources.getTurbodir());
        	// Check if we are on windows
        	if ( ! System.getProperty("file.separator").equals("/") )
        	{
        		envspec.put("TURBOWINDIR",TmoleXRessources.getTurbowindir());
        	}
        	
        	// Run the process in the job's working directory.
        	pb.directory(this.workingDir);
        	// Show Output while running
        	if(showOutput)
        	{
        		// The editor is created before the process starts. It is refreshed with the whole
        		// buffer after every stdout line.
        		textEditor = new CbTextEditor(null, null,ErrorInformationFrame.getMainAppWindow());
        		textEditor.setTpText("");
        		textEditor.setIcon(1);
        		textEditor.setVisible(true);
        	}
            Process process = pb.start();

            // strOut is truncated. It receives all of stdout first, then stderr, which is read on
            // its own thread meanwhile, once stdout has reached end of stream.
            BufferedWriter bfw=new BufferedWriter(new FileWriter(new File(strOut)));
            BufferedWriter bout=null;
            // set Input writer if present
            if(outputStreamToProcess!=null)
            {
            	// The input is written and flushed before any output is read. stdin is closed only
            	// after both output streams end.
            	bout = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            	bout.write(outputStreamToProcess);
            	bout.flush();            	
            }
            // get Error reader
            BufferedReader bine = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            ErrorStreamReader errorReader = new ErrorStreamReader(bine);
            // get Output reader
            // we need the BufferedReader cause we want to output the procedure of turbomole command...
            BufferedReader	bin = new BufferedReader(new InputStreamReader(process.getInputStream()));
            sBufferConsolenOutput = new StringBuffer();
            String s;
            while((s=bin.readLine())!=null)
            {
                bfw.write(s+"\n");
                sBufferConsolenOutput.append(s+"\n");
                if(showOutput && textEditor!=null && textEditor.isVisible())
                {
                	textEditor.setTpText(sBufferConsolenOutput.toString());
                	// The caret goes to the last character. The buffer is non-empty here because a
                	// line was just appended.
                	textEditor.getTpText().setCaretPosition(sBufferConsolenOutput.length()-1);
                }
                bfw.flush();
            }
            
            errorReader.join();
            for (String s1 : errorReader.getLines())
            {
                bfw.write(s1+"\n");
            }
            
            bin.close();
            bine.close();            
            bfw.flush();
            bfw.close();
            if(outputStreamToProcess!=null)
            	bout.close();
            try
            {
                // showResultsOfProper is called only after the process exits without interruption.
                // An interrupt shows an error dialog instead, and other exceptions are only
                // logged.
                process.waitFor();
                if(showOutput && textEditor!=null && textEditor.isVisible())
            	{
            		textEditor.setVisible(false);
            		textEditor.dispose();
            	}
                properScriptInterface.showResultsOfProper(this.job);
            }
            catch (InterruptedException e)
            {
                JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(),
                		TmoleX.resBTmoleX.getString("MESS_ERROR_SCRIPT_INTERRUPT"),
                		TmoleX.resBTmoleX.getString("DT_ERROR"),
                		JOptionPane.ERROR_MESSAGE);
                // Uses the editor created above, which exists only if showOutput was set when run
                // started.
                if(showOutput)
                {
	                textEditor.setTpText(textEditor.getTpText().getText()+
	                		"\n########################################################################"+
	                		"\n# "+strOut+
	                		"\n# "+TmoleX.resBTmoleX.getString("MESS_ERROR_SCRIPT_INTERRUPT")+
	                		"\n########################################################################");
	                textEditor.setVisible(true);
	                textEditor.setIcon(0);
	                textEditor.toFront();
                }
            }
        } catch( Exception e)
        {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(),e);
        }
    }
    
    /**
     * Does nothing until run has created the editor.
     */
    public void setTextEditorVisible()
    {
		if(textEditor!=null)
			textEditor.setVisible(true);
    	
    }
    
    /**
     * Maps an analysis keyword to the heading expected in proper's output. Unknown keywords get
     * the localized MESS_UNKNOWN_PROPERTY text. property must not be null.
     */
    public static final String getPopReaderStringFor(String property)
    {
    	if(property.equals(ProperScript.PROPER_ANALYSIS_LOEWDIN))
    		return ProperScript.PROPER_ANALYSIS_LOEWDIN_OUT;
    	else if(property.equals(ProperScript.PROPER_ANALYSIS_MULLIKEN))
    		return ProperScript.PROPER_ANALYSIS_MULLIKEN_OUT;
    	else if(property.equals(ProperScript.PROPER_ANALYSIS_NBO))
    		return ProperScript.PROPER_ANALYSIS_NBO_OUT;
    	else if(property.equals(ProperScript.PROPER_ANALYSIS_PABOON))
    		return ProperScript.PROPER_ANALYSIS_PABOON_OUT;
    	else if(property.equals(ProperScript.PROPER_ANALYSIS_WIBERG))
    		return ProperScript.PROPER_ANALYSIS_WIBERG_OUT;
    	else if(property.equals(ProperScript.PROPER_ANALYSIS_MOMENTS))
    		return ProperScript.PROPER_ANALYSIS_MOMENTS_OUT;
    	else if(property.equals(ProperScript.PROPER_ANALYSIS_ESP_FIT))
    		return ProperScript.PROPER_ANALYSIS_ESP_FIT_OUT;
    	else if(property.equals(ProperScript.PROPER_ANALYSIS_ESP_FIT_KOLLMAN))
    		return ProperScript.PROPER_ANALYSIS_ESP_FIT_KOLLMAN_OUT;
    	else if(property.equals(ProperScript.PROPER_ANALYSIS_EPN))
    		return ProperScript.PROPER_ANALYSIS_EPN_OUT;
    	else
    		return TmoleX.resBTmoleX.getString("MESS_UNKNOWN_PROPERTY");
    }

	/**
	 * @return the execString
	 */
	public String getExecString()
	{
		return execString;
	}

	/**
	 * @return the strOut (when AIM is used strOut is changed to proper_aim.out)
	 */
	public String getOutString()
	{
		return strOut;
	}

	/**
	 * strOut is the default string to is the out String of the commands pop.
	 * Setting another strOut could interfear the get popAnalysis method.
	 * @param strOut filename without path to change the name of the proper.out.<type> file
	 */
	public void setStrOut(String strOut)
	{
    	// The name is resolved against the job's working directory, e.g. proper_aim.out becomes
    	// workdir/proper_aim.out.
    	this.strOut = this.workingDir.getAbsolutePath() + File.separator + strOut;
	}

	/**
	 * returns all information from var sBufferConsolenOutput
	 * @return content of sBufferConsolenOutput
	 */
	public String getConsolenOutput()
	{
		// Returns empty before the first run. During a run it holds the stdout read so far, never
		// stderr.
		if(sBufferConsolenOutput==null) return "";
		return sBufferConsolenOutput.toString();
	}
	
	/**
	 * Must be set before the thread starts to open the live output editor.
	 */
	public void setShowOutput(boolean toggle)
	{
		this.showOutput=toggle;
		
	}

}
