package com.jalveza.plugin.objects;

import java.util.UUID;

/**
 * Note object used for staff notes system.
 * Contains a UUID for internal tracking and a numeric ID for display in GUIs.
 */
public class Note {
    /**
     * Status of a note indicating its lifecycle phase.
     */
    public enum NoteStatus {
        PENDING,      // Just created, not yet taken
        IN_PROGRESS,  // Taken by staff, work in progress
        COMPLETED     // Work finished
    }

    /**
     * The UUID is the stable key; numericId is only a short display number, so lookups should not
     * rely on it alone.
     */
    private final UUID id;
    private long numericId;      // Short numeric ID for display
    private final String targetName;  // Player who the note is about
    private String staffName;    // Staff who created/owns the note
    private final String content;
    private final long timestamp;
    private NoteStatus status;   // Current status of the note
    /**
     * Zero is the sentinel for "not completed"; setStatus does not touch this field, so callers
     * must keep the two consistent themselves.
     */
    private long completedAt;    // Timestamp when note was completed (0 if not completed)
    
    /**
     * Constructor with explicit ID and status.
     * @param id The UUID identifier
     * @param numericId The numeric ID for display
     * @param targetName The target player name
     * @param staffName The staff name who owns the note
     * @param content The note content
     * @param timestamp Creation timestamp
     * @param status Current status
     * @param completedAt Completion timestamp (0 if not completed)
     */
    public Note(UUID id, long numericId, String targetName, String staffName, String content, long timestamp, NoteStatus status, long completedAt) {
        this.id = id;
        this.numericId = numericId;
        this.targetName = targetName;
        this.staffName = staffName;
        this.content = content;
        this.timestamp = timestamp;
        this.status = status;
        this.completedAt = completedAt;
    }
    
    /**
     * Creates a note with PENDING status and no completion date.
     */
    public Note(UUID id, long numericId, String targetName, String staffName, String content, long timestamp) {
        // New notes always start PENDING with completedAt 0, matching the not-completed sentinel.
        this(id, numericId, targetName, staffName, content, timestamp, NoteStatus.PENDING, 0);
    }
    
    public UUID getId() {
        return id;
    }
    
    /**
     * Gets the numeric ID used for display in GUIs.
     * @return The numeric ID
     */
    public long getNumericId() {
        return numericId;
    }
    
    public String getTargetName() {
        return targetName;
    }
    
    public String getStaffName() {
        return staffName;
    }
    
    /**
     * Staff name is mutable so a note can change owner when taken; target, content and timestamp
     * stay fixed after creation.
     */
    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }
    
    public String getContent() {
        return content;
    }
    
    public long getTimestamp() {
        return timestamp;
    }
    
    /**
     * Gets the current status of the note.
     * @return the note status
     */
    public NoteStatus getStatus() {
        return status;
    }
    
    /**
     * Sets the status of the note.
     * @param status the new status
     */
    public void setStatus(NoteStatus status) {
        this.status = status;
    }
    
    /**
     * Gets the completion timestamp.
     * @return completion timestamp (0 if not completed)
     */
    public long getCompletedAt() {
        return completedAt;
    }
    
    /**
     * Sets the completion timestamp.
     * @param completedAt the completion timestamp
     */
    public void setCompletedAt(long completedAt) {
        this.completedAt = completedAt;
    }
}
