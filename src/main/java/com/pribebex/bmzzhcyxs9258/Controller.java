/*
 * Base for named controllers whose view-binding and view-init hooks default to no-ops, so
 * subclasses override only what they need.
 */
package com.pribebex.bmzzhcyxs9258;

import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.pribebex.library.TreeNode;

import java.util.Map;

public abstract class Controller {

  public abstract String getName();

  public void bindViews(MXActivity activity, Map viewControllers) {}

  public void onViewInitStart(TreeNode tree) {}

  public void onViewInitComplete(MXView view) {}

}
