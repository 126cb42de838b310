/*
 * Sends an event over the network when a connection is available, and otherwise stores it in the
 * event manager's numbered persistence lists for a later flush. With a connection, addJob sends
 * the event, then empties each non-empty persistence list and resends its events with no listener.
 * Offline, the event is marked queued and checked against the stored lists and the recently sent
 * events. It is stored only if no match is found, and storing may schedule PersistJob, which later
 * drains the lists in order on a connected network.
 */
package io.pelradex.sdk.network;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.internal.HeartbeatEvent;
import io.pelradex.sdk.utils.device.NetworkUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NetworkJob {

    /**
     * Sending is asynchronous: each request's work runs on the computation scheduler and its
     * result is observed on the main thread by the call's own observer, so this method returns
     * before any request finishes. When offline, a HeartbeatEvent matches neither branch and is
     * dropped without being stored.
     */
    public void addJob(Context context, Event event, EventActionListener eventActionListener) {

        boolean internetAvailable = NetworkUtil.isInternetAvailable(context);

        if (internetAvailable) {

            try {

                // Only InternalError is caught here; any other exception from building or
                // subscribing passes to the caller.
                NetworkApi networkCall = new NetworkApi(context, event, eventActionListener);

                networkCall.sendEvent()
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(networkCall.dataSenderObserver);

            } catch (InternalError e) {
                e.printStackTrace();
            }


            /*
             Checking all persistence lists for events and flushing them
             */
            for (int i = 0; i < EventManager.getInstance(context).getPersistenceListSize(); i++) {
                // Persistence lists are numbered from 1, hence i + 1 against the count from
                // getPersistenceListSize. Each non-empty list is copied and cleared, and then
                // every copied event is resent with no listener attached.
                if (!EventManager.getInstance(context).getPersistenceEventsList(i + 1).isEmpty()) {
                    synchronized (EventManager.getInstance(context).getPersistenceEventsList(i + 1)) {

                        LoggingUtil.d("Flushing persistence event list!");

                        // The copy is taken before the list is cleared, so its events survive the
                        // clear and are sent from the copy.
                        ArrayList<Event> eventList = new ArrayList<>(EventManager.getInstance(context).getPersistenceEventsList(i + 1));

                        EventManager.getInstance(context).clearPersistenceEventDataList(EventManager.getInstance(context).getPersistenceEventsList(i + 1), i + 1);

                        for (int b = 0; b < eventList.size(); b++) {

                            NetworkApi networkCall = new NetworkApi(context, eventList.get(b), null);

                            networkCall.sendEvent()
                                    .subscribeOn(Schedulers.computation())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(networkCall.dataSenderObserver);
                        }
                    }
                }
            }

        } else if (!internetAvailable && !(event instanceof HeartbeatEvent)) {
            // Offline path. The event is flagged as queued before comparing, so it matches only
            // stored entries that are also queued. Two events count as the same when their
            // timestamp, queued flag and name all match.
            boolean isDuplicate = false;

            event.setQueued(true);

            int updateGameStateOccurancies = 0;

            // A duplicate match ends the scan of the current list only. Every list is saved back
            // after its scan, which persists any updateGameState removals made in it.
            for (int i = 0; i < EventManager.getInstance(context).getPersistenceListSize(); i++) {
                ArrayList<Event> persistenceList = EventManager.getInstance(context).getPersistenceEventsList(i + 1);

                for (int b = 0; b < persistenceList.size(); b++) {

                    if (event.getTimestamp() == persistenceList.get(b).getTimestamp()
                            && event.isQueued() == persistenceList.get(b).isQueued()
                            && event.getName().equals(persistenceList.get(b).getName())) {

                        isDuplicate = true;
                        LoggingUtil.d("Duplicate Event detected before scheduling: " + event.toString());

                        break;
                    }

                    if (persistenceList.get(b).getName().equals("updateGameState")) {

                        if (event.getName().equals("updateGameState")) {
                            // The counter runs across all lists, so only the first stored
                            // updateGameState found overall is kept. For example, with one in list
                            // 1 and two in list 2, the count reaches 3 and both entries in list 2
                            // are removed.
                            updateGameStateOccurancies += 1;

                            // When the new event is updateGameState, every stored updateGameState
                            // after the first one found is removed. The loop steps back, so the
                            // entry that shifts into the removed slot is checked too.
                            if (updateGameStateOccurancies > 1) {
                                //Check for duplicate updateGameStateEvents
                                persistenceList.remove(b);
                                b--;
                            }
                        }
                    }
                }

                EventManager.getInstance(context).savePersistenceEventsList(persistenceList, i + 1);

            }

            // Events already in the recent-sent list also count as duplicates, so an event that
            // was just sent is not stored again.
            for (int i = 0; i < EventManager.getInstance(context).getRecentSentEvents().list.size(); i++) {

                if (event.getTimestamp() == EventManager.getInstance(context).getRecentSentEvents().list.get(i).getTimestamp()
                        && event.isQueued() == EventManager.getInstance(context).getRecentSentEvents().list.get(i).isQueued()
                        && event.getName().equals(EventManager.getInstance(context).getRecentSentEvents().list.get(i).getName())) {

                    isDuplicate = true;
                    LoggingUtil.d("Duplicate Event detected in recent events: " + event.toString());
                }
            }

            if (!isDuplicate) {

                // Storing, reporting the network error and possibly scheduling the flush all
                // happen only for an event with no match.
                EventManager.getInstance(context).addToPersistenceEventDataList(event);

                event.handleNetworkError(context);

                /*
                 Schedule Job To flush out persistence cache as soon as Internet is detected.
                 */
                if (EventManager.getInstance(context).getPersistenceEventsList(
                        EventManager.getInstance(context).getPersistenceListSize()).size() < 2) {

                    // A job is scheduled only while the highest-numbered list holds fewer than two
                    // events. For example, sizes 0 or 1 schedule a job, while a size of 2 or more
                    // does not.
                    PersistJob.scheduleJob();
                }
            }
        }
    }

    /**
     * Job created by the job library under TAG; it flushes every persistence list once the
     * connected-network requirement holds.
     */
    public static class PersistJob extends Job {

        public static final String TAG = "pelradexEvents";

        /**
         * Holds the list count read at the start of each run; it is also the object the run
         * synchronizes on.
         */
        private Integer size;

        @Override
        @NonNull
        public Result onRunJob(@NonNull Params params) {

            // For each non-empty list, the events are copied, the list is cleared, and one send is
            // started per copied event. All of that list's sends share a latch sized to the copy,
            // and the run waits up to one minute on it before moving to the next list.
            try {
                synchronized (size = EventManager.getInstance(getContext()).getPersistenceListSize()) {


                    for (int i = 0; i < size; i++) {

                        ArrayList<Event> dataSenderEventsList = EventManager.getInstance(getContext()).getPersistenceEventsList(i + 1);

                        if (!dataSenderEventsList.isEmpty()) {
                            ArrayList<Event> processed = new ArrayList<>(dataSenderEventsList);

                            EventManager.getInstance(getContext()).clearPersistenceEventDataList(dataSenderEventsList, i + 1);

                            final CountDownLatch latch = new CountDownLatch(processed.size());

                            for (int b = 0; b < processed.size(); b++) {
                                NetworkApi networkCall = new NetworkApi(getContext(), processed.get(b), null);

                                networkCall.setCountDownLatch(latch);

                                networkCall.sendEvent()
                                        .subscribeOn(Schedulers.computation())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(networkCall.dataSenderObserver);
                            }

                            try {
                                latch.await(1, TimeUnit.MINUTES);
                            } catch (InterruptedException e) {
                            }
                        }

                    }

                    // SUCCESS is returned even when a wait timed out or was interrupted; only a
                    // RuntimeException makes the run return FAILURE.
                    return Result.SUCCESS;
                }
            } catch (RuntimeException e) {
                return Result.FAILURE;
            }
        }

        /**
         * Requests a run between 10 seconds and 10,000 seconds from now (10000 to 10000000 ms),
         * only on a connected network; with requirements enforced, the job does not run without
         * one. Scheduling errors are logged and swallowed.
         */
        public static void scheduleJob() {

            try {
                new JobRequest.Builder(PersistJob.TAG)
                        .setExecutionWindow(10000L, 10000000L)
                        .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                        .setRequirementsEnforced(true)
                        .build()
                        .schedule();
            } catch (Exception e) {
                LoggingUtil.e("Job could not be scheduled.");
            }


        }
    }
}
