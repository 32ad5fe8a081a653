package com.pribebex.bmzzhcyxs9258;

/**
 * A page shown as a popup over the framework: the manifest gives it a translucent theme.
 */
public class MXPopActivity extends MXActivity {
}
