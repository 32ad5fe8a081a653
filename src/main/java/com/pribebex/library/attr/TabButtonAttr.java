/*
 * A TextAttr with no added fields, kept as its own type.
 */
package com.pribebex.library.attr;

public class TabButtonAttr extends TextAttr {
}
