package de.zenrinia.tmolex.scripthandling;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.runExternal.ErrorStreamReader;
import de.zenrinia.tmolex.TmoleXRessources;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Script runs a general command for the <a href="http://www.turbomole.com">Turbomole</a> program <b>define</b>. All other scripts
 * inherit from this script. They should be easy do rewrite for generating and using 
 * some new options.
 * 
 */
public class Script
{
	
	
	/**
	 * runScript starts an java processbuilder and runs the content as at define commandprompt. 
	 * The content is passed to the standard input of define; its output is written to define.out.
	 * @param content content as string which content is to run
	 * @param scriptFile file in the directory where define should run (should be define.inp)
	 */
	public static void runScript(String content,File scriptFile)
	{		
		runScript(content,scriptFile,false);
	}

	/**
	 * runScript starts an java processbuilder and runs the content as at define commandprompt. 
	 * The content is passed to the standard input of define; its output is written to define.out.
	 * @param content content as string which content is to run
	 * @param scriptFile file in the directory where define should run (should be define.inp)
	 * @param huge flag if running huge model or not
	 */
	public static void runScript(String content, File scriptFile,boolean huge)
	{		
		// define runs in the script file's parent directory. The script file itself is never
		// written or read here.
		File workingDirectory = scriptFile.getParentFile();
		String strOut;
		try
		{
			/*
			 * The executable is located via the turbodir and sysname
			 * settings of TmoleXRessources.
			 */
			
			///General
			String execDir = TmoleXRessources.getTurbodir()+File.separator+"bin"+File.separator+TmoleXRessources.getSysName()+File.separator;
			String execString = execDir+"define";
			// huge selects define_huge. On Windows .exe is then appended, giving define_huge.exe.
			if(huge)
				execString+="_huge";

            
            // Check if we are on windows			
			if ( ! System.getProperty("file.separator").equals("/") )
			{
				execString=execString+ ".exe";
			}
			
			// This is the out file which content given from console (one can read it after define run)
			strOut=scriptFile.getAbsolutePath().substring(0, scriptFile.getAbsolutePath().lastIndexOf(File.separator)+1) + "define.out";
			
        	// strOut is define.out in the script file's directory, e.g. dir/define.inp gives
        	// dir/define.out.
        	ProcessBuilder pb = new ProcessBuilder(execString);
        	Map<String,String>	envspec = pb.environment();
        	// Set the most important properties for <a href="http://www.turbomole.com">Turbomole</a>.
        	// This var should be set when running the ProgramGroup
        	envspec.put("TURBODIR",TmoleXRessources.getTurbodir());
        	
        	// Check if we are on windows
        	if ( ! System.getProperty("file.separator").equals("/") )
        	{
        		envspec.put("TURBOWINDIR",TmoleXRessources.getTurbowindir());
        	}
        	
        	// Run the process in the directory of the script file.
        	pb.directory(workingDirectory);
		    Process process = pb.start();

            // define.out is truncated on each run. All input is written before any output is read;
            // stderr is read on its own thread while stdout is collected, and written after it.
            BufferedWriter bfw=new BufferedWriter(new FileWriter(new File(strOut)));
            BufferedWriter bout = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            bout.write(content);
            bout.flush();
            
            // get Error reader
            BufferedReader bine = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            ErrorStreamReader errorReader = new ErrorStreamReader(bine);
            BufferedReader	bin = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String s;
            while((s=bin.readLine())!=null)
            {
                bfw.write(s+"\n");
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
            // stdin is closed only after both output streams have ended.
            bout.close();
            try
            {
                // Failures are logged or shown in a dialog, never rethrown. Callers check the
                // resulting files instead, as EHTScript does with tmp.input.
                process.waitFor();
            }
            catch (InterruptedException e)
            {
                JOptionPane.showMessageDialog(null, "script has been interrupted.", "Error!",
                        JOptionPane.ERROR_MESSAGE);
            }
        } catch( Exception e)
        {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(),e);
        }		
	}
}
