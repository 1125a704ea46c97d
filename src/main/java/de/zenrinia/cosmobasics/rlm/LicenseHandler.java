/*
 * Reads a license file through an RlmHandle and builds a list of LicenseData entries that callers
 * later query. The constructor first checks out the "info" license to get the customer, contract
 * and issuer. Only if that succeeds does it try a checkout for every product in a fixed
 * product-to-version table, adding at most one entry per product. isLicenseOkayForApp decides from
 * the first entry for a product and records that entry and its nodelock flag for
 * lastCheckIsNodelock and getLastCheckedLicense. getLicenseInfo and getLicenseInfoFormated render
 * the same list and customer fields as text tables.
 */
package de.zenrinia.cosmobasics.rlm;

import com.reprisesoftware.rlm.RlmException;
import com.reprisesoftware.rlm.RlmHandle;
import com.reprisesoftware.rlm.RlmLicense;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;

public class LicenseHandler {
    /**
     * Supplies the localized column and row titles used by getLicenseInfo and
     * getLicenseInfoFormated.
     */
    public static final ResourceBundle resBCbasics = CbConfiguration.getResourceFor("COSMObasics");
    public static final String APP_TEST = "testprodukt";
    public static final String APP_COSMOBASE = "cosmobase";
    public static final String APP_COSMOBASE_VERSION = "17.00";
    public static final String APP_COSMOBASE_FF = "cosmobaseff";
    public static final String APP_COSMOBASE_FF_VERSION = "15.0";
    public static final String APP_COSMOBASE_IL = "cosmobaseil";
    public static final String APP_COSMOBASE_IL_VERSION = "15.0";
    public static final String APP_COSMOCONF = "cosmoconf";
    public static final String APP_COSMOCONF_VERSION = "4.3";
    public static final String APP_COSMOMIC = "cosmomic";
    public static final String APP_COSMOMIC_VERSION = "19.00";
    public static final String APP_COSMOPERM = "cosmoperm";
    public static final String APP_COSMOPERM_VERSION = "19.00";
    public static final String APP_COSMOPLEX = "cosmoplex";
    public static final String APP_COSMOPLEX_VERSION = "19.00";
    public static final String APP_COSMOQUICK = "cosmoquick";
    public static final String APP_COSMOQUICK_VERSION = "1.5";
    public static final String APP_COSMOSAR3D = "cosmosar3d";
    public static final String APP_COSMOSAR3D_VERSION = "1.99";
    public static final String APP_COSMOSIM3D = "cosmosim3d";
    public static final String APP_COSMOSIM3D_VERSION = "1.99";
    public static final String APP_COSMOTHERM = "cosmotherm";
    public static final String APP_COSMOTHERM_VERSION = "19.00";
    public static final String APP_INFO = "info";
    public static final String APP_INFO_VERSION = "1.0";
    public static final String APP_TURBOMOLE = "turbomole";
    public static final String APP_TURBOMOLE_VERSION = "7.3";
    /**
     * The status values are localized resource texts, and entries are told apart only by string
     * equality, so two statuses whose texts were equal could not be distinguished in
     * isLicenseOkayForApp.
     */
    public static final String STATUS_BAD_DATE = CbConfiguration.getResBString("STATUS_BAD_DATE");
    public static final String STATUS_BAD_HOST_ID = CbConfiguration.getResBString("STATUS_BAD_HOST_ID");
    public static final String STATUS_BAD_KEY = CbConfiguration.getResBString("STATUS_BAD_KEY");
    public static final String STATUS_BAD_SIGN = CbConfiguration.getResBString("STATUS_BAD_SIGN");
    public static final String STATUS_DEMO = CbConfiguration.getResBString("STATUS_DEMO");
    public static final String STATUS_EXIRED_VERSION = CbConfiguration.getResBString("STATUS_EXIRED");
    public static final String STATUS_NEWER_VERSION = CbConfiguration.getResBString("STATUS_NEWER_VERSION");
    public static final String STATUS_VALID = CbConfiguration.getResBString("STATUS_VALID");
    public static final String STATUS_WRONG_VERSION = CbConfiguration.getResBString("STATUS_WRONG_VERSION");
    /**
     * Compared against the upper-cased host ID in setLicenseData, so "any" or "Any" also match.
     */
    public static final String HOST_ID_ANY = "ANY";

    // rlm data
    private RlmHandle rlmHandle;
    /**
     * Becomes true only after the info license was read and every product in the table was
     * checked; it stays false if the info checkout or the handle creation fails.
     */
    private boolean bHandlerOkay = false;
    /**
     * Maps each product name to the minimum version to request; APP_TEST and APP_INFO are not in
     * it, so they never get an entry.
     */
    private HashMap<String, String> cosmoLicenseProducts;

