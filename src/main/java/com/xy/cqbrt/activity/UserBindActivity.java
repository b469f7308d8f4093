/*
 * Activity subclass of BasicActivity that declares no members of its own.
 */
package com.xy.cqbrt.activity;

public class UserBindActivity extends BasicActivity {
}
