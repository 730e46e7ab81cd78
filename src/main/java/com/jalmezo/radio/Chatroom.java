package com.jalmezo.radio;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The chat room section that the bottom navigation opens: a plain screen under its title. Back
 * returns to the radio screen.
 */
public class Chatroom extends AppCompatActivity {
}
