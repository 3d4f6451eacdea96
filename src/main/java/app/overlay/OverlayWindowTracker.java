/*
 * Tracks which activities have asked for overlay results and ties each activity to the host's
 * window registration. attach records one entry per call while holding the static lock. The first
 * entry for an activity registers that activity's window token with the host, or adds a decor-view
 * listener when there is no token yet. Later entries for the same activity replay the last Result
 * stored on the earliest entry. detach drops every entry that holds a given callback, and it
 * unregisters an activity from the host once no entry for that activity remains.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.backend.AttachCallback;
import app.collect.WindowState;
import kotlin.Unit;
import app.layout.Result;
import app.layout.ResultCallback;
import app.task.ContextInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

// Implementation of the abstract AttachCallback contract.
public final class OverlayWindowTracker implements AttachCallback {
    /**
     * Static singleton slot, marked volatile so that a write on one thread is seen by readers on
     * other threads.
     */
    public static volatile OverlayWindowTracker instance;

    // Shared mutable state protected by the static [lock].
    public static final ReentrantLock lock = new ReentrantLock();
    
    /**
     * Stored as the API type, but attach and detach cast it to OverlayHost to call register and
     * unregister. When it is null, attach reports a failure Result and detach returns straight
     * away.
     */
    public final OverlayHostApi host;
    /**
     * Holds one entry per attach call, and several entries may share an activity. Because the list
     * is copy-on-write, the loops in attach and detach walk a snapshot while entries are added or
     * removed.
     */
    public final CopyOnWriteArrayList<AttachedEntry> attachedEntries;
    
    /**
     * When the host is null no callback is installed, and the tracker stays in its failure mode.
     */
    public OverlayWindowTracker(final OverlayHost host) {
        attachedEntries = new CopyOnWriteArrayList<>();
        this.host = host;
        if (host != null) {
            // The host receives an OverlayCallback built with 0 and this tracker.
            host.setCallback(new OverlayCallback(0, this));
        }
    }
    
    @Override
    public final void attach(Context contextObj, ContextInfo overlayInfo, ResultCallback resultCallback) {
        OverlayHostApi targetRef = this.host;
        CopyOnWriteArrayList<AttachedEntry> localCollection = this.attachedEntries;
        
        // For a context that is not an Activity, activityObj stays null and the locked block is
        // skipped. resultValue then stays null, which leads to the failure callback at the end.
        Activity activityObj = (contextObj instanceof Activity) ? (Activity) contextObj : null;
        WindowState failureState = WindowState.instance;
        
        // resultValue takes three roles in turn: the replayed Result, then the window token, then
        // Unit.INSTANCE. Only a null value at the end of the method means failure.
        Object resultValue = null;
        if (activityObj != null) {
            ReentrantLock activeLock = lock;
            // The lock is released by hand on each exit path: after the normal branch, before the
            // early return, and before rethrowing. It is released exactly once on each of these
            // paths.
            activeLock.lock();
            
            try {
                if (targetRef != null) {
                    boolean contextExists = false;
                    
                    // Fast-path checks for existing context mapping
                    if (!localCollection.isEmpty()) {
                        // This search runs before the new entry is added, so contextExists
                        // reflects only earlier attach calls for this activity.
                        for (AttachedEntry entryX : localCollection) {
                            if (entryX.activity.equals(activityObj)) {
                                contextExists = true;
                                break;
                            }
                        }
                    }

                    // Register tracking entry
                    AttachedEntry trackerEntry = new AttachedEntry(activityObj, overlayInfo, resultCallback);
                    // add appends to the end, so the search below always finds the oldest entry
                    // for this activity and never the entry just created.
                    localCollection.add(trackerEntry);
                    
                    // Resolve token assignment or add native decor view listener
                    if (contextExists) {
                        AttachedEntry existingRecord = null;
                        Iterator<AttachedEntry> recordIterator = localCollection.iterator();
                        while (recordIterator.hasNext()) {
                            Object rowObj = recordIterator.next();
                            AttachedEntry currentRow = (AttachedEntry) rowObj;
                            if (activityObj.equals(currentRow.activity)) {
                                existingRecord = currentRow;
                                break;
                            }
                        }
                        
                        Result existingInfo = null;
                        if (existingRecord != null) {
                            existingInfo = existingRecord.lastInfo;
                            resultValue = existingInfo;
                        }
                        
                        // If the earlier entry has no lastInfo yet, the new callback is not called
                        // now. resultValue is later set to Unit.INSTANCE, so no failure Result is
                        // sent either.
                        if (resultValue != null) {
                            trackerEntry.lastInfo = existingInfo;
                            trackerEntry.callback.accept(resultValue);
                        }
                    } else {
                        OverlayHost hostImpl = (OverlayHost) targetRef;
                        Activity hostActivity = activityObj;
                        IBinder tokenObj = null;
                        // The layout token is read from the activity window's attributes. A
                        // missing window or missing attributes leaves the token null and takes the
                        // listener path.
                        Window rawWindow = hostActivity.getWindow();
                        if (rawWindow != null) {
                            WindowManager.LayoutParams windowParams = rawWindow.getAttributes();
                            if (windowParams != null) {
                                tokenObj = windowParams.token;
                                resultValue = tokenObj;
                            }
                        }
                        
                        if (resultValue != null) {
                            // Only this path registers at once. Every other attach call for the
                            // same activity reuses this registration.
                            hostImpl.register(tokenObj, activityObj);
                        } else {
                            // Attach lifecycle observer to activity view layout
                            DecorAttachListener attachmentListener = new DecorAttachListener(hostImpl, activityObj);
                            // The DecorAttachListener receives the host and the activity and is
                            // attached to the decor view of the same window.
                            View layoutView = activityObj.getWindow().getDecorView();
                            layoutView.addOnAttachStateChangeListener(attachmentListener);
                        }
                    }
                    activeLock.unlock();
                    // Unit.INSTANCE marks the call as handled, so the tail check sends no failure
                    // even when no callback was called.
                    resultValue = Unit.INSTANCE;
                } else {
                    // With a null host the failure Result is delivered while the lock is still
                    // held. The lock is released only afterwards, before returning.
                    resultCallback.accept(new Result(failureState));
                    activeLock.unlock();
                    return;
                }
            } catch (Throwable exception) {
                // The lock is released before rethrowing, so an exception from the host or a
                // callback does not leave the lock held.
                activeLock.unlock();
                throw exception;
            }
        }
        
        // Non-activity contexts get an empty result
        if (resultValue == null) {
            Result errorResult = new Result(failureState);
            resultCallback.accept(errorResult);
        }
    }

    @Override
    public final void detach(ResultCallback requester) {
        OverlayHostApi targetRef = this.host;
        if (targetRef == null) {
            return;
        }

        // Takes the same lock() as attach, so the two never interleave.
        lock.lock();
        try {
            CopyOnWriteArrayList<AttachedEntry> localCollection = this.attachedEntries;
            ArrayList<AttachedEntry> matchingEntries = new ArrayList<>();
            
            for (AttachedEntry entryX : localCollection) {
                AttachedEntry entryValue = entryX;
                if (entryValue.callback == requester) {
                    matchingEntries.add(entryX);
                }
            }
            
            // The entries are removed before the liveness loop, so that loop sees only the entries
            // that remain. Example: activity A has entries with callbacks c1 and c2. detach(c1)
            // leaves c2's entry, so A is not unregistered. detach(c2) then unregisters A.
            this.attachedEntries.removeAll(matchingEntries);
            
            Iterator<AttachedEntry> itX = matchingEntries.iterator();
            while (itX.hasNext()) {
                Object wrapper = itX.next();
                AttachedEntry aliveCheckEntry = (AttachedEntry) wrapper;
                Activity targetActivity = aliveCheckEntry.activity;
                
                boolean isOriginAlive = false;
                if (!localCollection.isEmpty()) {
                    Iterator<AttachedEntry> activeCheckLoop = localCollection.iterator();
                    while (activeCheckLoop.hasNext()) {
                        Object checkWrapper = activeCheckLoop.next();
                        AttachedEntry checkEntryX = (AttachedEntry) checkWrapper;
                        if (checkEntryX.activity.equals(targetActivity)) {
                            isOriginAlive = true;
                            break;
                        }
                    }
                }

                if (!isOriginAlive && targetRef != null) {
                    ((OverlayHost) targetRef).unregister(targetActivity);
                }
            }
        } finally {
            lock.unlock();
        }
    }
}
