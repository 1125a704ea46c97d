/*
 * Loads and saves application preferences as XML, keeping a default and a user preferences file,
 * each with its own DOM document and CbPreferences object. Subclasses read the files and walk the
 * sections through readSettings, parseDocument and addMissingKeys. Each shared parse helper loops
 * over a section's child nodes and moves every known element one way, chosen by a boolean flag:
 * true copies node text into the preferences, false writes preference values back into the node.
 * writeSettings pushes the user preferences into the user document, then serializes it to disk and
 * makes a backup copy. setPreferencesFrom copies a preferences object into static application
 * state (CbPathList, ErrorInformationFrame, CbPreferencesDialog, BasicProcessHandler), and
 * setPreferencesFromAppl copies that state back into the user preferences.
 */
package de.zenrinia.cosmobasics.io.xml;

import de.zenrinia.cosmobasics.constants.ApplicationPathes;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.CbPreferences;
import de.zenrinia.cosmobasics.dialogs.CbPreferencesDialog;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.BasicProcessHandler;
import de.zenrinia.cosmobasics.model.CbPathList;
import de.zenrinia.cosmobasics.util.JHelper;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class preferenceHandler: this is a Singleton-Class to handle the handling with
 * the preference file
 * 
 */
public abstract class CbPreferencesHandler {

	/**
	 * Possibilities for parsing order
	 */
	public static final String PARSE_DEFAULT = "parse_default";
	/**
	 * PARSE_USER and PARSE_ALL let parseProcessing take CPU and memory values from the document;
	 * with PARSE_DEFAULT those values are skipped, and parseJobSettings shows no invalid-path
	 * dialog.
	 */
	public static final String PARSE_USER = "parse_user";
	public static final String PARSE_ALL = "parse_all";

	/**
	 * Static slot read by getInstance and setWindowSettingsForSave; it is not assigned in this
	 * class, so a subclass must store its instance here before those calls work.
	 */
	protected static CbPreferencesHandler preferencesHandler;

	protected File defaultPreferencesFile;
	protected File userPreferencesFile;
	/**
	 * Created once in the constructor; builder is not set by this class.
	 */
	protected final DocumentBuilderFactory factory;
	protected DocumentBuilder builder;

	/**
	 * string containing the order of parsing for the different xml-files
	 */
	protected String typeToParse;

	/**
	 * Document instance for the default xml-preference file
	 */
	protected Document defaultDocument;

	/**
	 * Document instance for the user xml-preference file
	 */
	protected Document userDocument;

	/**
	 * Preferences Instance for the default xml-file
	 */
	protected CbPreferences defaultPreferences;

	/**
	 * Preferences Instance for the user xml-file
	 */
	protected CbPreferences userPreferences;

	/**
	 * unique string identifying the corresponding application
	 */
	protected String application;

	/**
	 * count of cpus usable; initialised to the number of available processors
	 * minus one
	 */
	protected int noCpu = Runtime.getRuntime().availableProcessors() - 1;

	/**
	 * application must be assigned before initUserPreferencesFile runs, because that method
	 * resolves the user file from the field.
	 */
	protected CbPreferencesHandler(String application) {
		factory = DocumentBuilderFactory.newInstance();
		this.application = application;
		defaultPreferencesFile = CbPreferencesXML.getDefaultPrefFileForApp(application);
		initUserPreferencesFile();

	}

	/**
	 * gets the user preference file
	 */
	public final void initUserPreferencesFile() {
		// Public and final, so callers can re-resolve the user file for the same application after
		// construction, and subclasses cannot change how it is resolved.
		userPreferencesFile = CbPreferencesXML.getUserPrefFileForApp(application);
	}

	/**
	 * For Singleton - Get the PreferencesHandlerInstance
	 * 
	 * @return preferenceHandler
	 */
	public static CbPreferencesHandler getInstance() {
		// Returns null until a subclass instance has been stored in preferencesHandler.
		if (preferencesHandler != null) {
			return preferencesHandler;
		}
		return null;
	}

	public abstract CbPreferences getUserPreferences();

	public abstract CbPreferences getDefaultPreferences();

	public abstract boolean readSettings(String typeToParse);

