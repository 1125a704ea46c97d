package de.zenrinia.cosmobasics.util.runExternal;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.CbTextConstants;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node for one remote machine that never takes children. Transient fields (password, password
 * file, inFile, output buffers, network flag, iNr) are not serialized, so they come back as null,
 * false or 0 after deserialization.
 */
public class Machine extends DefaultMutableTreeNode implements Serializable {

    public final static String NEW_IDENTIFICATION = "new machine";
    public final static String DEFAULT_TM_IDENTIFICATION = "user@machine";

    /**
     * Static, so it is shared by every Machine and is not part of the serialized form.
     */
    private static String passwordForAll;

    private static boolean cancelForAll = false;

    private String name = "";
    private String groupName = "";
    private String user = "";
    private String workingPath = "";
    private String turbodir = "";
    /**
     * Default "0.0" becomes 0 in isTurbomoleVersionNewerThan, so any numeric version compared
     * against it is not newer.
     */
    private String turbomoleVersion = "0.0";
    private String identification = DEFAULT_TM_IDENTIFICATION;
    private boolean queue = false;
    private String queueContentbefor = "";
    private String queueContentafter = "";
    private boolean addParaArchAuto = true;
    private boolean addParnodesAuto = true;
    private boolean runConfParallel = false;
    private String queueCommand = "";
    private String queueComStatus = "";
    private String cosmoconfdir;
    private String cosmothermdir;
    private String votcaDir = "";
    private String gromacsDir = "";
    private String amberDir = "";
    private String acpypeDir = "";
    private String babelDir = "";
    private int noOfCPU = 1;
    private int maxAvailCPU = -1;
    private int noOfTotalCPUs = -1;

    private int totalRAM = 0;

    private String addLoginParamssh;
    private String addLoginParamscp;
    private boolean noPassword = false;
    /**
     * Transient, so it is null after deserialization; getPasswordAndParameterssh and
     * getPasswordAndParameterscp then return "" unless extra login parameters are set.
     */
    private transient String password;
    /**
     * Holds the password for "-pwfile", so that the password is not on the pssh and pscp command
     * lines, where other local users can read it. passwordInFile is the password it holds.
     */
    private transient Path passwordFile;
    private transient String passwordInFile;
    private transient boolean inFile = false;
    private transient StringBuffer sbOutput;
    private transient StringBuffer sbError;
    private transient boolean noNetworkConnection;
    private transient int iNr = 0;

    private static final long serialVersionUID = 33L;

