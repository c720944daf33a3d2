/*
 * Finishes itself as soon as it is created, setting no layout and doing no other work.
 */
package com.valredex.act;

import android.app.Activity;
import android.os.Bundle;

public class QuitAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