	/**
	 * writeSettings true copies node text into preferences; false writes preference values into
	 * the node. Nodes whose name matches no case, such as whitespace text nodes, are skipped.
	 * Empty text gives per-key fallbacks: StartOnEmptyProject false, SwitchOffJavaException true,
	 * DefaultUserDirectory the application directory, DefaultDataDirectory the user home;
	 * LastUsedDataDirectory, LicenseDirectory and LastSelectedProject keep their current value.
	 */
	protected void parseGeneral(NodeList generalNodes, CbPreferences preferences, boolean writeSettings) {
		for (int r = 0; r < generalNodes.getLength(); r++) {
			Node actNode;
			actNode = generalNodes.item(r);
			if (actNode.getNodeName().equals("VersionNumber")) {
				if (writeSettings) {
					preferences.setVersion(actNode.getTextContent());
				} else {
					actNode.setTextContent(preferences.getVersion());
				}
			} else if (actNode.getNodeName().equals("InstallerDate")) {
				if (writeSettings) {
					preferences.setInstallerDate(actNode.getTextContent());
				} else {
					actNode.setTextContent(preferences.getInstallerDate());
				}
			} else if (actNode.getNodeName().equals("StartOnEmptyProject")) {
				if (writeSettings) {
					if (!"".equals(actNode.getTextContent())) {
						// Only the trimmed text "1" counts as true, so " 1 " gives true while
						// "yes" or "0" gives false.
						preferences.setbStartWithEmptyProject(
								actNode.getTextContent().trim().equals("1"));

					} else {
						preferences.setbStartWithEmptyProject(false);
					}
				} else {
					actNode.setTextContent(preferences.isbStartWithEmptyProject() ? "1" : "0");
				}
			} else if (actNode.getNodeName().equals("CheckForUpdates")) {
				if (writeSettings) {
					parseCheckForUpdate(preferences, actNode);
				} else {
					saveCheckForUpdate(preferences, actNode);
				}
			} else if (actNode.getNodeName().equals("SwitchOffJavaException")) {
				if (writeSettings) {
					if (!"".equals(actNode.getTextContent())) {
						preferences.setSwitchOffJavaExceptionWarning(
								actNode.getTextContent().trim().equals("1"));

					} else {
						// Unlike the other flags here, an empty node defaults to true.
						preferences.setSwitchOffJavaExceptionWarning(true);
					}
				} else {
					actNode.setTextContent(preferences.isSwitchOffJavaExceptionWarning() ? "1" : "0");
				}
			} else if (actNode.getNodeName().equals("WorkingDirectory")) {
				if (writeSettings) {
					preferences.setLastUserDir(actNode.getTextContent());
				} else {
					// The saved working directory is the default user directory when it is set to
					// be used on start, otherwise the last used one; on reading, the value always
					// lands in lastUserDir.
					if(preferences.isbUseUserDir()){
						actNode.setTextContent(preferences.getUserDirPath());
					}else{
						actNode.setTextContent(preferences.getLastUserDir());
					}
					
				}
			} else if (actNode.getNodeName().equals("DefaultUserDirectory")) {
				if (writeSettings) {
					if (!"".equals(actNode.getTextContent())) {
						preferences.setUserDirPath(actNode.getTextContent().trim());
					} else {
						preferences.setUserDirPath(CbConfiguration.getApplDirectory());
					}
				} else {
					actNode.setTextContent(preferences.getUserDirPath());
				}
			} else if (actNode.getNodeName().equals("DefaultDataDirectory")) {
				if (writeSettings) {
					if (!"".equals(actNode.getTextContent())) {
						preferences.setDataDirPath(actNode.getTextContent().trim());
					} else {
						preferences.setDataDirPath(CbConfiguration.getUserHome());
					}
				} else {
					actNode.setTextContent(preferences.getDataDirPath());
				}
			} else if (actNode.getNodeName().equals("LastUsedDataDirectory")) {
				if (writeSettings) {
					if (!"".equals(actNode.getTextContent())) {
						preferences.setLastDataDir(actNode.getTextContent().trim());
					} 
				} else {
					// Same rule as WorkingDirectory: with the use-on-start flag set, the default
					// data directory replaces the last used one in the file.
					if(preferences.isbUseDataDir()){
						actNode.setTextContent(preferences.getDataDirPath());
					}else{
						actNode.setTextContent(preferences.getLastDataDir());
					}
				}
			} else if (actNode.getNodeName().equals("UseDefaultUserDirectoryOnStart")) {
				if (writeSettings) {
					if (!"".equals(actNode.getTextContent())) {
						preferences.setbUseUserDir(actNode.getTextContent().trim().equals("1"));
					} else {
						preferences.setbUseUserDir(false);
					}
				} else {
					actNode.setTextContent(preferences.isbUseUserDir() ? "1" : "0");
				}
			} else if (actNode.getNodeName().equals("UseDefaultDataDirectoryOnStart")) {
				if (writeSettings) {
					if (!"".equals(actNode.getTextContent())) {
						preferences.setbUseDataDir(actNode.getTextContent().trim().equals("1"));
					} else {
						preferences.setbUseDataDir(false);
					}
				} else {
					actNode.setTextContent(preferences.isbUseDataDir() ? "1" : "0");
				}
			} else if (actNode.getNodeName().equals("adobePath")) {
				if (writeSettings) {
					// The path is stored in static CbConfiguration, not in the preferences object,
					// and empty text leaves the current value untouched.
					if ( actNode.getTextContent() != null && actNode.getTextContent().length() > 0) {
						CbConfiguration.setADOBE_PATH(actNode.getTextContent());
					}
				} else {

					// A path is saved only if it is non-blank and exists on disk; otherwise the
					// element is cleared to an empty string.
					if ( CbConfiguration.getADOBE_PATH() != null &&
							CbConfiguration.getADOBE_PATH().trim().length() > 0 && new File(CbConfiguration.getADOBE_PATH()).exists()) {
						actNode.setTextContent(CbConfiguration.getADOBE_PATH());
					} else {
						actNode.setTextContent("");
					}
				}
			} else if (actNode.getNodeName().equals("browserPath")) {
				if (writeSettings) {
					preferences.setBrowserPath(actNode.getTextContent());
				} else {
					actNode.setTextContent(preferences.getBrowserPath());
				}
			} else if (actNode.getNodeName().equals("LicenseDirectory")) {
				if (writeSettings) {
					if (!"".equals(actNode.getTextContent())) {
						// check whether absolute or relative path
						if (actNode.getTextContent().startsWith("..")) {
							preferences.setLicenseDirPath(new File(
									CbConfiguration.getUserDir() + File.separator
											+ actNode.getTextContent().trim()).getAbsolutePath());
						} else {
							preferences.setLicenseDirPath(actNode.getTextContent().trim());
						}
					}
				} else {
					actNode.setTextContent(userPreferences.getLicenseDirPath());
				}
			} else if (actNode.getNodeName().equals("LastSelectedProject")) {
				if (writeSettings) {
					if (!"".equals(actNode.getTextContent())) {
						preferences.setLastProject(actNode.getTextContent().trim());
					}
				} else {
					actNode.setTextContent(preferences.getLastProject());
				}
			} 
		}
	}