    // licenses
    private ArrayList<LicenseData> licenses;

    // keys for info license
    private String customer = "";
    /**
     * Filled from the info license's contract field.
     */
    private String custId = "";
    private String issuer = "";
    
    /**
     * Defaults to true and is reset to true whenever a check finds no deciding entry.
     */
    private boolean bLastCheckIsNodelock = true;
    /**
     * Holds the entry matched by the last isLicenseOkayForApp call even when that call returned
     * false, or null if no entry matched.
     */
    private LicenseData lastCheckedLicense;

    public LicenseHandler(String absolutePathToLicenseFile) {
        try {
            rlmHandle = new RlmHandle(absolutePathToLicenseFile, "", "");
            this.licenses = new ArrayList<>();            
            // The info license must be checked out first; if it fails, no product is checked and
            // the licenses list stays empty.
            if (!setInfoLicense()) {
                bHandlerOkay = false;
            } else {
                setCosmoLicenseProducts();
                // Iteration follows HashMap order, so entries land in the licenses list in an
                // unspecified order, not in the order of the puts.
                for (Map.Entry<String, String> cosmoLicenseProduct : cosmoLicenseProducts.entrySet()) {
                    String key = cosmoLicenseProduct.getKey();
                    String value = cosmoLicenseProduct.getValue();
                    // Each call adds zero or one entry for the product.
                    checkLicenseFor(key, value);
                }
                bHandlerOkay = true;
            }
        } catch (RlmException e) {
            e.printStackTrace();
            CbLog.getErrorLogger().log(Level.WARNING, CbConfiguration.getResBString("MESS_ERROR_ON_INSTANTIATE_RLM_HANDLER") + CbConfiguration.getRlmLicenseFilePath(), e);
        }
    }

    /**
     * The keys are distinct, so each product is checked exactly once per construction.
     */
    private void setCosmoLicenseProducts() {
        this.cosmoLicenseProducts = new HashMap<>();
        this.cosmoLicenseProducts.put(APP_COSMOBASE, APP_COSMOBASE_VERSION);
        this.cosmoLicenseProducts.put(APP_COSMOBASE_FF, APP_COSMOBASE_FF_VERSION);
        this.cosmoLicenseProducts.put(APP_COSMOBASE_IL, APP_COSMOBASE_IL_VERSION);
        this.cosmoLicenseProducts.put(APP_COSMOCONF, APP_COSMOCONF_VERSION);
        this.cosmoLicenseProducts.put(APP_COSMOMIC, APP_COSMOMIC_VERSION);
        this.cosmoLicenseProducts.put(APP_COSMOPERM, APP_COSMOPERM_VERSION);
        this.cosmoLicenseProducts.put(APP_COSMOPLEX, APP_COSMOPLEX_VERSION);
        this.cosmoLicenseProducts.put(APP_COSMOQUICK, APP_COSMOQUICK_VERSION);
        this.cosmoLicenseProducts.put(APP_COSMOSAR3D, APP_COSMOSAR3D_VERSION);
        this.cosmoLicenseProducts.put(APP_COSMOSIM3D, APP_COSMOSIM3D_VERSION);
        this.cosmoLicenseProducts.put(APP_COSMOTHERM, APP_COSMOTHERM_VERSION);
        this.cosmoLicenseProducts.put(APP_TURBOMOLE, APP_TURBOMOLE_VERSION);
    }

    /**
     * Check INFO license. If we get an valid info license, we have access to
     * necessary data to specify the user.
     *
     * @return true if the INFO license is valid
     */
    private boolean setInfoLicense() {        
        RlmLicense infoLicense;
        try {
            // Any exception, not only an RlmException, makes the handler report failure through a
            // false return.
            infoLicense = new RlmLicense(rlmHandle, APP_INFO, APP_INFO_VERSION, 1);
            customer = infoLicense.getCustomer();
            custId = infoLicense.getContract();
            issuer = infoLicense.getIssuer();
            return true;
        } 
        catch (RlmException e) {
            CbLog.getLogger().log(Level.WARNING, CbConfiguration.getResBString("MESS_RLM_ERROR") + "on " + APP_INFO + " ", e);
            return false;
        } 
        catch (Exception ex) {
            CbLog.getLogger().log(Level.WARNING, CbConfiguration.getResBString("MESS_RLM_ERROR") + "on " + APP_INFO + " ", ex);
            return false;
        }
    }

