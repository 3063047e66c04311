package com.evmebex.host;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evmebex.R;

/** A plain activity in the app's theme that shows one fragment, for fragments nothing in the app hosts. */
public class HostFragmentActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }
}