	/**
	 * Reads the CheckForUpdates node and its attributes into the preferences
	 * 
	 * @param preferences
	 * @param actNode
	 */
	protected void parseCheckForUpdate(CbPreferences preferences, Node actNode) {
		// Text must be exactly "1", untrimmed, to enable update checks. When the node has any
		// attribute at all, both interval and lastUpdate are read from it.
		preferences.setbCheckForUpdates(actNode.getTextContent().equals("1"));
		if (actNode.hasAttributes()) {
			preferences.setCheckForUpdatesInterval(
					actNode.getAttributes().getNamedItem("interval").getTextContent());
			preferences.setLastUpdate(
					actNode.getAttributes().getNamedItem("lastUpdate").getTextContent());
		}
	}

	/**
	 * saves the sub part of the CheckForUpDate into the corresponding node
	 * 
	 * @param preferences
	 * @param actNode
	 */
	protected void saveCheckForUpdate(CbPreferences preferences, Node actNode) {
		// Attributes are updated only if the element already carries attributes; none are created
		// here.
		actNode.setTextContent(preferences.isbCheckForUpdates() ? "1" : "0");
		if (actNode.hasAttributes()) {
			actNode.getAttributes().getNamedItem("interval")
					.setTextContent(preferences.getCheckForUpdatesInterval());
			actNode.getAttributes().getNamedItem("lastUpdate")
					.setTextContent(preferences.getLastUpdate());
		}
	}

