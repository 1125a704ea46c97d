/*
 * Runs define in a working directory through the inherited static runner, first deleting any
 * leftover tmp.input; the two-argument form uses the non-huge executable.
 */
package de.zenrinia.tmolex.scripthandling;

import java.io.File;

public class DefineScript extends Script
{
	
	public DefineScript(){
		
	}
	public void runScript(String content, String workDirectory)
	{
		runScript(content, workDirectory,false);
	}

	public void runScript(String content, String workDirectory, boolean huge)
	{
		File scriptFile = new File(workDirectory+File.separator+"define.inp");
		// Delete old "tmp.input" file if it exists
		if(new File(workDirectory+File.separator+"tmp.input").exists())
			new File(workDirectory+File.separator+"tmp.input").delete();
		
		// Only the parent directory of scriptFile is used, both as define's working directory and
		// as the location of define.out.
		runScript(content, scriptFile,huge);
	   
		// Delete scriptFile
		scriptFile.delete();
	}
}
