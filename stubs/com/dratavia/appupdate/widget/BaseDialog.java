package com.dratavia.appupdate.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the app-update library's dialog base: shows the given layout, then lets the
 * subclass find its views and set its listeners.
 */
public abstract class BaseDialog extends Dialog {

    private final int layoutId;

    public BaseDialog(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        initViews();
        bindListeners();
    }

    protected abstract void initViews();

    protected abstract void bindListeners();
}
