/*
 * Maps job tags to job instances for the job library: the persistence tag yields a PersistJob, the
 * notifications tag a NotificationJob, and any other tag yields null.
 */
package io.pelradex.sdk.network;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

import io.pelradex.sdk.pushnotifications.NotificationManager;

public class NetworkJobCreator implements JobCreator {

    @Override
    public Job create(@NonNull String tag) {
        switch (tag) {
            case NetworkJob.PersistJob.TAG:
                return new NetworkJob.PersistJob();
            case "pelradexNotifications":
                return new NotificationManager.NotificationJob();
            default:
                return null;
        }
    }
}
