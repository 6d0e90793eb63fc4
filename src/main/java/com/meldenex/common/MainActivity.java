package com.meldenex.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.meldenex.navigationview.NewJobsFragment;

/**
 * The screen after login: it only hosts the new jobs list, which sets this action bar's title and
 * colour itself.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new NewJobsFragment())
                    .commit();
        }
    }
}
