/*
 * An empty AppCompatActivity; the sell screen's back key opens it.
 */
package com.velreza;

import android.support.v7.app.AppCompatActivity;

public class HomeActivity extends AppCompatActivity {
}
