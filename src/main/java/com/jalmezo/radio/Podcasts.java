package com.jalmezo.radio;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The podcasts section that the bottom navigation opens: a plain screen under its title. Back
 * returns to the radio screen.
 */
public class Podcasts extends AppCompatActivity {
}
