package com.jalmezo.radio;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The videos section that the bottom navigation opens: a plain screen under its title. Back returns
 * to the radio screen.
 */
public class Video extends AppCompatActivity {
}
