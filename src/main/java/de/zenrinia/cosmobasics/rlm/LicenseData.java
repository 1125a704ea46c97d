/*
 * Holds the fields of one license as strings, all empty at first, plus a list of node-lock ids and
 * a count of days until expiry. Setting the expiry date recomputes that count at once against the
 * current clock, so the value is a snapshot taken when it was set and does not change as days
 * pass. The count is -1 while no expiry date is set.
 */
package de.zenrinia.cosmobasics.rlm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class LicenseData {

    private String product;
    private String version;
    private String start_date;
    private String expire_date;
    private String options;
    private String status;
    private int residualLicenseTime;
    private final ArrayList<String> nodelockIds;

    /**
     * Expiry strings must be a day, a three-letter English month and a four-digit year joined by
     * hyphens; the English locale makes parsing independent of the default locale.
     */
    private SimpleDateFormat DATE_LICENSE;

    public LicenseData() {
        this.DATE_LICENSE = new SimpleDateFormat("dd-MMM-yyyy", new Locale("en"));
        this.product = "";
        this.version = "";
        this.start_date = "";
        this.expire_date = "";
        this.options = "";
        this.status = "";
        // -1 marks that no expiry date has been set yet.
        this.residualLicenseTime = -1;
        this.nodelockIds = new ArrayList<String>();
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
        // The residual time is recomputed only here; the start date plays no part in it.
        setResidualLicenseTime();
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Duplicates are compared case-sensitively, so "any" and "ANY" are both kept.
     */
    public void addNodelockId(String nodelockId) {
        if (! nodelockIds.contains(nodelockId)) {
            nodelockIds.add(nodelockId);
        }
    }

    /**
     * Returns false as soon as any id equals ANY, ignoring case, and true otherwise, also when no
     * id has been added.
     */
    public boolean isNodelock() {
        for (String id : nodelockIds) {
            if ("ANY".equals(id.toUpperCase())) {
                return false;
            }
        }
        return true;
    }

    public int getResidualLicenseTime() {
        return residualLicenseTime;
    }

    /**
     * An expiry string that does not parse is only printed as a stack trace and leaves the count
     * at its previous value, which is -1 if none was computed before.
     */
    public void setResidualLicenseTime() {
        Date actDate;
        Date expDate;
        if (expire_date.isEmpty()) {
            this.residualLicenseTime = -1;
        } else {
            actDate = new Date(System.currentTimeMillis());
            expDate = null;
            try {
                expDate = DATE_LICENSE.parse(expire_date);
                this.residualLicenseTime = getDays(actDate, expDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rounds the gap in milliseconds to whole days. The parsed expiry is midnight in the default
     * time zone, so at noon the day before, the gap is 12 hours, or 0.5 days, which rounds to 1;
     * 36 hours gives 1.5 and rounds to 2; an expiry in the past gives a negative count.
     */
    public int getDays(Date sStart, Date sEnd) {
        Calendar cal_1 = new GregorianCalendar();
        Calendar cal_2 = new GregorianCalendar();

        cal_1.setTime(sStart);
        cal_2.setTime(sEnd);

        long time = cal_2.getTime().getTime() - cal_1.getTime().getTime();
        int diff = (int) Math.round(time / (1000 * 60 * 60 * 24.0));
        return diff;
    }

}
