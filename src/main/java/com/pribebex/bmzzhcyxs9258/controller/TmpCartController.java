/*
 * Keeps a quantity for each row of a list view, shows the sum of price times quantity, and writes
 * the non-zero quantities into the mx_cart table when the add button is pressed. bindViews
 * registers the controller under three view ids, and onViewInitComplete then captures the add
 * button, the list with its adapter, and the total label as each is built. onGetView wires the
 * plus, minus and count widgets of every row. The counts map, keyed by row position, is the state
 * that the row buttons, the focus listener, updateTotal and the cart write all share. A list load,
 * a row click or an edited count recomputes the total, and a change to mx_cart reloads the list.
 */
package com.pribebex.bmzzhcyxs9258.controller;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.pribebex.bmzzhcyxs9258.Controller;
import com.pribebex.bmzzhcyxs9258.MXAbsListAdapter;
import com.pribebex.bmzzhcyxs9258.MXActivity;
import com.pribebex.bmzzhcyxs9258.R;
import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.bmzzhcyxs9258.utils.PreferenceUtils;
import com.pribebex.bmzzhcyxs9258.widget.MXAbsListView;
import com.pribebex.bmzzhcyxs9258.widget.MXEditText;
import com.pribebex.bmzzhcyxs9258.widget.MXListView;
import com.pribebex.bmzzhcyxs9258.widget.MXTextView;
import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.pribebex.library.widget.MessageDialog;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class TmpCartController extends Controller implements View.OnClickListener, MXAbsListAdapter.OnGetViewListener, MXActivity.ActivityListener
{

  @Override
  public String getName()
  {
    // The returned name prefixes every MX id this controller matches, so changing it changes every
    // id the layout must use.
    return "公共-临时购物车";
  }

  private MXView addButton;
  private MXAbsListView listView;
  private MXAbsListAdapter adapter;
  /**
   * Maps a row position to its chosen quantity; a row never rendered has no entry and is read as 0
   * by updateTotal and the cart write, while a rendered row starts at 0.
   */
  Map<Integer, Double> counts = new HashMap<>();
  private MXTextView totalView;

  @Override
  public void bindViews(MXActivity activity, Map controllerMap)
  {
    // Registering under each id routes the callbacks for those views here; the activity listener
    // is what lets onDbChanged see table changes.
    controllerMap.put(getName() + "-加入购物车", this);
    controllerMap.put(getName() + "-总价", this);
    controllerMap.put(getName() + "-购物车", this);
    activity.addActivityListener(this);
  }

  @Override
  public void onViewInitComplete(MXView view)
  {
    // Views arrive one at a time, so each field stays null until its view is built, which is why
    // updateTotal checks for null first.
    if ((getName() + "-加入购物车").equals(view.getMXId()))
    {
      addButton = view;
      addButton.setOnClickListener(this);

    } else if ((getName() + "-购物车").equals(view.getMXId()))
    {
      // The cast requires the cart view to be an MXListView; its adapter is taken so onGetView
      // runs for every row.
      listView = (MXListView) view;
      listView.setLoadListener(new MXAbsListView.LoadListener()
      {
        @Override
        public void onStart()
        {

        }

        @Override
        public void onSuccess()
        {
          // Each completed load can bring new rows or prices, so the total is recomputed from the
          // current data.
          updateTotal();
        }

        @Override
        public void onFailure()
        {

        }
      });
      adapter = listView.getAdapter();
      adapter.setOnGetViewListener(this);
    } else if ((getName() + "-总价").equals(view.getMXId()))
    {
      this.totalView = (MXTextView) view;
    }
  }

  @Override
  public void onGetView(int position, final MXView itemView)
  {
    // Row children are found by id, and any that are missing are skipped, so a row layout may
    // leave out the buttons or the count field.
    MXView minusButton = itemView.findChildByMXId(getName() + "-减");
    MXView addButton = itemView.findChildByMXId(getName() + "-加");
    MXTextView countTextView = (MXTextView) itemView.findChildByMXId(getName() + "-数量");
    if (minusButton != null)
    {
      minusButton.setOnClickListener(this);
    }
    if (addButton != null)
    {
      addButton.setOnClickListener(this);
    }
    if (countTextView != null)
    {
      if (countTextView instanceof MXTextView) {
        countTextView.getText();
      }
      else if (countTextView instanceof MXEditText){
        ((MXEditText) countTextView).getText();
      }

      // The first time a position is rendered its count is set to 0; later renders keep the stored
      // count, so a row shown again shows the value already chosen.
      if (!counts.containsKey(position) && !TextUtils.isEmpty("0"))
      {
        double count = Double.parseDouble("0".replaceAll(",", ""));
        counts.put(position, count);
      }
      // The default-locale format may insert grouping separators such as commas, which is why
      // every parse strips commas first.
      countTextView.setText(NumberFormat.getInstance().format(counts.get(position)));
      if (countTextView instanceof MXEditText){
        ((MXEditText)countTextView).setOnFocusChangeListener(new MXEditText.OnFocusChangeListener()
        {
          @Override
          public void onFocusChange(MXEditText editText, boolean focus)
          {
            if(!focus){
              // The position is read from the enclosing item view at the moment focus leaves the
              // field.
              int itemPosition = editText.findParentByMXTag("item").getInt("position");
              String text = editText.getText();
              // An empty field counts as zero, so clearing it drops that row from the total.
              if(android.text.TextUtils.isEmpty(text))text = "0.0";
              double newCount = counts.get(itemPosition);
              try {
                newCount = Double.parseDouble(text.replaceAll(",",""));
              } catch (NumberFormatException e) {
                // text that is no number, such as a lone "." or "-", keeps the old count
                editText.setText(NumberFormat.getInstance().format(newCount));
              }
              // Only a real change is stored and posted, so leaving the field without editing does
              // not recompute.
              if(newCount != counts.get(itemPosition)){
                counts.put(itemPosition, newCount);
                // The recompute is posted through the handler rather than done inline, so it runs
                // later on the handler's thread, after this focus callback returns.
                handler.sendEmptyMessage(0);
              }
            }
          }
        });
      }
    }
  }
  /**
   * Every message, whatever its what value, recomputes the total.
   */
  Handler handler = new Handler(){
    @Override
    public void dispatchMessage(Message msg)
    {
      updateTotal();
    }
  };
  private long lastClickTime = 0;

  @Override
  public void onClick(View view)
  {
    // A click within 300 ms of the last accepted click is dropped, so a double tap does not add
    // two units or write the cart twice.
    if(System.currentTimeMillis() - lastClickTime < 300){
      return;
    }
    lastClickTime = System.currentTimeMillis();
    MXView v = (MXView) view;
    if ((getName() + "-加入购物车").equals(v.getMXId()))
    {
      // Example: if position 2 has count 3 and mx_cart already holds 5 for that product id, the
      // row is updated to 8; with no cart row, a new row is inserted with 3.
      for (int i = 0; i < this.listView.getData().size(); ++i)
      {
        double count = this.counts.containsKey(i) ? this.counts.get(i) : 0;
        if(count != 0) {
          String catId = this.listView.getData(i).getString("catid");
          String proId = this.listView.getData(i).getString("id");
          // The module and data_module values come from the activity's input, so every row written
          // in one add shares them.
          String proModule = ((MXActivity) v.getContext()).getInput().getString("module");
          String dataModule = ((MXActivity) v.getContext()).getInput().getString("data_module");
          MXUtils.updateProduct(this.listView.getData(i).toString());
          // quote the id so it cannot alter the SQL statement
          String proIdSql = proId == null ? "null" : DatabaseUtils.sqlEscapeString(proId);
          boolean inCart = false;
          // The stored quantity is read first so the new amount adds to it instead of replacing
          // it.
          Cursor cursor = MXDBHelper.query("select number from mx_cart where pro_id=" + proIdSql);
          if (cursor.moveToFirst())
          {
            count += cursor.getDouble(0);
            inCart = true;
          }
          cursor.close();
          ContentValues contentValues = new ContentValues();
          contentValues.put("cat_id", catId);
          contentValues.put("pro_id", proId);
          contentValues.put("module", proModule);
          contentValues.put("number", count);
          contentValues.put("data_module", dataModule);
          // dept_id falls back to "-1" when no preference is stored.
          contentValues.put("dept_id", PreferenceUtils.getString("dept_id", "-1"));
          if (inCart) MXDBHelper.update("mx_cart", contentValues, "pro_id=" + proIdSql);
          else MXDBHelper.insert("mx_cart", contentValues);
        }

      }
      // The confirmation and the return happen after the loop, even when every count was 0 and
      // nothing was written.
      MXActivity activity = (MXActivity) view.getContext();
      MessageDialog.with(activity).setMessage(activity.getString(R.string.add_successful)).show();
      activity.back();

    }
    else if ((getName() + "-减").equals(v.getMXId()))
    {
      MXView itemView = v.findParentByMXTag("item");
      MXTextView countTextView = (MXTextView) itemView.findChildByMXId(getName() + "-数量");
      int position = itemView.getInt("position");
      // The minus button clamps at 0: a count of 0.5 becomes 0, not -0.5.
      double count = this.counts.get(position) - 1;
      if (count < 0) count = 0;
      this.counts.put(position, count);
      countTextView.setText(NumberFormat.getInstance().format(count));
      updateTotal();
    } else if ((getName() + "-加").equals(v.getMXId()))
    {
      MXView itemView = v.findParentByMXTag("item");
      MXTextView countTextView = (MXTextView) itemView.findChildByMXId(getName() + "-数量");
      int position = itemView.getInt("position");
      // Both buttons rely on the row having been rendered, so that counts holds its position; the
      // new text goes straight into the count field.
      double count = this.counts.get(position) + 1;
      this.counts.put(position, count);
      countTextView.setText(NumberFormat.getInstance().format(count));
      updateTotal();
    }
  }
  /**
   * Sums price times count over every row of the current data; for example, prices 2.5 and 4 with
   * counts 2 and 0 give 5. It returns early until both the total label and the adapter exist.
   */
  final void updateTotal(){
    if (this.totalView == null || this.adapter == null) return;
    double total = 0;
    for(int i = 0; i < this.listView.getData().size(); ++i){
      double price = this.listView.getData(i).getDoubleValue("price");;
      double number = this.counts.containsKey(i) ? this.counts.get(i) : 0;
      total += price * number;
    }
    this.totalView.setText(NumberFormat.getInstance().format(total));

  }

  @Override
  public void onUserChanged()
  {

  }

  @Override
  public void onActivityAnimStart()
  {

  }

  @Override
  public void onActivityAnimEnd()
  {

  }

  @Override
  public void onDbChanged(String tableName)
  {
    // A change to mx_cart, such as the writes made by the add button, makes the list reload its
    // source, which then triggers onSuccess and a new total.
    if("mx_cart".equals(tableName))
    {
      this.listView.invalidateDataSrc();
    }
  }

  @Override
  public void onResume()
  {

  }

  @Override
  public void onSaveInstanceState(Bundle state)
  {

  }

  @Override
  public void onRestoreInstanceState(Bundle state)
  {

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {

  }
}