	/**
	 * Same direction flag as parseGeneral. typeToParse must be non-null here, because the
	 * TmoleXPath branch compares it without a null check.
	 */
	protected void parseJobSettings(NodeList jobSettingsNodes, CbPreferences preferences,
			boolean writeSettings) {
		for (int n = 0; n < jobSettingsNodes.getLength(); n++) {
			Node actNode = jobSettingsNodes.item(n);
			if (actNode.getNodeName().equals("mopacPath")) {
				if (writeSettings) {
					preferences.setMopacPath(actNode.getTextContent());
				} else {
					actNode.setTextContent(preferences.getMopacPath());
				}
			} else if (actNode.getNodeName().equals("execuablePath")) {
				if (writeSettings) {
					preferences.setBinaryPath(actNode.getTextContent());
				} else {
					actNode.setTextContent(preferences.getBinaryPath());
				}
			} else if (actNode.getNodeName().equals("TmoleXPath")) {
				// Empty text leaves the stored path unchanged. When the running application is
				// TmoleX, the trimmed path is taken as is, with flag true.
				if (writeSettings) {
					if (!"".equals(actNode.getTextContent())) {
						if (CbConfiguration.APPLICATION.equals("TmoleX")) {
							preferences.setPathToTxDir(actNode.getTextContent().trim(), true);
						} else {
							String pathToTmoleX;
							// A path ending in "Tmolex" (case-sensitive) is reduced to its parent;
							// for example "/opt/x/Tmolex" becomes "/opt/x". getParent can return
							// null, which the null checks below handle.
							if (actNode.getTextContent().trim().endsWith("Tmolex")) {
								pathToTmoleX = new File(actNode.getTextContent().trim()).getParent();
							} else {
								pathToTmoleX = actNode.getTextContent().trim();
							}
							// path equals the program directory: prefer the known TmoleX application path
							if (pathToTmoleX != null && new File(pathToTmoleX).exists() && new File(
									pathToTmoleX).getAbsolutePath().equals(new File(CbConfiguration.getProgDirectory()).getAbsolutePath())){
								if (ApplicationPathes.getTmoleXAppPath() != null) {
									preferences.setPathToTxDir(ApplicationPathes.getTmoleXAppPath(),false);									
								}else{
									preferences.setPathToTxDir(pathToTmoleX,false);
								}
								
								
							} 
							// only take the path when the application is actually installed there
							else if (pathToTmoleX != null && new File(pathToTmoleX).exists() 
									&& ApplicationPathes.applicationInstalled(new File(pathToTmoleX))){
								preferences.setPathToTxDir(pathToTmoleX,false);
							
							} else {
								// The warning dialog is tested on the raw, untrimmed node text,
								// and is shown only when reading user or combined settings.
								if (!typeToParse.equals(PARSE_DEFAULT)) {
									if (!"".equals(actNode.getTextContent())) {
										if (!new File(actNode.getTextContent()).exists() || !ApplicationPathes.applicationInstalled(new File(actNode.getTextContent()))){											
											JOptionPane.showMessageDialog(
													ErrorInformationFrame.getInstance(),
													CbConfiguration.resBCbasics.getString("MESS_INVALID_TMOLEX_PATH_FOUND"));
											
										} 
									} 
								}
								// Fallback order: the known TmoleX application path, else the
								// program directory.
								if (ApplicationPathes.getTmoleXAppPath() != null) {
									preferences.setPathToTxDir(ApplicationPathes.getTmoleXAppPath(),false);
									
								} else {
									pathToTmoleX = CbConfiguration.getProgDirectory();
									preferences.setPathToTxDir(pathToTmoleX,false);
									
								}
								
							}

						}
					}
				} else {
					actNode.setTextContent(preferences.getPathToTxDir());
				}
			}
		}
	}
	
	/**
	 * Hook that does nothing here; subclasses override it to handle their result section.
	 */
	protected void parseResultSettings(NodeList resultSettingsNodes, CbPreferences basicpreferences,
			boolean b) {
		// Will be overriden from the different implementations
	}
	
	/**
	 * Hook that does nothing here; subclasses override it to handle their favorites section.
	 */
	protected void parseFavoritesSettings(NodeList favoritesSettingsNodes, CbPreferences basicpreferences,
			boolean b) {
		// Will be overriden from the different implementations
	}
	