    /**
     * Check valid license for a specific product.
     *
     * @param product to check the license for
     * @param version of the license which has to be checked
     */
    private void checkLicenseFor(String product, String version) {
        RlmLicense rlmLicense = null;
        try {
            rlmLicense = new RlmLicense(rlmHandle, product, version, 1);
            // Type 4 is recorded as a demo license; every other type counts as valid.
            if (rlmLicense.getType() == 4) {
                setLicenseData(rlmLicense, STATUS_DEMO);
            } else {
                setLicenseData(rlmLicense, STATUS_VALID);
            }
        } catch (RlmException e) {
            // Code -1, and any code not handled below, adds no entry, so isLicenseOkayForApp later
            // returns false for that product.
            if (e.getCode() != -1) {
                if (e.getCode() == -7) {
                    // bad date
                    LicenseData licData = new LicenseData();
                    licData.setProduct(product);
                    // A single space stands in for the version, so the table columns stay aligned
                    // for failed checks.
                    licData.setVersion(" ");
                    licData.setStatus(STATUS_BAD_DATE);
                    licenses.add(licData);
                } else if (e.getCode() == -5) {
                    // bad key
                    LicenseData licData = new LicenseData();
                    licData.setProduct(product);
                    licData.setVersion(" ");
                    licData.setStatus(STATUS_BAD_KEY);
                    licenses.add(licData);
                } else if (e.getCode() == -3) {
                    // license expired
                    LicenseData licData = new LicenseData();
                    licData.setProduct(product);
                    licData.setVersion(" ");
                    licData.setStatus(STATUS_EXIRED_VERSION);
                    licenses.add(licData);
                } else if (e.getCode() == -4) {
                    // bad host ID
                    LicenseData licData = new LicenseData();
                    licData.setProduct(product);
                    licData.setVersion(" ");
                    licData.setStatus(STATUS_BAD_HOST_ID);
                    licenses.add(licData);
                } else if (e.getCode() == -6) {
                    // no valid license for current version on file
                    // search for the most actual license version (any)
                    getLicenseForVersion(product, STATUS_WRONG_VERSION);
                }
            }
        } catch (Exception eex) {
            CbLog.getLogger().log(Level.WARNING, CbConfiguration.getResBString("MESS_RLM_ERROR") + "on product " + product, eex);
        }
    }

    /**
     * Retries the checkout for the product with version "0.0". On success, STATUS_WRONG_VERSION is
     * turned into STATUS_NEWER_VERSION, and any other status passes through unchanged. For
     * example, cosmoperm failing at "19.00" with code -6 but succeeding at "0.0" is stored with
     * STATUS_NEWER_VERSION and the version reported by the license.
     */
    private void getLicenseForVersion(String product, String status) {
        RlmLicense rlmLicense;
        try {
            rlmLicense = new RlmLicense(rlmHandle, product, "0.0", 1);
            if (status.equals(STATUS_WRONG_VERSION)) {
                status = STATUS_NEWER_VERSION;
            }
            setLicenseData(rlmLicense, status);
        } catch (RlmException e) {
            // Only code -3 adds an entry; other codes leave the product out of the list.
            if (e.getCode() == -3) {
                // license expired
                LicenseData licData = new LicenseData();
                licData.setProduct(product);
                licData.setVersion(" ");
                licData.setStatus(STATUS_EXIRED_VERSION);
                licenses.add(licData);
            }
        } catch (Exception eex) {
            CbLog.getLogger().log(Level.WARNING, CbConfiguration.getResBString("MESS_RLM_ERROR") + " on version 0.0", eex);
        }
    }

    /**
     * Copies product, version, dates and options from the checked-out license into a new entry and
     * appends it. The host ID becomes the nodelock IDs: an "ANY" value in any case is stored once
     * as given, and any other value is split on single spaces. For example, "abc def" adds two
     * IDs, while "a  b" adds "a", "" and "b". An empty host ID adds none.
     */
    private void setLicenseData(RlmLicense rlmLicense, String status) {
        LicenseData licData = new LicenseData();
        licData.setProduct(rlmLicense.getProduct());
        licData.setVersion(rlmLicense.getVersion());
        licData.setStatus(status);
        licData.setStart_date(rlmLicense.getStart());
        licData.setExpire_date(rlmLicense.getExpiration());
        licData.setOptions(rlmLicense.getOptions());
        if (!rlmLicense.getHostID().isEmpty()) {
            if (HOST_ID_ANY.equals(rlmLicense.getHostID().toUpperCase())) {
                licData.addNodelockId(rlmLicense.getHostID());
            }
            else {
                String [] ids = rlmLicense.getHostID().split(" ");
                for (String id : ids) {
                    licData.addNodelockId(id);
                }
            }
        }
        licenses.add(licData);
    }

    public boolean isHandlerOkay() {
        return bHandlerOkay;
    }

    public String getCustomer() {
        return customer;
    }

    public String getCustId() {
        return custId;
    }

