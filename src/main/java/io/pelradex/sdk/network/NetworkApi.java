package io.pelradex.sdk.network;

import android.content.Context;

import com.google.gson.JsonObject;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.internal.HeartbeatEvent;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sends one event to the backend with an HTTPS POST and hands the answer on. The request runs
 * where sendEvent() is subscribed; dataSenderObserver then passes the answer to the listener, or,
 * with no listener, lets the SDK process it.
 */
public class NetworkApi {

    private final Context context;
    private final Event event;
    private final EventActionListener eventActionListener;
    /**
     * Not final: set after construction and read in sendEvent's finally block, so it has to be set
     * before subscribing.
     */
    private CountDownLatch countDownLatch;

    public final Observer<ResponseEvent> dataSenderObserver = new Observer<ResponseEvent>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(ResponseEvent responseEvent) {
            if (eventActionListener != null) {
                eventActionListener.onResponse(responseEvent);
            } else {
                // With no listener, the response goes back into the SDK's own processing.
                PelradexSDK.getInstance(context).processResponseEvent(responseEvent, null);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Reached only by non-IO exceptions thrown inside subscribe, such as a failure
            // building the ResponseEvent. IOExceptions are handled there and complete normally.
            LoggingUtil.e("Error sending event " + event.getName() + ": " + e);
        }

        @Override
        public void onComplete() {
        }
    };

    public NetworkApi(Context context, Event event, EventActionListener eventActionListener) {
        this.context = context;
        this.event = event;
        this.eventActionListener = eventActionListener;
    }

    /**
     * The latch is counted down once the request is over, whatever its outcome.
     */
    public void setCountDownLatch(CountDownLatch countDownLatch) {
        this.countDownLatch = countDownLatch;
    }

    /**
     * Emits the backend's answer, or nothing when the answer is empty. When the backend cannot be
     * reached the event is parked in the persistence list, to be sent by the PersistJob.
     */
    public Observable<ResponseEvent> sendEvent() {
        return Observable.create(new ObservableOnSubscribe<ResponseEvent>() {
            @Override
            public void subscribe(ObservableEmitter<ResponseEvent> emitter) {
                try {
                    String response = post();
                    // Also reached when post returned null after a non-2xx status. Only an
                    // IOException leads to the event being persisted.
                    EventManager.getInstance(context).addToRecentSentEvents(event);
                    // A null or empty answer completes without onNext, so the observer gets no
                    // response.
                    if (response != null && !response.isEmpty()) {
                        emitter.onNext(ResponseEvent.Build(response));
                    }
                    emitter.onComplete();
                } catch (IOException e) {
                    LoggingUtil.e("Could not reach the backend for event " + event.getName() + ": " + e);
                    // Heartbeats are not persisted when the backend cannot be reached.
                    if (!(event instanceof HeartbeatEvent)) {
                        // Order: flag the event as queued, add it to the persistence list, let the
                        // event react, then schedule the job that sends the list.
                        event.setQueued(true);
                        EventManager.getInstance(context).addToPersistenceEventDataList(event);
                        event.handleNetworkError(context);
                        NetworkJob.PersistJob.scheduleJob();
                    }
                    emitter.onComplete();
                } finally {
                    // In finally, so a waiting thread is released after success, IO failure and
                    // runtime errors alike.
                    if (countDownLatch != null) {
                        countDownLatch.countDown();
                    }
                }
            }
        });
    }

    private String post() throws IOException {
        String subDomain = PelradexConfigManager.getInstance(context).spil.subDomain;
        // Plain concatenation with no separators added, so subDomain and the environment URL must
        // carry their own dots and slashes. A null subDomain adds nothing.
        String url = "https://" + (subDomain != null ? subDomain : "") + PelradexSDK.getInstance(context).getEnvironment().getURL() + event.getName();

        JsonObject body = event.toJson();
        // sendId and the token go into this request's body only; the event itself keeps neither.
        body.addProperty("sendId", EventManager.getInstance(context).getSendId());
        String token = PelradexSDK.getInstance(context).getPelradexToken();
        if (token != null) {
            body.addProperty("token", token);
        }

        LoggingUtil.d("Sending event to " + url + ": " + body);
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // 10 s to connect and 15 s to read. A timeout is an IOException, so the event is
            // persisted.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(body.toString().getBytes(StandardCharsets.UTF_8));
            outputStream.close();

            int status = connection.getResponseCode();
            // A non-2xx status is logged and gives null, which sendEvent treats like an empty
            // answer.
            if (status < 200 || status >= 300) {
                LoggingUtil.e("Backend answered " + status + " to event " + event.getName());
                return null;
            }
            StringBuilder response = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a multi-line answer is joined into one line.
                response.append(line);
            }
            reader.close();
            return response.toString();
        } finally {
            // Runs also when writing or reading throws.
            connection.disconnect();
        }
    }
}
