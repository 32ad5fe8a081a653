/*
 * Adds nothing to FwButtonAttr; it is a separate type with the same fields.
 */
package com.pribebex.library.attr;

public class FwTabButtonAttr extends FwButtonAttr {
}
