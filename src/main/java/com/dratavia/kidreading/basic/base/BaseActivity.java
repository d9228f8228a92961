package com.dratavia.kidreading.basic.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Sets the subclass's layout, binds its views, then lets it set up managers and components.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding follows setContentView because the views must exist. initManagers runs before
        // initComponents, so components can use the managers.
        ButterKnife.bind(this);
        initManagers();
        initComponents();
    }

    protected void initManagers() {
    }

    protected void initComponents() {
    }
}