	/**
	 * Numeric values are taken from the document only when typeToParse is PARSE_USER or PARSE_ALL,
	 * so a defaults-only parse keeps the current values. Empty text changes nothing. A non-numeric
	 * value resets to a fallback: 1 CPU, 1 CPU per job, 1024 for memory.
	 */
	protected void parseProcessing(NodeList processingNodes, CbPreferences preferences,
			boolean writeSettings) {
		for (int p = 0; p < processingNodes.getLength(); p++) {
			Node actNode = processingNodes.item(p);
			switch (actNode.getNodeName()) {
				case "CpusToUse":
					if (writeSettings) {
						if (!"".equals(actNode.getTextContent())) {
							try {
								if ((typeToParse.equals(PARSE_USER)) || (typeToParse.equals(PARSE_ALL))) {
									// -1 selects an automatic count: 2 when the machine reports
									// more than 2 processors, else 1. For example 8 processors
									// give 2, and 2 processors give 1.
									if (Integer.parseInt(actNode.getTextContent()) == -1) {
										OperatingSystemMXBean mxbean = ManagementFactory
												.getOperatingSystemMXBean();
										if (((com.sun.management.OperatingSystemMXBean) mxbean).getAvailableProcessors() > 2) {
											preferences.setNumberOfCpuUsage(2);
										} else {
											preferences.setNumberOfCpuUsage(1);
										}
									} else {
										preferences.setNumberOfCpuUsage(Integer.parseInt(actNode.getTextContent()));
									}
								}
							} catch (NumberFormatException | DOMException e) {
								preferences.setNumberOfCpuUsage(1);
							}
						}

					} else {
						actNode.setTextContent(String.valueOf(preferences.getNumberOfCpuUsage()));
					}
					break;
				case "CpusToUsePerJob":
					if (writeSettings) {
						if (!"".equals(actNode.getTextContent())) {
							try {
								if ((typeToParse.equals(PARSE_USER)) || (typeToParse.equals(PARSE_ALL))) {
									preferences.setNumberOfCpuUsagePerJob(Integer.parseInt(actNode.getTextContent()));
								}
							} catch (NumberFormatException | DOMException e) {
								preferences.setNumberOfCpuUsagePerJob(1);
							}

						}
					} else {
						actNode.setTextContent(String.valueOf(preferences.getNumberOfCpuUsagePerJob()));
					}
					break;
				case "MaxMemoryVre":
					if (writeSettings) {
						if (!"".equals(actNode.getTextContent())) {
							try {
								if ((typeToParse.equals(PARSE_USER)) || (typeToParse.equals(PARSE_ALL))) {
									// The document value is stored as the initial maximum memory,
									// while saving writes the current getMaxMemory value.
									preferences.setMaxMemoryInitial(Integer.parseInt(actNode.getTextContent()));
								}
							} catch (NumberFormatException | DOMException e) {
								preferences.setMaxMemoryInitial(1024);
							}
						}

					} else {
						actNode.setTextContent(String.valueOf(preferences.getMaxMemory()));
					}
					break;
				case "ShowMemoryUsage":
					if (writeSettings) {
						// Not gated by typeToParse; Boolean.parseBoolean yields true only for
						// "true", ignoring case, so "1" reads as false.
						preferences.setbShowMemoryUsage(Boolean.parseBoolean(actNode.getTextContent()));
					} else {
						actNode.setTextContent(Boolean.toString(preferences.isbShowMemoryUsage()));
					}
					break;

				default:
					break;
			}
		}
	}
	
	/**
	 * Values are parsed with Integer.parseInt and nothing here catches a NumberFormatException, so
	 * non-numeric or empty text propagates out of this method.
	 */
	protected void parseAppearance(NodeList appearanceNodes, CbPreferences preferences,
			boolean writeSettings) {
		// Carries the width read from MainFrameWidth into the MainFramePosX check. It stays 0
		// unless MainFrameWidth comes before MainFramePosX in document order.
		int realFrameWidthHelper = 0;
		for (int p = 0; p < appearanceNodes.getLength(); p++) {
			Node actNode = appearanceNodes.item(p);
			switch (actNode.getNodeName()) {
				case "FontTypeOnStartup":
					if (writeSettings) {
						preferences.setFontType(Integer.parseInt(actNode.getTextContent()));
					} else {
						actNode.setTextContent(String.valueOf(preferences.getFontType()));
					}
					break;

				case "FontSizeOnStartup":
					if (writeSettings) {
						preferences.setFontSize(Integer.parseInt(actNode.getTextContent()));
					} else {
						actNode.setTextContent(String.valueOf(preferences.getFontSize()));
					}
					break;
				case "LayoutStyleOnStartup":
					if (writeSettings) {
						preferences.setLayoutStyle(Integer.parseInt(actNode.getTextContent()));
					} else {
						actNode.setTextContent(String.valueOf(preferences.getLayoutStyle()));
					}
					break;
				case "MainFrameMaxSize":
					if (writeSettings) {
						preferences.setMainFrameMaxSize(Integer.parseInt(actNode.getTextContent()));
					} else {
						actNode.setTextContent(String.valueOf(preferences.getMainFrameMaxSize()));
					}
					break;
				case "MainFrameMinSize":
					if (writeSettings) {
						preferences.setMainFrameMinSize(Integer.parseInt(actNode.getTextContent()));
					} else {
						actNode.setTextContent(String.valueOf(preferences.getMainFrameMinSize()));
					}
					break;
				case "MainFrameWidth":
					if (writeSettings) {

						preferences.setMainFrameWidth(Integer.parseInt(actNode.getTextContent()));
						realFrameWidthHelper = Integer.parseInt(actNode.getTextContent());
					} else {
						actNode.setTextContent(String.valueOf(preferences.getMainFrameWidth()));
					}
					break;
				case "MainFrameHeight":
					if (writeSettings) {
						preferences.setMainFrameHeight(Integer.parseInt(actNode.getTextContent()));
					} else {
						actNode.setTextContent(String.valueOf(preferences.getMainFrameHeight()));
					}
					break;
				case "MainFramePosX":
					GraphicsEnvironment ge = GraphicsEnvironment
							.getLocalGraphicsEnvironment();
					GraphicsDevice[] gs = ge.getScreenDevices();
					int counterHelper = gs.length;
					if (writeSettings) {
						int realFramePositionX = Integer.parseInt(actNode.getTextContent());
						int framePositionXHelper = realFramePositionX;
						// On a single screen, a stored x that would push the frame past the right
						// edge is rejected and the current x is kept; for example, with screen
						// width 1920, width 800 and x 1500, 2300 > 1920 keeps the old x. With two
						// or more screens, the stored x is always taken.
						if (counterHelper < 2 && (realFramePositionX
								+ realFrameWidthHelper) > Toolkit.getDefaultToolkit()
										.getScreenSize().width) {
							framePositionXHelper = preferences.getMainFramePosX();
						}
						preferences.setMainFramePosX(framePositionXHelper);
					} else {
						actNode.setTextContent(String.valueOf(preferences.getMainFramePosX()));
					}
					break;
				case "MainFramePosY":
					if (writeSettings) {
						preferences.setMainFramePosY(Integer.parseInt(actNode.getTextContent()));
					} else {
						actNode.setTextContent(String.valueOf(preferences.getMainFramePosY()));
					}
					break;

				default:
					break;
			}
		}
	}
	

