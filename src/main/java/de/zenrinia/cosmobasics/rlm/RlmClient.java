/*
 * Standalone program that opens a license file under the user directory and tries to check out one
 * product. It holds that license until Enter is pressed, then checks the license in and closes the
 * handle.
 */
package de.zenrinia.cosmobasics.rlm;

import com.reprisesoftware.rlm.RlmException;
import com.reprisesoftware.rlm.RlmHandle;
import com.reprisesoftware.rlm.RlmLicense;

import de.zenrinia.cosmobasics.constants.CbConfiguration;

import java.io.IOException;

public class RlmClient {
	private static String product = "testprodukte";
	private static String ver = "1.0";
	private static int count = 1;
	
	public static void main(String [] argv) {
			RlmHandle handle = null;
			try { 
				// The relative path is built with backslash separators.
				handle = new RlmHandle(CbConfiguration.getUserDir() + "\\..\\licensefiles\\license.txt","",""); 
			}
			catch (RlmException e) { 
				System.out.println(e.getMessage()); 
				System.exit(1); 
			}			
			RlmLicense license = null;			
			try {
				license = new RlmLicense(handle,product,ver,count);
			} 
			catch (RlmException e) {}
			// The checkout, if it succeeded, stays held while the program waits for input.
			System.out.print("Hit enter to continue...");
			try { 
				byte[] inbuf = new byte[1]; 
				System.in.read(inbuf);  
			} 
			catch (IOException e) { 
				System.out.println("kt2:"+e.getMessage()); 
			}					
			if (license != null) {
				license.checkin();
			}
			handle.close();
	}
	
}