    /**
     *
     * @param application
     * @param enableOnDemo	takes demo license into account if true
     * @return	is license okay for the specified application
     */
    public boolean isLicenseOkayForApp(String application, boolean enableOnDemo) {
        // Only the first entry whose product matches decides; later entries for the same product
        // are never looked at.
        this.lastCheckedLicense = null;
        for (LicenseData licData : licenses) {
            if (licData.getProduct().equals(application)) {
                this.lastCheckedLicense = licData;
                if (STATUS_VALID.equals(licData.getStatus())) {
                    this.bLastCheckIsNodelock = licData.isNodelock();
                    return true;
                } else if (STATUS_DEMO.equals(licData.getStatus()) && enableOnDemo) {
                    this.bLastCheckIsNodelock = licData.isNodelock();
                    return true;
                }
                else if (STATUS_BAD_HOST_ID.equals(licData.getStatus())) {
                    this.bLastCheckIsNodelock = licData.isNodelock();
                    return false;
                }
                break;
            }
        }
        // Reached when no entry matches or the matching entry has any other status; the flag is
        // reset to true.
        this.bLastCheckIsNodelock = true;
        return false;
    }
    
    public boolean lastCheckIsNodelock() {
        return this.bLastCheckIsNodelock;
    }
    
    public LicenseData getLastCheckedLicense() {
        return this.lastCheckedLicense;
    }

    public String getLicenseInfo() {
        String info = "";
        info += resBCbasics.getString("RLM_TITLE_CUSTOMER") + " : " + customer + "\n";
        info += resBCbasics.getString("RLM_TITLE_ID") + "       : " + custId + "\n";
        info += resBCbasics.getString("RLM_TITLE_ISSUER") + "   : " + issuer + "\n";
        info += resBCbasics.getString("RLM_TITLE_LICENSES") + " :\n";
        for (LicenseData licData : licenses) {
            // For cosmotherm only, STATUS_NEWER_VERSION is displayed as STATUS_WRONG_VERSION;
            // other products show their stored status.
            if (licData.getProduct().equals(APP_COSMOTHERM) && licData.getStatus().equals(STATUS_NEWER_VERSION)) {
                // Product is left-aligned in 20 characters, version right-aligned in 6, and status
                // left-aligned in 30.
                info += String.format("%1$-20s %2$6s %3$-30s %n", licData.getProduct(), licData.getVersion(), STATUS_WRONG_VERSION);
            } else {
                info += String.format("%1$-20s %2$6s %3$-30s %n", licData.getProduct(), licData.getVersion(), licData.getStatus());
            }
        }
        return info;
    }

    public String getLicenseInfoFormated() {
        String strLine = "--------------------------------------------------------------------------------------";

        String productTitle = resBCbasics.getString("RLM_TITLE_PRODUCT");
        String versionTitle = resBCbasics.getString("RLM_TITLE_LICENSED_VERSION");
        String statusTitle = resBCbasics.getString("RLM_TITLE_STATUS");

        // The first entry with a non-empty expiry date sets this flag, and from then on expDate
        // stops changing; if no entry has a date, expDate keeps the last entry's value, which may
        // be empty or null.
        boolean isExpDateOut = false;
        String expDate = "";

        String info = "";
        info += resBCbasics.getString("RLM_TITLE_CUSTOMER") + " : " + customer + "\n";
        info += resBCbasics.getString("RLM_TITLE_ID") + "       : " + custId + "\n";
        info += resBCbasics.getString("RLM_TITLE_ISSUER") + "   : " + issuer + "\n\n";
        info += resBCbasics.getString("RLM_TITLE_LICENSES") + " :\n";
        info += String.format("%1$-20s %2$6s %3$14s %n", productTitle, versionTitle, statusTitle);
        info += strLine + "\n";
        for (LicenseData licData : licenses) {
            if (!isExpDateOut) {
                expDate = licData.getExpire_date();
                // The literal comes first in equals, so a null expiry date does not throw before
                // the null test.
                if (!"".equals(expDate) && expDate != null) {
                    isExpDateOut = true;
                }
            }
            if (licData.getProduct().equals(APP_COSMOTHERM) && licData.getStatus().equals(STATUS_NEWER_VERSION)) {
               info += String.format("%1$-20s %2$10s %3$20s %n", licData.getProduct(), licData.getVersion(), STATUS_WRONG_VERSION);
            } else {
                info += String.format("%1$-20s %2$10s %3$20s %n", licData.getProduct(), licData.getVersion(), licData.getStatus());
            }
        }
        info += strLine + "\n";
        
        // The expiry line is prepended only after the loop, because the date is known only once
        // the entries have been scanned.
        info = "\n" + resBCbasics.getString("RLM_MSG_LICENSE_EXPIRATION_DATE") + " " + expDate + "\n\n" + info;

        return info;
    }

}
