/*
 * Report holds one player report: who reported whom, the category, the explanation text and when
 * it was made, all fixed at construction, plus a status and a staff name in charge that may change
 * later. The UUID serves as internal identity, while the numeric ID is a second, shorter
 * identifier kept alongside it.
 */
package com.jalveza.plugin.objects;

import java.util.UUID;

public class Report {
    private final UUID id;
    private final long numericId;
    private final String reporterName;
    private final String reportedName;
    private final String category;
    private final String explanation;
    private final long timestamp;
    /**
     * Status and staffInCharge are the only mutable fields, and their setters are independent, so
     * setting one leaves the other unchanged and callers must update both themselves.
     */
    private ReportStatus status;
    private String staffInCharge;
    
    /**
     * Only these two states exist, so a report here is either waiting or being investigated.
     */
    public enum ReportStatus {
        PENDING, INVESTIGATING
    }
    
    /**
     * Every value is stored exactly as passed with no checks, so staffInCharge and the other
     * strings may be null if the caller supplies null.
     */
    public Report(UUID id, long numericId, String reporterName, String reportedName, String category, String explanation, long timestamp, ReportStatus status, String staffInCharge) {
        this.id = id;
        this.numericId = numericId;
        this.reporterName = reporterName;
        this.reportedName = reportedName;
        this.category = category;
        this.explanation = explanation;
        this.timestamp = timestamp;
        this.status = status;
        this.staffInCharge = staffInCharge;
    }
    
    public UUID getId() {
        return id;
    }
    
    public long getNumericId() {
        return numericId;
    }
    
    public String getReporterName() {
        return reporterName;
    }
    
    public String getReportedName() {
        return reportedName;
    }
    
    public String getCategory() {
        return category;
    }
    
    public String getExplanation() {
        return explanation;
    }
    
    public long getTimestamp() {
        return timestamp;
    }
    
    public ReportStatus getStatus() {
        return status;
    }
    
    public void setStatus(ReportStatus status) {
        this.status = status;
    }
    
    public String getStaffInCharge() {
        return staffInCharge;
    }
    
    public void setStaffInCharge(String staffInCharge) {
        this.staffInCharge = staffInCharge;
    }
}