    public Machine() {
        this.noNetworkConnection = false;
        // With allowsChildren false, DefaultMutableTreeNode rejects any attempt to insert a child,
        // so this node always stays a leaf.
        this.allowsChildren = false;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the groupName
     */
    public String getGroupName() {
        return groupName;
    }

    /**
     * @param groupName
     *            the groupName to set
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * @return the noOfCPU
     */
    public int getNoOfCPU() {
        return noOfCPU;
    }

    /**
     * @param noOfCPU
     *            the noOfCPU to set
     */
    public void setNoOfCPU(int noOfCPU) {
        this.noOfCPU = noOfCPU;
    }

    public int getMaxAvailCPU() {
        return this.maxAvailCPU;
    }

    public void setMaxAvailCPU(int maxAvailCPU) {
        this.maxAvailCPU = maxAvailCPU;
    }

    /**
     * @return the workingPath
     */
    public String getWorkingPath() {
        return workingPath;
    }

    /**
     * @param workingPath
     *            the workingPath to set
     */
    public void setWorkingPath(String workingPath) {
        this.workingPath = workingPath;
    }

    /**
     * @return the turbodir
     */
    public String getTurbodir() {
        return turbodir;
    }

    /**
     * @param turbodir
     *            the turbodir to set
     */
    public void setTurbodir(String turbodir) {
        this.turbodir = turbodir;
    }

    /**
     * @return the turbomoleVersion
     */
    public String getTurbomoleVersion() {
        return turbomoleVersion;
    }

    /**
     * Both versions are split at their dots and compared part by part as integers, missing parts
     * counting as 0, e.g. "7.5" against "7.4" gives true. A non-numeric or empty version makes the
     * method return false. The argument must not be null, because only NumberFormatException is
     * caught.
     */
    public boolean isTurbomoleVersionNewerThan(String turbomoleversion) {
        int currentTmVersion = 0;
        int tmVersion = 0;
        try {

            String[] currentParts = turbomoleVersion.split("\\.");
            String[] otherParts = turbomoleversion.split("\\.");
            int n = Math.max(currentParts.length, otherParts.length);
            for (int i = 0; i < n; i++) {
                int cur = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
                int other = i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0;
                if (currentTmVersion == tmVersion) {
                    currentTmVersion = cur;
                    tmVersion = other;
                }
            }
        } catch (NumberFormatException nfe) {
            return false;
        }
        return currentTmVersion > tmVersion;
    }

    /**
     * @param turbomoleVersion
     *            the turbomoleVersion to set
     */
    public void setTurbomoleVersion(String turbomoleVersion) {
        this.turbomoleVersion = turbomoleVersion;
    }

    /**
     * @return the cosmoconfdir
     */
    public String getCosmoconfdir() {
        return cosmoconfdir;
    }

    /**
     * @param cosmoconfdir
     *            the cosmoconfdir to set
     */
    public void setCosmoconfdir(String cosmoconfdir) {
        this.cosmoconfdir = cosmoconfdir;
    }

    /**
     * @return the cosmothermdir
     */
    public String getCosmothermdir() {
        return cosmothermdir;
    }

    /**
     * @param cosmothermdir
     *            the cosmothermdir to set
     */
    public void setCosmothermdir(String cosmothermdir) {
        this.cosmothermdir = cosmothermdir;
    }

    /**
     * @return the votcaDir
     */
    public String getVotcaDir() {
        return votcaDir;
    }

    /**
     * @param votcaDir
     *            the votcaDir to set
     */
    public void setVotcaDir(String votcaDir) {
        this.votcaDir = votcaDir;
    }

    /**
     * @return the gromacsDir
     */
    public String getGromacsDir() {
        return gromacsDir;
    }

    /**
     * @param gromaxDir
     *            the gromacsDir to set
     */
    public void setGromacsDir(String gromaxDir) {
        this.gromacsDir = gromaxDir;
    }

    /**
     * @return the amberDir
     */
    public String getAmberDir() {
        return amberDir;
    }

    /**
     * @param amberDir
     *            the amberDir to set
     */
    public void setAmberDir(String amberDir) {
        this.amberDir = amberDir;
    }

    /**
     * @return the acpypeDir
     */
    public String getAcpypeDir() {
        return acpypeDir;
    }

    /**
     * @param acpypeDir
     *            the acpypeDir to set
     */
    public void setAcpypeDir(String acpypeDir) {
        this.acpypeDir = acpypeDir;
    }

    /**
     * @return the babelDir
     */
    public String getBabelDir() {
        return babelDir;
    }

    /**
     * @param babelDir
     *            the babelDir to set
     */
    public void setBabelDir(String babelDir) {
        this.babelDir = babelDir;
    }

    /**
     * @return the user
     */
    public String getUser() {
        return user;
    }

    /**
     * @param user
     *            the user to set
     */
    public void setUser(String user) {
        this.user = user;
    }

    public String getAddLoginParamssh() {
        return addLoginParamssh;
    }

    public void setAddLoginParamssh(String addLoginParamssh) {
        this.addLoginParamssh = addLoginParamssh;
    }
    public String getAddLoginParamscp() {
        return addLoginParamscp;
    }

    public void setAddLoginParamscp(String addLoginParamscp) {
        this.addLoginParamscp = addLoginParamscp;
    }

    public boolean isNoPassword() {
        return noPassword;
    }

    public void setNoPassword(boolean noPassword) {
        this.noPassword = noPassword;
    }

    /**
     * @return the queue
     */
    public boolean isQueue() {
        return queue;
    }

    /**
     * @param queue
     *            the queue to set
     */
    public void setQueue(boolean queue) {
        this.queue = queue;
    }

    /**
     * @return the queueCommand
     */
    public String getQueueCommand() {
        return queueCommand;
    }

    /**
     * @param queueCommand
     *            the queueCommand to set
     */
    public void setQueueCommand(String queueCommand) {
        this.queueCommand = queueCommand;
    }

    /**
     * @return the queueContentafter
     */
    public String getQueueContentafter() {
        // Returns the stored text without any placeholder substitution.
        return getQueueContentafter(false, "", "");
    }

    /**
     * @return the queueContentafter
     */
    public String getQueueContentafter(boolean replaceQueueValues, String projectName, String jobName) {
        // The substituted text is returned only; the stored template keeps its placeholders.
        String content = queueContentafter;
        if (replaceQueueValues) {
            for (String value : CbTextConstants.REPLACE_VALUES_QUEUE) {
                if (content.contains(value)) {
                    content = content.replaceAll(value, getReplaceValue(value, projectName, jobName));
                }
            }
        }
        return content;
    }

    /**
     * @param queueContentafter
     *            the queueContentafter to set
     */
    public void setQueueContentafter(String queueContentafter) {
        this.queueContentafter = queueContentafter;
    }

    /**
     * @return the addParaArchAuto
     */
    public boolean isAddParaArchAuto() {
        return addParaArchAuto;
    }

    /**
     * @param addParaArchAuto
     *            the addParaArchAuto to set
     */
    public void setAddParaArchAuto(boolean addParaArchAuto) {
        this.addParaArchAuto = addParaArchAuto;
    }

    /**
     * @return the addParnodesAuto
     */
    public boolean isAddParnodesAuto() {
        return addParnodesAuto;
    }

    /**
     * @param addParnodesAuto
     *            the addParnodesAuto to set
     */
    public void setAddParnodesAuto(boolean addParnodesAuto) {
        this.addParnodesAuto = addParnodesAuto;
    }

    /**
     * @return the runConfParallel
     */
    public boolean isRunConfParallel() {
        return runConfParallel;
    }

    /**
     * @param doConfParallel
     *            the runConfParallel to set
     */
    public void setRunConfParallel(boolean doConfParallel) {
        this.runConfParallel = doConfParallel;
    }

    /**
     * @return the queueContentbefor
     */
    public String getQueueContentbefor() {
        // Returns the stored text without any placeholder substitution.
        return getQueueContentbefor(false, "", "");
    }

    /**
     * @return the queueContentbefor
     */
    public String getQueueContentbefor(boolean replaceQueueValues, String projectName, String jobName) {
        // The substituted text is returned only; the stored template keeps its placeholders.
        String content = queueContentbefor;
        if (replaceQueueValues) {
            for (String value : CbTextConstants.REPLACE_VALUES_QUEUE) {
                if (content.contains(value)) {
                    content = content.replaceAll(value, getReplaceValue(value, projectName, jobName));
                }
            }
        }
        return content;
    }

    /**
     * Maps one placeholder to its text. "<cores_per_node>", "<number_of_nodes>" and any
     * placeholder not listed here all map to "".
     */
    private String getReplaceValue(String value, String projectName, String jobName) {
        String retValue = "";

        if ("<cores_per_node>".equals(value)) {
            // replaced by an empty value
        } else if ("<hostname>".equals(value)) {
            retValue = getName();
        } else if ("<job_name>".equals(value)) {
            retValue = jobName;
        } else if ("<number_of_cpus>".equals(value)) {
            retValue = Integer.toString(getNoOfCPU());
        } else if ("<number_of_nodes>".equals(value)) {
            // replaced by an empty value
        } else if ("<project_name>".equals(value)) {
            retValue = projectName;
        } else if ("<turbodir>".equals(value)) {
            retValue = getTurbodir();
        } else if ("<user_name>".equals(value)) {
            retValue = getUser();
        } else if ("<work_dir>".equals(value)) {
            retValue = getWorkingPath();
        }

        return retValue;
    }

    /**
     * @param queueContentbefor
     *            the queueContentbefor to set
     */
    public void setQueueContentbefor(String queueContentbefor) {
        this.queueContentbefor = queueContentbefor;
    }

    /**
     * @return the queueComStatus
     */
    public String getQueueComStatus() {
        return queueComStatus;
    }

    /**
     * @param queueComStatus
     *            the queueComStatus to set
     */
    public void setQueueComStatus(String queueComStatus) {
        this.queueComStatus = queueComStatus;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * Also copies the password to the other machine that each MachineList finds for this login
     * string. It is skipped when that machine is this one, when the new password is null, or when
     * the passwords already match. The last check ends the chain of setPassword calls between the
     * two machines.
     */
    public void setPassword(String password) {
        this.password = password;
        if (MachineList.getWorkingCopyMachineList(false).getMachineByIdentificationOrLogin(this.getLoginString()) != null
                && this != MachineList.getWorkingCopyMachineList(false).getMachineByIdentificationOrLogin(this.getLoginString())
                && getPassword()!=null && !getPassword().equals(MachineList.getWorkingCopyMachineList(false)
                .getMachineByIdentificationOrLogin(this.getLoginString()).getPassword())) {
            MachineList.getWorkingCopyMachineList(false).getMachineByIdentificationOrLogin(this.getLoginString()).setPassword(getPassword());
        }
        if (MachineList.getMachineList().getMachineByIdentificationOrLogin(this.getLoginString()) != null
                && this != MachineList.getMachineList().getMachineByIdentificationOrLogin(this.getLoginString())
                && getPassword()!=null && !getPassword().equals(MachineList.getMachineList()
                .getMachineByIdentificationOrLogin(this.getLoginString()).getPassword())) {
            MachineList.getMachineList().getMachineByIdentificationOrLogin(this.getLoginString()).setPassword(getPassword());
        }
    }

    /**
     * Built from user and name, e.g. user "u" and name "h" give "u@h". With the empty defaults it
     * is just "@".
     */
    public String getLoginString() {
        return user + "@" + name;
    }

    /**
     * Extra ssh parameters, if non-empty, come first. "-pwfile <file>" is added only when
     * noPassword is false. Example: no parameters, password "x", login "u@h" gives
     * "-pwfile /tmp/pw123.tmp u@h", where the file holds "x".
     */
    public String getLoginWithPasswordssh() {
        if (this.noPassword && this.addLoginParamssh != null && addLoginParamssh.length()>0) {
            return this.addLoginParamssh + " " + getLoginString();
        } else if (this.addLoginParamssh != null && addLoginParamssh.length()>0) {
            return this.addLoginParamssh + " -pwfile " + getPasswordFile() +  " " + getLoginString();
        } else if (this.noPassword) {
            return this.getLoginString();
        }
        return  "-pwfile " + getPasswordFile() +  " " + getLoginString();
    }

    public String getLoginWithPasswordscp() {
        if (this.noPassword && this.addLoginParamscp != null && addLoginParamscp.length()>0) {
            return this.addLoginParamscp + " " + getLoginString();
        } else if (this.addLoginParamscp != null && addLoginParamscp.length()>0) {
            return this.addLoginParamscp + " -pwfile " + getPasswordFile() +  " " + getLoginString();
        } else if (this.noPassword) {
            return this.getLoginString();
        }
        return  "-pwfile " + getPasswordFile() +  " " + getLoginString();
    }

    /**
     * Same rules as getLoginWithPasswordssh but without the login string. A null password without
     * extra parameters gives "".
     */
    public String getPasswordAndParameterssh() {
        if (this.noPassword && this.addLoginParamssh != null && addLoginParamssh.length()>0) {
            return  addLoginParamssh;
        } else if (this.addLoginParamssh != null && addLoginParamssh.length()>0) {
            return  this.addLoginParamssh + " -pwfile " + getPasswordFile();
        } else if (this.noPassword) {
            return "";
        } else if (this.getPassword()==null) {
            return "";
        }
        return  "-pwfile " + getPasswordFile();
    }

    /**
     * Same rules as getPasswordAndParameterssh, using the scp parameters.
     */
    public String getPasswordAndParameterscp() {
        if (this.noPassword && this.addLoginParamscp != null && addLoginParamscp.length()>0) {
            return addLoginParamscp;
        } else if (this.addLoginParamscp != null && addLoginParamscp.length()>0) {
            return  this.addLoginParamscp + " -pwfile " + getPasswordFile();
        } else if (this.noPassword) {
            return "";
        }else if (this.getPassword()==null) {
            return "";
        }
        return  "-pwfile " + getPasswordFile();
    }

    /**
     * Splits a pssh or pscp command line at whitespace as Runtime.exec(String) does, but keeps a
     * leading program path in the putty directory as one argument, so that a space in the install
     * path does not split it. Example: "/my inst/extapps/putty/pssh u@h ls -l" gives
     * {"/my inst/extapps/putty/pssh", "u@h", "ls", "-l"}.
     */
    public static String[] getPuttyCommand(String execString) {
        String puttyDirectory = CbConfiguration.getPuttyDirectory() + File.separator;
        boolean inPuttyDirectory = execString.startsWith(puttyDirectory);
        StringTokenizer st = new StringTokenizer(
                inPuttyDirectory ? execString.substring(puttyDirectory.length()) : execString);
        String[] command = new String[st.countTokens()];
        for (int i = 0; st.hasMoreTokens(); i++) {
            command[i] = st.nextToken();
        }
        if (inPuttyDirectory && command.length > 0) {
            command[0] = puttyDirectory + command[0];
        }
        return command;
    }

    /**
     * Writes the password to a temporary file, rewritten only when the password changes, and
     * returns its path. Files.createTempFile gives it owner-only permissions on POSIX systems; it
     * is deleted when the JVM exits. A null password is written as "null", as "-pw null" gave it.
     */
    private synchronized String getPasswordFile() {
        try {
            if (passwordFile == null) {
                passwordFile = Files.createTempFile("pw", null);
                passwordFile.toFile().deleteOnExit();
            }
            if (!String.valueOf(getPassword()).equals(passwordInFile)) {
                Files.writeString(passwordFile, String.valueOf(getPassword()));
                passwordInFile = String.valueOf(getPassword());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return passwordFile.toString();
    }

    /**
     * @return the identification
     */
    public String getIdentification() {
        return identification;
    }

    /**
     * @param identification
     *            the identification to set
     */
    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public boolean isInFile() {
        return inFile;
    }

    public void setInFile(boolean inFile) {
        this.inFile = inFile;
    }

    /**
     * @return the noOfTotalCPUs
     */
    public int getNoOfTotalCPUs() {
        return noOfTotalCPUs;
    }

    /**
     * @param noOfTotalCPUs
     *            the noOfTotalCPUs to set
     */
    public void setNoOfTotalCPUs(int noOfTotalCPUs) {
        this.noOfTotalCPUs = noOfTotalCPUs;
    }

    public int getTotalRAM() {
        return totalRAM;
    }

    public void setTotalRAM(int totalRAM) {
        this.totalRAM = totalRAM;
    }

    /**
     * Increments before returning, so the first call returns 1. The counter is per instance and
     * restarts at 0 after deserialization.
     */
    public int getiNr() {
        iNr++;
        return this.iNr;
    }

    @Override
    public String toString() {
        // Falls back to the login string when identification is null or empty.
        if (this.identification == null || this.identification.length() < 1) {
            return this.getLoginString();
        }
        return this.identification;
    }

    /**
     * A non-empty identification on either side decides equality by identification alone. Only
     * when both identifications are null or empty do name and user decide.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Machine)) {
            return false;
        }
        Machine other = (Machine) obj;
        if (this.getIdentification() == null && other.getIdentification() != null
                && other.getIdentification().length() > 0) {
            return false;
        } else if (this.getIdentification() != null && this.getIdentification().length() > 0
                && other.getIdentification() == null) {
            return false;
        } else if (this.getIdentification() != null && other.getIdentification() != null) {
            if (this.getIdentification().length() > 0 && other.getIdentification().length() > 0
                    && this.getIdentification().equals(other.getIdentification())) {
                return true;
            }
        } else if (this.getName() == null || other.getName() == null) {
            return false;
        } else if (this.getUser() == null || other.getUser() == null) {
            return false;
        }
        if ((this.getIdentification() == null || this.getIdentification().length() == 0)
                && (other.getIdentification() == null || other.getIdentification().length() == 0)
                && this.getName().equals(other.getName()) && this.getUser().equals(other.getUser())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (this.user == null && this.name == null) {
            return 0;
        } else if (this.getIdentification() == null || this.getIdentification().length() < 1) {
            return name.hashCode() + user.hashCode();
        } else if (this.getIdentification() != null && this.getIdentification().length() > 1) {
            return this.getIdentification().hashCode();
        }
        return 0; // identification of exactly one character
    }

    public void setIsNoNetworkConnection(boolean noNetworkConnection) {
        this.noNetworkConnection = noNetworkConnection;
    }

    public boolean isNoNetworkConnection() {
        return this.noNetworkConnection;
    }

    public static String getPasswordForAll() {
        return passwordForAll;
    }

    public static void setPasswordForAll(String passwordForAll) {
        Machine.passwordForAll = passwordForAll;
    }

    public static boolean isCancelForAll() {
        return cancelForAll;
    }

    public static void setCancelForAll(boolean cancelForAll) {
        Machine.cancelForAll = cancelForAll;
    }

    /**
     * An lfdNo of -1 means no running number. Otherwise the identification becomes "user_N@name",
     * e.g. "u", 2 and "h" give "u_2@h". Such a copy is not equal to the original.
     */
    public Machine getCopyForNew(int lfdNo) {
        Machine newMachine = new Machine();
        newMachine.setName(this.getName());
        newMachine.setGroupName(this.getGroupName());
        newMachine.setUser(this.getUser());
        if (lfdNo != -1) {
            newMachine.setIdentification(this.getUser() + "_" + lfdNo + "@" + this.getName());
        } else if(this.getIdentification()==null || this.getIdentification().isEmpty() || this.getIdentification().equals(DEFAULT_TM_IDENTIFICATION) || this.getIdentification().equals(NEW_IDENTIFICATION)) {
            newMachine.setIdentification(this.getUser() + "@" + this.getName());
        } else {
            newMachine.setIdentification(this.getIdentification());
        }
        newMachine.setWorkingPath(this.getWorkingPath());
        newMachine.setTurbodir(this.getTurbodir());
        newMachine.setTurbomoleVersion(this.getTurbomoleVersion());
        newMachine.setQueue(this.isQueue());
        // The no-argument getters are used, so queue placeholders are copied unsubstituted.
        newMachine.setQueueContentbefor(this.getQueueContentbefor());
        newMachine.setQueueContentafter(this.getQueueContentafter());
        newMachine.setAddParaArchAuto(this.isAddParaArchAuto());
        newMachine.setAddParnodesAuto(this.isAddParnodesAuto());
        newMachine.setQueueCommand(this.getQueueCommand());
        newMachine.setQueueComStatus(this.getQueueComStatus());
        newMachine.setCosmothermdir(this.getCosmothermdir());
        newMachine.setCosmoconfdir(this.getCosmoconfdir());
        newMachine.setRunConfParallel(this.isRunConfParallel());
        newMachine.setNoOfCPU(this.getNoOfCPU());
        newMachine.setMaxAvailCPU(this.getMaxAvailCPU());
        newMachine.setNoOfTotalCPUs(this.getNoOfTotalCPUs());
        newMachine.setTotalRAM(this.getTotalRAM());
        // The copy starts out as not yet stored in a file.
        newMachine.setInFile(false);
        newMachine.setIsNoNetworkConnection(this.isNoNetworkConnection());
        // Runs after setName and setUser, so the password propagation in setPassword looks up the
        // copy's own login string.
        newMachine.setPassword(this.getPassword());
        newMachine.setNoPassword(this.isNoPassword());
        newMachine.setAddLoginParamscp(this.getAddLoginParamscp());
        newMachine.setAddLoginParamssh(this.getAddLoginParamssh());
        // Null directories are skipped, leaving the copy's "" defaults in place.
        if (this.getGromacsDir() != null) {
            newMachine.setGromacsDir(this.getGromacsDir());
        }
        if (this.getVotcaDir() != null) {
            newMachine.setVotcaDir(this.getVotcaDir());
        }
        if (this.getAcpypeDir() != null) {
            newMachine.setAcpypeDir(this.getAcpypeDir());
        }
        if (this.getAmberDir() != null) {
            newMachine.setAmberDir(this.getAmberDir());
        }
        if (this.getBabelDir() != null) {
            newMachine.setBabelDir(this.getBabelDir());
        }
        return newMachine;
    }
}
