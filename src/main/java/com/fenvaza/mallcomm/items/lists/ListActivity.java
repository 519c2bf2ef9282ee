/*
 * Activity type with no behaviour beyond what BaseActivity provides.
 */
package com.fenvaza.mallcomm.items.lists;

import com.fenvaza.mallcomm.BaseActivity;

public class ListActivity extends BaseActivity {
}
