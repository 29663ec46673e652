package com.p1001.activity;

import android.app.Activity;

/**
 * 主界面各标签页(书城、排行、搜索)的基类
 */
public class BaseActivity extends Activity {
}
