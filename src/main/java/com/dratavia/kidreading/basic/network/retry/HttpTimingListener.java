/*
 * Times the phases of each OkHttp call and posts an HttpEvent on the default EventBus when a call
 * ends or fails more than 3000 ms after it was created. FACTORY creates one listener per call,
 * stamped with the call's URL and start time. Each phase stores a start timestamp in its duration
 * field at its start callback and replaces it with the elapsed nanoseconds at its end or failure
 * callback, so a field holds a real duration only after both callbacks have run. Every callback
 * goes through reportEvent, which decides from the event name whether to post.
 */
package com.dratavia.kidreading.basic.network.retry;

import com.dratavia.kidreading.basic.bean.HttpEvent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class HttpTimingListener extends EventListener {
    /**
     * The counter gives each created listener a distinct, increasing id starting at 1;
     * getAndIncrement keeps this true when calls start on several threads.
     */
    public static final Factory FACTORY = new Factory() {
        final AtomicLong nextId = new AtomicLong(1);

        @Override
        public EventListener create(Call call) {
            long id = nextId.getAndIncrement();
            return new HttpTimingListener(id, call.request().url(), System.nanoTime());
        }
    };

    /**
     * System.nanoTime at call creation, the base for the total duration measured in reportEvent.
     */
    private final long callStartTime;
    private String url;
    /**
     * These fields hold nanoseconds, first as start timestamps and then as elapsed time once the
     * end callback runs; they become whole milliseconds only when an event is posted.
     */
    private long connectDuration;
    private long secureConnectDuration;
    private long responseHeadersDuration;
    private long requestHeadersDuration;
    private long dnsDuration;
    private long responseBodyBytes;
    private String errorMessage;


    public HttpTimingListener(long id, HttpUrl url, long startTime) {
        this.callStartTime = startTime;
        this.url = url.toString();

    }

    /**
     * Names ending in "Failed" (requestFailed, responseFailed, connectFailed) post a failure
     * event, and callEnd, compared ignoring case, posts a success event; every other name passes
     * through. Both paths post only above 3000 ms in total: a call ending 3.2 s after creation is
     * posted, one ending at 2.9 s is not.
     */
    private void reportEvent(String eventName) {
        if (eventName.endsWith("Failed")) {
            long totalDuration = System.nanoTime() - callStartTime;

            if (totalDuration / 1000000.0 > 3000) {

                // The status code is sent as -1 in both branches, and errorMessage carries the
                // last recorded IOException message, if any.
                EventBus.getDefault().post(
                        new HttpEvent(url, toMillis(totalDuration), toMillis(dnsDuration), toMillis(connectDuration), toMillis(secureConnectDuration),
                                toMillis(requestHeadersDuration), toMillis(responseHeadersDuration), responseBodyBytes,
                                "failure", -1, errorMessage));
            }
        }

        if (eventName.equalsIgnoreCase("callEnd")) {
            long totalDuration = System.nanoTime() - callStartTime;
            if (totalDuration / 1000000.0 > 3000) {
                EventBus.getDefault().post(
                        new HttpEvent(url, toMillis(totalDuration), toMillis(dnsDuration), toMillis(connectDuration), toMillis(secureConnectDuration),
                                toMillis(requestHeadersDuration), toMillis(responseHeadersDuration), responseBodyBytes,
                                "success", -1, errorMessage));
            }
        }
    }

    @Override
    public void callStart(Call call) {
        reportEvent("callStart");
    }

    @Override
    public void requestBodyStart(Call call) {
        reportEvent("requestBodyStart");
    }

    @Override
    public void requestHeadersStart(Call call) {
        requestHeadersDuration = System.nanoTime();
        reportEvent("requestHeadersStart");
    }

    @Override
    public void responseBodyStart(Call call) {
        reportEvent("responseBodyStart");

    }

    @Override
    public void responseHeadersStart(Call call) {
        responseHeadersDuration = System.nanoTime();
        reportEvent("responseHeadersStart");

    }

    @Override
    public void secureConnectStart(Call call) {
        secureConnectDuration = System.nanoTime();
        reportEvent("secureConnectStart");

    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        reportEvent("connectionReleased");
    }

    @Override
    public void responseFailed(Call call, IOException ioe) {
        // Turns the timestamp saved in responseHeadersStart into the time from the start of the
        // headers to this failure.
        responseHeadersDuration = System.nanoTime() - responseHeadersDuration;
        errorMessage = ioe.getLocalizedMessage();
        reportEvent("responseFailed");
    }

    @Override
    public void requestFailed(Call call, IOException ioe) {
        errorMessage = ioe.getLocalizedMessage();
        reportEvent("requestFailed");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        // Measured from responseHeadersStart, so this value spans the response headers and the
        // whole body, not the headers alone.
        responseHeadersDuration = System.nanoTime() - responseHeadersDuration;
        this.responseBodyBytes = byteCount;
        reportEvent("responseBodyEnd: byteCount:" + byteCount);
    }

    private Integer toMillis(long t) {
        // Converts nanoseconds to milliseconds at three decimals and then truncates: 3456789012 ns
        // becomes "3456.789" and then 3456. Locale.CHINA formats with a dot as the decimal mark,
        // which Float.valueOf needs in order to parse the text.
        return Float.valueOf(String.format(Locale.CHINA, "%.3f", t / 1000000.0)).intValue();
    }


    @Override
    public void dnsStart(Call call, String domainName) {
        dnsDuration = System.nanoTime();
        reportEvent("dnsStart");
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        // dnsDuration held the timestamp from dnsStart; subtracting gives the lookup time in
        // nanoseconds.
        dnsDuration = System.nanoTime() - dnsDuration;
        reportEvent("dnsEnd");
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        connectDuration = System.nanoTime();
        reportEvent("connectStart");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        secureConnectDuration = System.nanoTime() - secureConnectDuration;
        reportEvent("secureConnectEnd");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        connectDuration = System.nanoTime() - connectDuration;
        reportEvent("connectEnd");
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        // A failed connect still records how long the attempt took, so a failure event shows the
        // time spent connecting.
        connectDuration = System.nanoTime() - connectDuration;
        errorMessage = ioe.getLocalizedMessage();
        reportEvent("connectFailed");
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        reportEvent("connectionAcquired");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        requestHeadersDuration = System.nanoTime() - requestHeadersDuration;
        reportEvent("requestHeadersEnd");
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        reportEvent("requestBodyEnd");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        reportEvent("responseHeadersEnd");
    }

    @Override
    public void callEnd(Call call) {
        reportEvent("callEnd");
    }

}
