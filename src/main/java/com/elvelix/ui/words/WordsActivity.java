/*
 * Hosts the word quiz in a single container: it sets up the title bar and system bar insets, reads
 * the launch extras, and adds a quiz fragment only when none was restored. Back presses go to that
 * fragment, which decides whether to confirm or finish. Destroying the screen releases the app's
 * shared controller.
 */
package com.elvelix.ui.words;

import android.os.Bundle;
import android.view.View;

import lib.logging.core.AppLog;

import com.elvelix.App;
import com.elvelix.R;
import com.elvelix.base.BaseActivity;

public class WordsActivity extends BaseActivity
{
    private WordsFragment fragment;
    int enterMode;
    String adIds;

    @Override
    public void onBackPressed()
    {
        // While the quiz fragment exists it makes the back decision; the activity's default back
        // runs only without it.
        if (fragment != null)
        {
            fragment.handleBackPress();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_words);
        View titleBar = findViewById(R.id.title_bar);
        setSystemBarColors("statusbar_bg", "navigationbar_bg");
        setupTitleBar(titleBar);
        fitSystemBars(titleBar, true, false);
        fitSystemBars(findViewById(R.id.container), false, true);
        // A missing extra falls back to mode 0 or a null ad id string.
        enterMode = getIntent().getIntExtra("enter_mode", 0);
        adIds = getIntent().getStringExtra("ad_ids");
        // A recreated screen keeps the quiz page restored from its saved state.
        fragment = (WordsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null)
        {
            fragment = WordsFragment.newInstance(enterMode, adIds);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void onDestroy()
    {

        AppLog.info("onDestroy");
        App.getInstance().getController().release();
        super.onDestroy();
    }
}
