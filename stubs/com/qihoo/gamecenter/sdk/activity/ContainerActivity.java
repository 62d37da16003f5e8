// Stand-in for the 360 game-center SDK (sign-in and billing are not rebuilt): the screen its calls open.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
