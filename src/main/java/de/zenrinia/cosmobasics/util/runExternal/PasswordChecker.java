/*
 * Checks a machine's login by running pssh from the configured PuTTY directory with either `pwd`
 * or a login shell that greps TURBODIR from the environment, and returns the captured standard
 * output. Two timer-driven reader tasks append stdout and stderr to static fields, and the caller
 * blocks until the process exits and both readers hit end of stream. A failed check either shows a
 * message, retries the TURBODIR query with bash, or asks for a password in a dialog and checks
 * again recursively. All state is static, so the synchronized entry points run one check at a
 * time.
 */
package de.zenrinia.cosmobasics.util.runExternal;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;

import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class PasswordChecker
{

	/**
	 * Standard output of the last run; it is reset at the start of each call, and its final value
	 * is what the call returns.
	 */
	private static String strHome;
	/**
	 * Standard error of the last run; any non-empty content counts as a failed check.
	 */
	private static String strError;
	/**
	 * Timers and process are static so the catch and finally blocks can reach them after
	 * scheduling.
	 */
	private static Timer timerthread2;
	private static Timer timerthread1;
	private static Process process;

	public static int checkPW = 0;

	/**
	 * The shorter overloads fill the missing flags with false, so this one runs a plain `pwd`
	 * check.
	 */
	public synchronized static String checkPassword(Machine machine,
			boolean doMessages)
	{
		return checkPassword(machine, doMessages, false);
	}

	public synchronized static String checkPassword(Machine machine,
			boolean doMessages, boolean turbodir)
	{
		return checkPassword(machine, doMessages, turbodir, false);
	}

	public synchronized static String checkPassword(Machine machine,
			boolean doMessages, boolean turbodir, boolean bash)
	{
		return checkPassword(machine, doMessages, turbodir, bash, false);
	}

	public synchronized static String checkPassword(Machine machine,
			boolean doMessages, boolean turbodir, boolean bash,
			boolean hasApplyForAll)
	{
		// Reset before launching, because the readers only append to these fields.
		strHome = "";
		strError = "";
		// A machine with no password and no no-password flag takes either from its entry in the
		// working-copy list, matched by login string.
		if(machine.getPassword() == null && !machine.isNoPassword()
				&& MachineList.getWorkingCopyMachineList(false)
						.getMachineByIdentificationOrLogin(machine.getLoginString()) != null)
		{
			if(MachineList.getWorkingCopyMachineList(false)
					.getMachineByIdentificationOrLogin(machine.getLoginString())
					.getPassword() != null)
				machine.setPassword(MachineList.getWorkingCopyMachineList(false)
						.getMachineByIdentificationOrLogin(machine.getLoginString())
						.getPassword());
			else if(MachineList.getWorkingCopyMachineList(false)
					.getMachineByIdentificationOrLogin(machine.getLoginString())
					.isNoPassword())
			{
				machine.setNoPassword(true);
			}
		}
		String execString = "";
		boolean error = false;
		try
		{
			// In TURBODIR mode the bash flag chooses between `bash --login` and `sh --login`, so
			// the retry below can query the variable through a different shell.
			if(turbodir)
			{
				if(!bash && (System.getProperty("file.separator").equals("/")))
					execString = new File(CbConfiguration.getPuttyDirectory()).getAbsolutePath()
							+ File.separator
							+ "pssh "
							+ machine.getLoginWithPasswordssh()
							+ " sh --login -c 'env |grep TURBODIR'";
				else if(bash && (System.getProperty("file.separator").equals("/")))
					execString = new File(CbConfiguration.getPuttyDirectory()).getAbsolutePath()
							+ File.separator
							+ "pssh "
							+ machine.getLoginWithPasswordssh()
							+ " bash --login -c 'env |grep TURBODIR'";
				else if(!bash)
					execString = new File(CbConfiguration.getPuttyDirectory()).getAbsolutePath()
							+ File.separator
							+ "pssh "
							+ machine.getLoginWithPasswordssh()
							+ " sh --login -c 'env |grep TURBODIR'";
				else
					execString = new File(CbConfiguration.getPuttyDirectory()).getAbsolutePath()
							+ File.separator
							+ "pssh "
							+ machine.getLoginWithPasswordssh()
							+ " bash --login -c 'env |grep TURBODIR'";
			}
			else
			{
				if(System.getProperty("file.separator").equals("/"))
					execString = new File(CbConfiguration.getPuttyDirectory()).getAbsolutePath()
							+ File.separator
							+ "pssh "
							+ machine.getLoginWithPasswordssh()
							+ " pwd";
				else
					execString = new File(CbConfiguration.getPuttyDirectory()).getAbsolutePath()
							+ File.separator
							+ "pssh "
							+ machine.getLoginWithPasswordssh()
							+ " pwd";
			}
			process = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));
			final MyReader readerthread = new MyReader(process.getInputStream(),
					false);
			timerthread2 = new Timer(true);
			// The first run reads until end of stream, so that one run captures the whole output;
			// runs every 10 ms after that only matter until the timer is cancelled.
			timerthread2.scheduleAtFixedRate(readerthread, 0, 10);

			final MyReader readerthread2 = new MyReader(process.getErrorStream(),
					true);
			timerthread1 = new Timer(true);
			timerthread1.scheduleAtFixedRate(readerthread2, 0, 10);
			try
			{
				// Waiting on both latches after waitFor ensures strHome and strError are complete
				// before they are inspected below.
				process.waitFor();
				readerthread.finished.await();
				readerthread2.finished.await();
			}
			catch(final InterruptedException e)
			{
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				error = true;
				JOptionPane.showMessageDialog(
						de.zenrinia.cosmobasics.errors.ErrorInformationFrame.getInstance(),
						"script has been interrupted.", "Error!",
						JOptionPane.ERROR_MESSAGE);
				if(timerthread2 != null)
					timerthread2.cancel();
				if(timerthread1 != null)
					timerthread1.cancel();
			}
		}
		catch(HeadlessException | IOException e)
		{
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			error = true;
		}
		finally
		{
			// Cancelling here stops further scheduled reader runs, whether the run succeeded or
			// failed.
			if(timerthread2 != null)
				timerthread2.cancel();
			if(timerthread1 != null)
				timerthread1.cancel();
		}
		if(doMessages)
		{
			// For the `pwd` check, "Access denied" in stdout, any caught exception, or any stderr
			// output counts as a wrong password.
			if(!turbodir
					&& ((strHome.indexOf("Access denied") != -1) || error || strError
							.length() > 0))
			{
				JOptionPane.showMessageDialog(
						de.zenrinia.cosmobasics.errors.ErrorInformationFrame.getInstance(),
						"The password was empty or it wasn't correct.\n Please try it again.\n"
								+ strError);
				strHome = "";
			}
			else if(turbodir && (error || strError.length() > 0))
			{
				// Retries once with bash; the retry passes bash=true, so it cannot recurse again.
				// Because strHome is static, this call then returns the retry's output.
				if(!bash)
					checkPassword(machine, doMessages, turbodir, true,
							hasApplyForAll);
			}
		}
		else
		{
			if(!turbodir
					&& ((strHome.indexOf("Access denied") != -1) || error || strError
							.length() > 0))
			{

				// With cancel-for-all active and a shared password set, no dialog is shown and the
				// failed output is returned.
				if(Machine.isCancelForAll() && Machine.getPasswordForAll() != null)
				{
					if(turbodir && (error || strError.length() > 0))
					{
						if(!bash)
							checkPassword(machine, doMessages, turbodir, true,
									hasApplyForAll);
					}

				}
				else
				{
					final PasswordDialog pwDialog = new PasswordDialog(
							de.zenrinia.cosmobasics.errors.ErrorInformationFrame.getMainAppWindow(),
							machine, hasApplyForAll);
					// A null password means the dialog was cancelled, so the fields are cleared
					// and null is returned.
					if(pwDialog.getPassword() == null)
					{// user / client have terminated the process
						strHome = "";
						strError = "";
						return null;
					}
					machine.setPassword(String.valueOf(pwDialog.getPassword()));
					// set this password to the matching machine of the working copy
					if((MachineList.getWorkingCopyMachineList(false)
							.getMachineByIdentificationOrLogin(machine.getLoginString()) != null)
							&& MachineList.getWorkingCopyMachineList(false)
									.getMachineByIdentificationOrLogin(machine.getLoginString())
									.getPassword() == null)
					{
						MachineList.getWorkingCopyMachineList(false)
								.getMachineByIdentificationOrLogin(machine.getLoginString())
								.setPassword(machine.getPassword());
					}
					// Rechecks with the new password; since doMessages stays false, a wrong
					// password opens the dialog again until the check passes or is cancelled.
					strHome = checkPassword(machine, doMessages);
				}
			}

		}
		return strHome;
	}

	/**
	 * Drains one stream of the process into strHome or strError, depending on errorStream, and
	 * signals completion through its latch.
	 */
	static class MyReader extends TimerTask implements Runnable
	{
		private final BufferedReader br;
		String line;
		private final boolean errorStream;
		final CountDownLatch finished = new CountDownLatch(1);

		public MyReader(InputStream in, boolean errorstream)
		{
			this.br = new BufferedReader(new InputStreamReader(in));
			this.errorStream = errorstream;
		}

		@Override
		public void run()
		{
			try
			{

				String s;

				try
				{
					if(br != null)
					{
						// Blocks on readLine until the process closes the stream, appending each
						// line with a trailing newline.
						while((s = br.readLine()) != null)
						{
							if(this.errorStream)
								strError += s + "\n";
							else
								strHome += s + "\n";
						}
					}
				}
				catch(IOException e)
				{
				}
			}
			finally
			{
				if(br != null)
				{
					try
					{
						br.close();
					}
					catch(IOException e)
					{
					}
				}
				// Counting down in finally means checkPassword's await returns even if reading
				// throws; later timer runs count down again, which has no effect once the count is
				// zero.
				finished.countDown();
			}
		}
	}
}
