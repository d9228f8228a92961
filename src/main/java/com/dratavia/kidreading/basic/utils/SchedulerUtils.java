package com.dratavia.kidreading.basic.utils;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SchedulerUtils {

    /**
     * Works on the io scheduler, answers on the main thread.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Works and answers on the io scheduler.
     */
    public static <T> ObservableTransformer<T, T> ioScheduler() {
        // There is no observeOn, so downstream callbacks run on an io thread and must not touch
        // views.
        return upstream -> upstream.subscribeOn(Schedulers.io());
    }
}
