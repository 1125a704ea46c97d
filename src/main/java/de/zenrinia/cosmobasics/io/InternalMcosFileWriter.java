/*
 * Bundles a list of compound files into one text and writes it out. writeInternalMcosFile drives
 * the work. createInternalMcosFileContent parses each line of the list file, rewrites it into a
 * header line, and reads the named file through readDecodeFile. writeEncodeFile then stores the
 * result as ISO-8859-1. Read errors in the list file are logged and rethrown, but the top-level
 * method logs and swallows every exception, so callers see no failure.
 */
package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InternalMcosFileWriter {

	public static void writeInternalMcosFile(String mcos_filename, String out_filename, String mdir) {
		String intmcos = null;
		File dest = null;

		try {
			// The content is built before the output file is opened, so a parsing failure leaves
			// any existing output file untouched.
			intmcos = createInternalMcosFileContent(mcos_filename, mdir);              // create the whole content
			dest = new File(out_filename);                                             // create a new file for internal mcos file
			writeEncodeFile(dest.getAbsolutePath(), intmcos, Charset.forName("ISO-8859-1"));  // encode and write content to internal mcos file
		} catch (Exception ex) {
			CbLog.getErrorLogger().log(Level.WARNING, InternalMcosFileWriter.class.getName()+CbConfiguration.resBCbasics.getString("MESS_NO_INTMCOS_CREATED")+ex.getMessage());
		}
	}

	/**
	 * The list file is read through FileReader with the platform default charset, while every
	 * compound file is decoded as ISO-8859-1; any read error is logged and rethrown wrapped in a
	 * plain Exception.
	 */
	public static String createInternalMcosFileContent(String mcos_filename, String global_mdir) throws Exception{
		String base_name, weight, name, mdir;
		String one_line, ccf_line;
		String full_name;
		Charset decodeCharSet=null;
		decodeCharSet = Charset.forName("ISO-8859-1");
		ArrayList<String> compound_line = new ArrayList<String>();
		ArrayList<String> cosmo_names = new ArrayList<String>();
		ArrayList<String> ccf_text = new ArrayList<String>();

		File infile = new File(mcos_filename);
		try {
			BufferedReader in = new BufferedReader(new FileReader(infile));
			// line formats: "f=<name> CFDB w={...}" and "f=<name> w={...} mdir=<dir>"
			Pattern patmcos_CF = Pattern.compile("f\\s*=\\s*(\\S*)\\s+CFDB\\s+(r?w\\s*=\\s*\\{.*\\})", Pattern.CASE_INSENSITIVE);
			// In both patterns, group 2 captures the weight part, "w={...}" or "rw={...}",
			// greedily up to the last closing brace on the line.
			Pattern patmcos_CTX = Pattern.compile("f\\s*=\\s*(\\S*)\\s+(r?w\\s*=\\s*\\{.*\\})\\s*mdir\\s*=\\s*(\\S*)",Pattern.CASE_INSENSITIVE);

			
			// Each line is tried against the CFDB form first. A line matching neither form,
			// including a blank line, is only logged and skipped.
			while ((one_line=in.readLine())!=null){
				Matcher m_CF = patmcos_CF.matcher(one_line);
				Matcher m_CTX = patmcos_CTX.matcher(one_line);
				if (m_CF.find()) {
					base_name = m_CF.group(1);
					base_name = global_mdir+File.separator+base_name;
					// Only the last "/" segment becomes the compound name; for example,
					// global_mdir "/data" with "sub/a.ccf" gives path "/data/sub/a.ccf" and name
					// "a.ccf".
					String[] tmp = base_name.split("/");
					name = tmp[tmp.length-1];
					cosmo_names.add(name);
					weight = m_CF.group(2);

					StringBuilder sb = new StringBuilder();
					sb.append("f="+name);
					sb.append(" "+weight);
					// Every header line has its directory replaced by $intern, pointing readers at
					// the embedded sections instead of the original files.
					sb.append(" "+"mdir=$intern");
					compound_line.add(sb.toString());
					ccf_text.add(readDecodeFile(base_name, decodeCharSet));
				} //end if ccf-text
				else if (m_CTX.find()) {
					name = m_CTX.group(1);
					weight = m_CTX.group(2);
					mdir = m_CTX.group(3);
					// Double quotes are stripped so a quoted directory such as mdir="/x y" becomes
					// a usable path.
					mdir = mdir.replace("\"", "");
					StringBuilder sb = new StringBuilder();
					sb.append("f="+name);
					sb.append(" "+weight);
					sb.append(" "+"mdir=$intern");
					compound_line.add(sb.toString());
					cosmo_names.add(name);
					full_name = mdir+File.separator+name;
					ccf_text.add(readDecodeFile(full_name, Charset.forName("ISO-8859-1")));

				}
				else {
					CbLog.getErrorLogger().log(Level.WARNING, InternalMcosFileWriter.class.getName()+CbConfiguration.resBCbasics.getString("MESS_NOT_A_KNOWN_MCOS_FORMAT"));
				} //end else

			}// end while
			in.close();
		}catch (FileNotFoundException ex) {
			CbLog.getErrorLogger().log(Level.WARNING, InternalMcosFileWriter.class.getName()+": "+ex.getMessage(), ex);
			throw new Exception(ex);
		}catch (IOException ex) {
			CbLog.getErrorLogger().log(Level.WARNING, InternalMcosFileWriter.class.getName()+": "+ex.getMessage(), ex);
			throw new Exception(ex);
		}
		catch (Exception ex) {
			CbLog.getErrorLogger().log(Level.WARNING,InternalMcosFileWriter.class.getName()+": "+ ex.getMessage(), ex);
			throw new Exception(ex);
		}
		//Test for same number of compounds
		if (cosmo_names.size()!=ccf_text.size()){
			CbLog.getErrorLogger().log(Level.WARNING, InternalMcosFileWriter.class.getName()+CbConfiguration.resBCbasics.getString("MESS_NOT_SAME_NUMBER_OF_COMPOUNDS_AND_CCF"));
			throw new Exception(InternalMcosFileWriter.class.getName()+CbConfiguration.resBCbasics.getString("MESS_NOT_SAME_NUMBER_OF_COMPOUNDS_AND_CCF"));
		}
		//Test for same number of compound_lines and ccf-texts
		if (compound_line.size()!=ccf_text.size()){
			CbLog.getErrorLogger().log(Level.WARNING, InternalMcosFileWriter.class.getName()+CbConfiguration.resBCbasics.getString("MESS_NOT_SAME_NUMBER_OF_COMPOUNDS_AND_CCF"));
			throw new Exception(InternalMcosFileWriter.class.getName()+CbConfiguration.resBCbasics.getString("MESS_NOT_SAME_NUMBER_OF_COMPOUNDS_AND_CCF"));
		}
		StringBuilder sb = new StringBuilder();
		// The output layout is all header lines first, then one section per compound wrapped in
		// start and end marker lines. The compound text gets no added newline, so a file without a
		// trailing newline puts the end marker on its last line.
		for (String line: compound_line){
			sb.append(line+"\n");
		}
		for (int i=0;i<ccf_text.size();i++){
			name = cosmo_names.get(i);

			sb.append("$cosmofile;" +name+";start;"+"\n");
			ccf_line = ccf_text.get(i);
			sb.append(ccf_line);
			sb.append("$cosmofile;" +name+";end;"+"\n");

		}
		return sb.toString();
	}

	/**
	 * Overwrites the file at path. Errors are logged here, not thrown, so the caller's catch never
	 * sees them.
	 */
	public static void writeEncodeFile(String path, String content, Charset set) {
		try {
			
			java.io.Writer writer = new OutputStreamWriter(new FileOutputStream(path), set);
			writer.write(content);
			writer.close();
		} catch (FileNotFoundException ex) {
			CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
		} catch (IOException ex) {
			CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
		}

	}
	/**
	 * Reads one character at a time. On any IOException, including a missing file, it logs the
	 * error and returns what was read so far, possibly an empty string, so a missing compound
	 * yields an empty section.
	 */
	public static String readDecodeFile(String path, Charset set) {

		StringBuilder sb = new StringBuilder();
		try {
			java.io.Reader reader = new InputStreamReader(new FileInputStream(path), set);
			int intch;
			while ((intch = reader.read()) != -1) {
				sb.append((char) intch);
			}
			reader.close();
		} catch (IOException ex) {
			CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
		}
		return sb.toString();
	}

}
