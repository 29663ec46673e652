package com.p1001.activity;

import android.app.Activity;

/**
 * 二级界面的基类
 */
public class Base2Activity extends Activity {
}