	/**
	 * Implemented by subclasses to dispatch a document's sections to the parse helpers, using the
	 * same direction flag.
	 */
	protected abstract void parseDocument(Document document, CbPreferences preferences,
			boolean writeSettings);
	
	/**
	 * Implemented by subclasses to add elements the user document lacks; called on save after
	 * parseDocument.
	 */
	protected abstract void addMissingKeys(Document document, CbPreferences preferences);

	

	/**
	 * Saves the current preferences into the user-xmlfile
	 * 
	 * @throws Exception
	 */
	public void writeSettings() throws Exception {
		// The DOMSource wraps userDocument by reference, so updates made after it is created are
		// still serialized. The order matters: parseDocument with false first writes
		// userPreferences into existing nodes, then addMissingKeys adds absent ones, and only then
		// is the file written. The backup is made only after a successful write. IO or transform
		// failures are logged, shown in a dialog and rethrown as a generic Exception with a
		// localized message.
		try {
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer;
			transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("method", "xml");
			transformer.setOutputProperty("media-type", "text/xml");
			// Processor-specific output key that sets the indentation width to 3 spaces; the
			// standard INDENT key only turns indenting on.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");
			DOMSource source = new DOMSource(userDocument);

			parseDocument(userDocument, userPreferences, false);

			addMissingKeys(userDocument,getUserPreferences());
			
			
			userDocument.normalizeDocument();
			try (FileOutputStream os = new FileOutputStream(userPreferencesFile)) {
				StreamResult result = new StreamResult(os);
				transformer.transform(source, result);
			}
			// Save a backup every time
			backupSettingsFile();
		} catch (IOException | IllegalArgumentException | TransformerException e) {
			CbLog.getErrorLogger().log(Level.WARNING, CbConfiguration.resBCbasics.getString("MESS_SOMETHING_WENT_WRONG_WHILE_WRITING_THE_SETTINGS_FILE"), e);
			JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), e.getLocalizedMessage());
			throw new Exception(CbConfiguration.resBCbasics.getString("MESS_SOMETHING_WENT_WRONG_WHILE_WRITING_THE_SETTINGS_FILE"));
		}
	}

	/**
	 * When something changes in the window settings
	 */
	public void setWindowSettingsForSave() {
		// Sizes come from CbPathList, and the position comes from the live frame, so both
		// preferencesHandler and the ErrorInformationFrame instance must exist before this is
		// called.
		getUserPreferences().setMainFrameMaxSize(CbPathList.getMainFrameMaxSize());
		getUserPreferences().setMainFrameMinSize(CbPathList.getMainFrameMinSize());
		getUserPreferences().setMainFrameWidth(CbPathList.getMainFrameWidth());
		getUserPreferences().setMainFrameHeight(CbPathList.getMainFrameHeight());
		preferencesHandler.getUserPreferences().setMainFramePosX(ErrorInformationFrame.getInstance().getX());
		preferencesHandler.getUserPreferences().setMainFramePosY(ErrorInformationFrame.getInstance().getY());
		
	}

	/**
	 * Applies the given preferences to the application
	 */
	public void setPreferencesFrom(CbPreferences preferences) {
		// Pushes every section of the given preferences into application state; the reverse
		// direction is setPreferencesFromAppl.
		setNonChangeablePreferences(preferences);
		setGeneralPreferences(preferences);
		setAppearancePreferences(preferences);
		setJobPreferences(preferences);
		setProcessingPreferences(preferences);
		setResultsPreferences(preferences);
	}

	/**
	 * Copies paths, installer date, last data directory, frame size limits, frame size and version
	 * into CbPathList.
	 */
	public void setNonChangeablePreferences(CbPreferences preferences) {
		// User is not allowed to change
		// browser path
		CbPathList.setAcrobat_path(preferences.getAdobePath());
		CbPathList.setBrowser_path(preferences.getBrowserPath());
		CbPathList.setInstallerDate(preferences.getInstallerDate());
		CbPathList.setLastDataDirectory(preferences.getLastDataDir());
		CbPathList.setMainFrameHeight(preferences.getMainFrameHeight());
		CbPathList.setMainFrameMaxSize(preferences.getMainFrameMaxSize());
		CbPathList.setMainFrameMinSize(preferences.getMainFrameMinSize());
		CbPathList.setMainFrameWidth(preferences.getMainFrameWidth());
		CbPathList.setMopacPath(preferences.getMopacPath());
		CbPathList.setVersionNumber(preferences.getVersion());
	}

	/**
	 * applies the general preferences
	 */
	public void setGeneralPreferences(CbPreferences preferences) {
		CbPathList.setDefDataDirectory(preferences.getDataDirPath());
		CbPathList.setDefUserDirectory(preferences.getUserDirPath());
		CbPathList.setUseDefDataDirectoryOnStart(preferences.isbUseDataDir());
		CbPathList.setUseDefUserDirectoryOnStart(preferences.isbUseUserDir());
		CbPathList.setLicenseDirectory(preferences.getLicenseDirPath());
		// copy variable for startup "Switch to empty project"
		ErrorInformationFrame.START_WITH_EMPTY_PROJECTLIST = preferences.isbStartWithEmptyProject();
	}

	/**
	 * applies the appearance preferences of the user preferences
	 */
	public void setAppearancePreferences(CbPreferences preferences) {
		// Font and layout are read from getUserPreferences(). The layout is reapplied to the frame
		// only when the stored style differs from the current one and the frame exists, so
		// repeated calls with the same style leave the window alone.
		CbPreferencesDialog.setFONT_TYPE(getUserPreferences().getFontType());
		CbPreferencesDialog.setFONT_SIZE(getUserPreferences().getFontSize());
		if (ErrorInformationFrame.WINDOW_STYLE != getUserPreferences().getLayoutStyle()) {
			ErrorInformationFrame.WINDOW_STYLE = getUserPreferences().getLayoutStyle();
			if (ErrorInformationFrame.getInstance() != null) {
				ErrorInformationFrame.getInstance().useOptionNetbook();
			}
		}
	}

	
	/** applies the job preferences */
	public void setJobPreferences(CbPreferences preferences) {
		// user is not allowed to change
		CbPathList.setBinary_path(preferences.getBinaryPath());
		// Stores the TmoleX install directory resolved by parseJobSettings in CbPathList.
		CbPathList.setTmolexInstallDir(preferences.getPathToTxDir());

	}

	/** applies the processing preferences */
	public void setProcessingPreferences(CbPreferences preferences) {

		// One CPU count feeds three places: the frame's static setting, the process handler and
		// noCpu, which replaces its startup value of available processors minus one.
		ErrorInformationFrame.CPUS_TO_USE = preferences.getNumberOfCpuUsage();

		BasicProcessHandler.setAvailableProcessors(preferences.getNumberOfCpuUsage());

		noCpu = preferences.getNumberOfCpuUsage();
		ErrorInformationFrame.CPUS_TO_USE_PER_JOB = preferences.getNumberOfCpuUsagePerJob();

	}


	
	/**
	 * Hook that does nothing here; subclasses override it to apply result settings.
	 */
	public void setResultsPreferences(CbPreferences preferences) {
		// Will be overriden from the different implementations
		
	}
	
	
	/**
	 * Reverse of setPreferencesFrom: it collects the current application state into
	 * userPreferences, typically before writeSettings. The compound, favorites and results steps
	 * do nothing in this class.
	 */
	public void setPreferencesFromAppl() {
		setNonChangeablePreferencesFromAppl();
		setAppearancePreferencesFromAppl();
		setGeneralPreferencesFromAppl();
		setJobPreferencesFromAppl();
		setProcessingPreferencesFromAppl();

		setCompoundsPreferencesFromAppl();
		setFavPreferencesFromAppl();
		setResultsPreferencesFromAppl();
	}

	/**
	 * Mirrors setNonChangeablePreferences in reverse, reading from CbPathList.
	 */
	public void setNonChangeablePreferencesFromAppl() {
		// User is not allowed to change
		// browser path
		getUserPreferences().setBrowserPath(CbPathList.getBrowser_path());
		getUserPreferences().setInstallerDate(CbPathList.getInstallerDate());
		getUserPreferences().setLastDataDir(CbPathList.getLastDataDirectory());
		getUserPreferences().setMainFrameHeight(CbPathList.getMainFrameHeight());
		getUserPreferences().setMainFrameMaxSize(CbPathList.getMainFrameMaxSize());
		getUserPreferences().setMainFrameMinSize(CbPathList.getMainFrameMinSize());
		getUserPreferences().setMainFrameWidth(CbPathList.getMainFrameWidth());
		getUserPreferences().setMopacPath(CbPathList.getMopacPath());
		getUserPreferences().setVersion(CbPathList.getVersionNumber());

	}

	/**
	 * copies the general settings of the application into the user preferences
	 */
	public void setGeneralPreferencesFromAppl() {
		// Reverse of setGeneralPreferences, copying directory settings and the empty-project flag
		// back into userPreferences.
		userPreferences.setDataDirPath(CbPathList.getDefDataDirectory());
		userPreferences.setUserDirPath(CbPathList.getDefUserDirectory());
		userPreferences.setbUseDataDir(CbPathList.isUseDefDataDirectoryOnStart());
		userPreferences.setbUseUserDir(CbPathList.isUseDefUserDirectoryOnStart());
		getUserPreferences().setLicenseDirPath(CbPathList.getLicenseDirectory());
		userPreferences.setbStartWithEmptyProject(ErrorInformationFrame.START_WITH_EMPTY_PROJECTLIST);

	}

	/**
	 * copies the appearance settings of the application into the user preferences
	 */
	public void setAppearancePreferencesFromAppl() {
		// Reverse of setAppearancePreferences.
		userPreferences.setLayoutStyle(ErrorInformationFrame.WINDOW_STYLE);
		userPreferences.setFontType(CbPreferencesDialog.getFONT_TYPE());
		userPreferences.setFontSize(CbPreferencesDialog.getFONT_SIZE());
	}

	/** copies the job settings of the application into the user preferences */
	public void setJobPreferencesFromAppl() {
		// user is not allowed to change
		getUserPreferences().setBinaryPath(CbPathList.getBinary_path());
		// A null or empty install dir in the application is not copied, so it cannot overwrite the
		// stored path; a copied path is stored with flag true.
		if (CbPathList.getTmolexInstallDir() != null && CbPathList.getTmolexInstallDir().length() > 0) {
			getUserPreferences().setPathToTxDir(CbPathList.getTmolexInstallDir(),true);
		}
	}

	/** copies the processing settings of the application into the user preferences */
	public void setProcessingPreferencesFromAppl() {
		// Reverse of setProcessingPreferences; noCpu is not read back.
		userPreferences.setNumberOfCpuUsage(ErrorInformationFrame.CPUS_TO_USE);
		userPreferences.setNumberOfCpuUsagePerJob(ErrorInformationFrame.CPUS_TO_USE_PER_JOB);
	}

	

	/**
	 * Hook that does nothing here; subclasses fill in compound settings.
	 */
	public synchronized void setCompoundsPreferencesFromAppl() {

	}

	/**
	 * Hook that does nothing here; subclasses fill in favorites settings.
	 */
	public void setFavPreferencesFromAppl() {

	}

	/**
	 * Hook that does nothing here; subclasses fill in result settings.
	 */
	public void setResultsPreferencesFromAppl() {

	}

	public File getDefaultPreferencesFile() {
		return defaultPreferencesFile;
	}

	public void setDefaultPreferencesFile(File defaultPreferencesFile) {
		this.defaultPreferencesFile = defaultPreferencesFile;
	}

	public File getUserPreferencesFile() {
		return userPreferencesFile;
	}

	public void setUserPreferencesFile(File userPreferencesFile) {
		this.userPreferencesFile = userPreferencesFile;
	}

	public File getBackupFile() {

		// The backup sits in the same directory, named with the user file name up to its first dot
		// plus the bundle's backup extension; for example "prefs.user.xml" gives "prefs" plus that
		// extension. A name without a dot makes indexOf return -1, and substring then throws.
		return new File(userPreferencesFile.getParent() + File.separator
				+ userPreferencesFile.getName().substring(0,
						userPreferencesFile.getName().indexOf("."))
				+ CbConfiguration.resBCbasics.getString("EXT_BACKUP_SAVE"));

	}

	public void backupSettingsFile() {
		// A failed copy is reported in a dialog that names both paths, but is not rethrown, so
		// writeSettings still completes.
		try {
			JHelper.copyFile(userPreferencesFile, getBackupFile());

		} catch (IOException e) {
			JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(),
					CbConfiguration.resBCbasics.getString("MESS_ERROR_ON_COPYING_FILE") + userPreferencesFile.getPath()
							+ "\n" + getBackupFile().getPath());
		}
	}

}
