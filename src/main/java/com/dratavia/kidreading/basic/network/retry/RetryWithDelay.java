/*
 * Meant for RxJava retryWhen: each upstream error becomes a timer that resubscribes after a delay,
 * until maxRetries errors have been retried, after which the error is passed on. With backoff, the
 * delay comes from RETRY_DELAYS indexed by the retry count, then a flat 10000 ms.
 */
package com.dratavia.kidreading.basic.network.retry;

import com.dratavia.kidreading.basic.log.Logger;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class RetryWithDelay implements Function<Observable<? extends Throwable>, Observable<?>> {

    /**
     * 网络发生异常后重连的次数
     */
    private final int maxRetries;

    /**
     * 当前已重试次数
     */
    private int retryCount;

    /**
     * 重试的间隔时间  ms为单位
     */
    private long delayMillis;
    /**
     * 间隔时间 是否逐渐增长
     */
    private boolean useBackoff;

    private static final int[] RETRY_DELAYS = new int[]{100, 100, 200, 300, 500, 800, 1300, 2100, 2400, 5500, 8900, 14400, 23300, 37700, 61000};
    private static int delayCount = RETRY_DELAYS.length;

    public RetryWithDelay(final int maxRetries, final int delayMillis, boolean useBackoff) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
        this.useBackoff = useBackoff;
        this.retryCount = 0;
    }

    public RetryWithDelay(final int maxRetries) {
        this(maxRetries, 300, true);
    }

    @Override
    public Observable<?> apply(Observable<? extends Throwable> errors) {
        // retryCount lives on the instance and is never reset, so one instance counts errors
        // across every subscription it serves.
        return errors.flatMap((Function<Throwable, Observable<?>>) throwable -> {

            if (++retryCount <= maxRetries) {
                // The logged delay is the value from before this retry's update; the timer below
                // uses the new one.
                Logger.tag("RxRetry").log("网络发生异常,将在 " + delayMillis + " ms 后重试连接网络, " + "重试次数是:   " + retryCount);

                if (useBackoff) {
                    // With backoff, the first three retries wait 100, 200 and 300 ms; from the
                    // fifteenth retry on, past the last table index 14, each retry waits 10000 ms.
                    if (retryCount <= delayCount - 1) {
                        delayMillis = RETRY_DELAYS[retryCount];
                    } else {
                        delayMillis = 10000;
                    }
                }
                return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
            }
            // Max retries hit. Just pass the error along.
            return Observable.error(throwable);
        });
    }
}
