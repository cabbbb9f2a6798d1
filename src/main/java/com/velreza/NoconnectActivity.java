/*
 * An empty AppCompatActivity that the sell screen opens when its request fails.
 */
package com.velreza;

import android.support.v7.app.AppCompatActivity;

public class NoconnectActivity extends AppCompatActivity {
}
