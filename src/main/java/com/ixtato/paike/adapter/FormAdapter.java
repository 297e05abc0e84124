/*
 * Renders a server-described form in a RecyclerView, one row per ItemEntity, where every row uses
 * the same layout and a single EditText whose behaviour is chosen at bind time from the item type
 * and rule type. Text rows take typed input, while upload, radio, select, checkbox, date and area
 * rows open a bottom PopupWindow or a system content picker. Each row's value is kept by position
 * in edit_text, which parallels items, and is exposed through get_edit_text. Popups find the row's
 * EditText through the clicked view's tag, write the display text into it, and then write the
 * stored value into edit_text. addData must run before rows are bound, and notice supplies the
 * upload flags that upload rows read.
 */
package com.ixtato.paike.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.activity.EntryFormActivity;
import com.ixtato.paike.entity.Data_Content;
import com.ixtato.paike.entity.District;
import com.ixtato.paike.entity.ItemEntity;
import com.ixtato.paike.entity.Province;
import com.ixtato.paike.service.AddressCommon;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.wheel.OnWheelChangedListener2;
import com.ixtato.paike.wheel.WheelView2;
import com.ixtato.paike.wheeladapter.ArrayWheelAdapter;
import com.ixtato.paike.wheelview.NumericWheelAdapter;
import com.ixtato.paike.wheelview.OnWheelChangedListener;
import com.ixtato.paike.wheelview.WheelView;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The context must be an EntryFormActivity. Popups and upload clicks cast it to that type to start
 * pickers, and to Activity to anchor popups on the window's decor view.
 */
public class FormAdapter extends RecyclerView.Adapter<FormAdapter.MyViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * These hold the titles last chosen in the radio and select popups. Each is one value for the
     * whole adapter; select rows rebind to the most recent choice.
     */
    private String selector_name, selector_name1;
    /**
     * SelectPop is the single popup shared by radio and select rows, and its showing state also
     * gates the click handlers of checkbox and date rows. datePop belongs to the date picker.
     */
    private PopupWindow SelectPop, datePop;
    /**
     * Popup for checkbox rows. showMoreSelectPop creates a new one on each open unless this one is
     * still showing.
     */
    private PopupWindow SelecMoretPop;
    /**
     * sb and sb1 are reused by each checkbox commit and cleared at its start. sb collects the
     * chosen titles, each followed by a comma. sb1 collects the chosen ids joined by commas, with
     * the last comma removed.
     */
    private StringBuilder sb = new StringBuilder("");
    private StringBuilder sb1 = new StringBuilder("");
    /**
     * Display text of each radio row and checkbox row, keyed by position.
     */
    private Map<Integer, String> radio_titles = new HashMap<Integer, String>();
    private Map<Integer, String> checkbox_titles = new HashMap<Integer, String>();
    /**
     * Form definitions in display order. Position in this list is the key used by edit_text,
     * upload_list, radio_titles and checkbox_titles.
     */
    private List<ItemEntity> items = new ArrayList<ItemEntity>();
    /**
     * Stored value per row, parallel to items and filled with "" by addData. Text rows store the
     * typed text, radio and select rows the chosen id, checkbox rows comma-joined ids, date rows
     * yyyy-MM-dd, and area rows "province,city".
     */
    private List<String> edit_text = new ArrayList<String>();
    /**
     * The year wheel runs from START_YEAR up to the current year. A wheel index equals the year
     * minus START_YEAR, so index 124 is year 2024.
     */
    private static int START_YEAR = 1900, END_YEAR = 2100;
    /**
     * Per-position flag telling whether an upload row already has its file. It is replaced
     * wholesale by notice.
     */
    private Map<Integer, Boolean> upload_list = new HashMap<Integer, Boolean>();
    /**
     * Province and city wheels of the area popup. They are reassigned each time mPopupWindow
     * builds the popup, and updateCities and updateAreas read them.
     */
    private WheelView2 mViewProvince;
    private WheelView2 mViewCity;

    /**
     * Province names in the order parsed by getData. A province wheel index maps directly into
     * this array.
     */
    protected String[] mProvinceDatas;

    /**
     * Maps a province name to its city names. getData fills it, and a later parse overwrites
     * entries with the same name.
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();

    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();

    protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

    /**
     * The province and city currently on the wheels. updateCities and updateAreas keep them
     * current, and the area confirm button reads them.
     */
    protected String mCurrentProviceName;

    protected String mCurrentCityName;

    protected String mCurrentDistrictName = "";

    protected String mCurrentZipCode = "";
    private PopupWindow mPopupWindow;

    public FormAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);

    }

    /**
     * Appends one "" per new item so that edit_text.get(position) stays in range during binding.
     * Upload flags are set false under keys 0 to newlist.size()-1 on every call, regardless of how
     * many items were added before. The list itself is not notified here.
     */
    public void addData(List<ItemEntity> newlist) {
        for (int i = 0; i < newlist.size(); i++) {
            edit_text.add("");
            upload_list.put(i, false);
        }
        items.addAll(newlist);
    }

    /**
     * Empties only items. edit_text, upload_list and the title maps keep their entries.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so the caller sees values entered after this call as well.
     */
    public List<String> get_edit_text() {
        return edit_text;
    }

    /**
     * Holds the caller's map by reference and rebinds every row. The map needs an entry for each
     * upload row's position, because binding unboxes upload_list.get(position) directly.
     */
    public void notice(Map<Integer, Boolean> upload_list) {
        this.upload_list = upload_list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All item types share one layout; onBindViewHolder decides how its EditText behaves.
        View view = inflater.inflate(R.layout.form_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Holders are recycled. The previous binding's watcher is detached first so that the
        // setText calls below do not write into edit_text; step 6 attaches a fresh watcher only
        // after the text is restored.
        if (holder.watcher != null) {
            holder.form_et.removeTextChangedListener(holder.watcher);
            holder.watcher = null;
        }
        holder.form_name.setText(items.get(position).getTitle() + "");
        // A required row shows its marker. Otherwise the marker is made INVISIBLE, which still
        // keeps its layout space.
        if (items.get(position).getIs_must().equals("1")) {
            holder.is_must.setVisibility(View.VISIBLE);

        } else {
            holder.is_must.setVisibility(View.INVISIBLE);
        }

        // 1.输入框
        if (items.get(position).getItemtype().equals("text")
                || items.get(position).getItemtype().equals("textarea")) {
            // A recycled holder may carry click or touch listeners and TYPE_NULL input from a
            // picker row. Text rows clear those and restore the input type the layout originally
            // had.
            holder.form_et.setOnClickListener(null);
            holder.form_et.setOnTouchListener(null);
            holder.form_et.setInputType(holder.input_type);
            holder.form_et.setFocusableInTouchMode(true);
            // The hint follows the rule type. Rows with rule type "area" get their own hint and
            // click handler at the end of this method.
            if (items.get(position).getRuletype().equals("email")) {
                holder.form_et.setHint("请输入邮箱");
            } else if (items.get(position).getRuletype().equals("mobile")) {
                holder.form_et.setHint("请输入手机号");
            } else if (items.get(position).getRuletype().equals("posint")) {
                holder.form_et.setHint("请输入正整数");
            } else if (items.get(position).getRuletype().equals("id")) {
                holder.form_et.setHint("请输入身份证");
            }else if (items.get(position).getRuletype().equals("id")) {
                holder.form_et.setHint("请输入地址");
            }
            // edit_text starts as "" for every row, so this always passes for rows added by
            // addData and restores the saved text.
            if (edit_text.get(position) != null) {
                holder.form_et.setText(edit_text.get(position));
            }
            // Key events carrying Enter are reported as handled, so they are consumed. Calls with
            // a null event, such as soft-keyboard actions, return false and keep the default
            // handling.
            holder.form_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    }
                    return false;
                }
            });

        }
        // 2.上传
        holder.notify_info.setVisibility(View.GONE);
        if (items.get(position).getItemtype().equals("uploadimg")
                || items.get(position).getItemtype().equals("uploadvideo")
                || items.get(position).getItemtype().equals("uploadimg_video")) {
            holder.form_et.setHint("请选择 > ");
            if (items.get(position).getItemtype().equals("uploadimg")) {
                holder.notify_info.setVisibility(View.VISIBLE);
                holder.notify_info.setText("最大不超过5M");
            }
            if (items.get(position).getItemtype().equals("uploadimg_video")) {
                holder.notify_info.setVisibility(View.VISIBLE);
            }
            if (items.get(position).getItemtype().equals("uploadvideo")) {
                holder.notify_info.setVisibility(View.VISIBLE);
            }
            // When notice has flagged this position, the row shows the uploaded marker instead of
            // its hint.
            if (upload_list.get(position)) {
                holder.form_et.setText("已上传   ");
            }
            // Not focusable, so a tap reaches the click listener without opening the keyboard.
            holder.form_et.setFocusable(false);
            holder.form_et.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.form_et.setInputType(InputType.TYPE_NULL);
                    v.setTag(holder.form_et);
                    // The row position is saved in shared static state in Common before the picker
                    // is launched. The picker's result arrives later in EntryFormActivity's
                    // activity-result handling.
                    Common.init();
                    Common.form_upload_position = position;
                    if (items.get(position).getItemtype().equals("uploadimg")) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        ((EntryFormActivity) mContext).startActivityForResult(intent, EntryFormActivity.UPLOAD_IMG);
                    }
                    if (items.get(position).getItemtype().equals("uploadvideo")) {
                        Intent intent = new Intent();
                        intent.setType("video/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        ((EntryFormActivity) mContext).startActivityForResult(intent, EntryFormActivity.UPLOAD_VIDEO);
                    }
                    if (items.get(position).getItemtype().equals("uploadimg_video")) {
                        Intent intent = new Intent();
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        ((EntryFormActivity) mContext).startActivityForResult(intent, EntryFormActivity.UPLOAD_VIDEO_OR_IMG);
                    }
                }

            });

        }

        // 3.单选
        if (items.get(position).getItemtype().equals("radio")) {
            // Radio rows store the chosen id in edit_text through showSelectPop, and the title is
            // kept in radio_titles for display.
            holder.form_et.setFocusable(false);
            holder.form_et.setHint("单选 > ");
            holder.form_et.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 隐藏软键盘
                    InputMethodManager inputmanger = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    holder.form_et.setInputType(InputType.TYPE_NULL);

                    // The clicked view is this EditText. It is stored as its own tag, and the
                    // popup's item click reads it back to set the text.
                    if (SelectPop == null || !SelectPop.isShowing()) {
                        v.setTag(holder.form_et);
                        showSelectPop(position, v);
                    }
                }
            });
            // edit_text holds the chosen id, not the title, so the visible text comes from
            // the title kept for this row in radio_titles.
            if (edit_text.get(position) != null) {
                holder.form_et.setText(radio_titles.get(position));
            }
        }
        // 4.下拉框
        if (items.get(position).getItemtype().equals("select")) {
            // Same flow as radio rows, but it opens showSelectPop2, which keeps the title only in
            // selector_name1.
            holder.form_et.setFocusable(false);
            holder.form_et.setHint("单选 > ");
            holder.form_et.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 隐藏软键盘
                    InputMethodManager inputmanger = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    holder.form_et.setInputType(InputType.TYPE_NULL);

                    if (SelectPop == null || !SelectPop.isShowing()) {
                        v.setTag(holder.form_et);
                        showSelectPop2(position, v);
                    }
                }
            });
            if (edit_text.get(position) != null) {
                holder.form_et.setText(selector_name1);
            }
        }
        if (items.get(position).getItemtype().equals("checkbox")) {
            // Checkbox rows open showMoreSelectPop. That method checks its own SelecMoretPop,
            // while this click is gated on SelectPop.
            holder.form_et.setFocusable(false);
            holder.form_et.setHint("多选 > ");
            holder.form_et.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 隐藏软键盘
                    InputMethodManager inputmanger = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    holder.form_et.setInputType(InputType.TYPE_NULL);

                    if (SelectPop == null || !SelectPop.isShowing()) {
                        v.setTag(holder.form_et);
                        showMoreSelectPop(position, v);
                    }
                }
            });
            if (edit_text.get(position) != null) {
                // The shown text is the comma-joined titles saved by the last commit, and
                // edit_text holds the matching ids.
                holder.form_et.setText(checkbox_titles.get(position));
            }
        }

        // 5.日期
        if (items.get(position).getItemtype().equals("date")) {
            // Date rows store the formatted date both as display text and in edit_text, so
            // restoring edit_text restores the display.
            holder.form_et.setFocusable(false);
            holder.form_et.setHint("请选择 > ");
            if (edit_text.get(position) != null) {
                holder.form_et.setText(edit_text.get(position));
            }
            // The picker opens on touch events rather than clicks. showDateTimePicker returns
            // early while datePop is showing, so the several events of one tap do not stack
            // popups. Returning false leaves the touch to normal handling.
            holder.form_et.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    holder.form_et.setInputType(InputType.TYPE_NULL);
                    if (SelectPop == null || !SelectPop.isShowing()) {
                        v.setTag(holder.form_et);
                        showDateTimePicker(position, v);
                    }
                    return false;
                }
            });

        }

        // 6.输入内容监听
        if (!items.get(position).getItemtype().equals("uploadimg")
                && !items.get(position).getItemtype().equals("uploadvideo")
                && !items.get(position).getItemtype().equals("uploadimg_video")) {
            if (items.get(position).getItemtype().equals("text")
                    || items.get(position).getItemtype().equals("textarea")) {
                holder.watcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // getLength must parse as an integer, and any value above 0 caps the
                        // input. With length "10" and 12 characters pasted, a toast is shown and
                        // the text is cut to its first 10 characters with the cursor at 10. That
                        // setText runs this method again with 10 characters, which falls into the
                        // else branch and is stored.
                        if (Integer.parseInt(items.get(position).getLength()) > 0) {
                            if (s.length() > Integer
                                    .parseInt(items.get(position).getLength())) {
                                Toast.makeText(
                                        mContext,
                                        "输入长度不能大于"
                                                + items.get(position)
                                                .getLength(),
                                        Toast.LENGTH_SHORT).show();
                                holder.form_et
                                        .setText(s.subSequence(
                                                0,
                                                Integer.parseInt(items
                                                        .get(position)
                                                        .getLength())));
                                holder.form_et.setSelection(Integer
                                        .parseInt(items.get(position)
                                                .getLength()));
                            } else {
                                edit_text.set(position, s.toString());
                            }
                        } else {
                            edit_text.set(position, s.toString());
                        }
                    }
                };
                holder.form_et.addTextChangedListener(holder.watcher);
            } else {
                // Radio, select, checkbox and date rows copy their display text into edit_text.
                // The popups therefore call setText first and then write the id or value, so the
                // id written last is what remains stored.
                holder.watcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        edit_text.set(position, s.toString());
                    }
                };
                holder.form_et.addTextChangedListener(holder.watcher);
            }

        }
        // 省市地区选择器
        if ("area".equals(items.get(position).getRuletype())) {
            holder.form_et.setFocusable(false);
            holder.form_et.setHint("请输入地址");
            holder.form_et.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 隐藏软键盘
                    InputMethodManager inputmanger = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    holder.form_et.setInputType(InputType.TYPE_NULL);
                    // Opens only when the area popup is not already on screen.
                    if (mPopupWindow == null || !mPopupWindow.isShowing()) {
                        v.setTag(holder.form_et);
                        mPopupWindow(position, v);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A new full-screen popup is built on each open from the row's data_content list. A choice
     * dismisses it, records the title in radio_titles, shows it in the tagged EditText, and stores
     * the id last, after the watcher has already copied the title.
     */
    private void showSelectPop(final int position, final View view) {

        if (SelectPop == null || !SelectPop.isShowing()) {
            View popView = LayoutInflater.from(mContext).inflate(R.layout.form_pop, null);
            SelectPop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            ListView lv_select = (ListView) popView.findViewById(R.id.lv_select);
            final SelectAdapter selectAdapter = new SelectAdapter((EntryFormActivity) mContext);
            final List<Data_Content> select_datas = items.get(position).getData_content();
            selectAdapter.add(select_datas);
            lv_select.setAdapter(selectAdapter);
            lv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int pos, long arg3) {
                    SelectPop.dismiss();
                    EditText ed = (EditText) view.getTag();
                    selector_name = select_datas.get(pos).getTitle();
                    radio_titles.put(position, selector_name);
                    ed.setText(selector_name);

                    edit_text.set(position, select_datas.get(pos).getId());

                }
            });
            Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectPop.dismiss();
                }
            });
            // Focusable so the popup receives key and touch input; ColorDrawable(0) gives it a
            // transparent background.
            SelectPop.setFocusable(true);
            SelectPop.setOutsideTouchable(false);
            SelectPop.setBackgroundDrawable(new ColorDrawable(0));
            SelectPop.setAnimationStyle(R.style.AnimBottom);
            SelectPop.showAtLocation(((Activity) mContext).getWindow()
                    .getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Same as showSelectPop, except the title goes into the adapter-wide selector_name1 and
     * radio_titles is not updated.
     */
    private void showSelectPop2(final int position, final View view) {

        if (SelectPop == null || !SelectPop.isShowing()) {
            View popView = LayoutInflater.from(mContext).inflate(R.layout.form_pop, null);
            SelectPop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            ListView lv_select = (ListView) popView.findViewById(R.id.lv_select);
            final SelectAdapter selectAdapter = new SelectAdapter((EntryFormActivity) mContext);
            final List<Data_Content> select_datas1 = items.get(position).getData_content();
            selectAdapter.add(select_datas1);
            lv_select.setAdapter(selectAdapter);
            lv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int pos, long arg3) {
                    SelectPop.dismiss();
                    EditText ed = (EditText) view.getTag();
                    selector_name1 = select_datas1.get(pos).getTitle();
                    ed.setText(selector_name1);
                    edit_text.set(position, select_datas1.get(pos).getId());
                }
            });
            Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectPop.dismiss();
                }
            });
            SelectPop.setFocusable(true);
            SelectPop.setOutsideTouchable(false);
            SelectPop.setBackgroundDrawable(new ColorDrawable(0));
            SelectPop.setAnimationStyle(R.style.AnimBottom);
            SelectPop.showAtLocation(((Activity) mContext).getWindow()
                    .getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * text_list and text_id are local to one opening, so each opening starts with nothing selected
     * and a commit replaces the row's earlier choice entirely. The checked state is held by each
     * row's CheckedTextView.
     */
    private void showMoreSelectPop(final int position, final View view) {

        if (SelecMoretPop == null || !SelecMoretPop.isShowing()) {
            final List<String> text_list = new ArrayList<String>();
            final List<String> text_id = new ArrayList<String>();
            View popView = LayoutInflater.from(mContext).inflate(R.layout.form_more_pop, null);
            SelecMoretPop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            ListView lv_select = (ListView) popView.findViewById(R.id.lv_select);
            final SelectAdapter selectAdapter = new SelectAdapter((EntryFormActivity) mContext, true);
            final List<Data_Content> select_datas = items.get(position).getData_content();
            selectAdapter.add(select_datas);
            lv_select.setAdapter(selectAdapter);
            lv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SuppressLint("NewApi")
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int pos, long arg3) {
                    // Toggles the tapped entry. Unchecking removes its title and id, and checking
                    // appends them. Ids come from getContent()[pos], so getContent must hold an
                    // entry for every index of data_content.
                    CheckedTextView ck = (CheckedTextView) arg1
                            .findViewById(R.id.is_checkd);
                    ck.setVisibility(View.VISIBLE);
                    //选中状态


                    if (ck.isChecked()) {
                        ck.setVisibility(View.VISIBLE);
                        for (int i = 0; i < text_list.size(); i++)//遍历，移除取消选中的数据
                        {
                            if (text_list.get(i).equals(select_datas.get(pos).getTitle()))
                                text_list.remove(i);
                        }
                        for (int i = 0; i < text_id.size(); i++)//遍历，移除取消选中的id
                        {
                            if (text_id.get(i).equals(items.get(position).getContent()[pos]))
                                text_id.remove(i);
                        }
                        ck.setChecked(false);
                        ck.setBackground(null);

                    } else {
                        ck.setVisibility(View.VISIBLE);

                        text_list.add(select_datas.get(pos).getTitle());

                        text_id.add(items.get(position).getContent()[pos]);
                        ck.setChecked(true);
                        ck.setBackgroundResource(R.drawable.ok);
                    }
                    selectAdapter.notifyDataSetChanged();
                }
            });
            Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
            Button btn_commit = (Button) popView
                    .findViewById(R.id.btn_commit);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelecMoretPop.dismiss();
                }
            });
            btn_commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelecMoretPop.dismiss();
                    // Commits only when at least one id is selected. Otherwise the row keeps its
                    // earlier text and value.
                    if (text_id.size() > 0 || text_id.size() > 0) {

                        EditText ed = (EditText) view.getTag();
                        // 只保留本次选择的内容
                        sb.setLength(0);
                        sb1.setLength(0);
                        for (String text : text_list) {
                            sb.append(text);
                            sb.append(",");
                        }
                        for (String id : text_id) {
                            sb1.append(id);
                            sb1.append(",");
                        }
                        // Removes the final comma. text_id is non-empty here, so a comma always
                        // exists.
                        sb1 = sb1.replace(sb1.lastIndexOf(","),
                                sb1.length(), "");

                        // The title string is saved for this position so that a later rebind can
                        // show it.
                        checkbox_titles.put(position, sb.toString());
                        ed.setText(sb.toString() + "");
                        edit_text.set(position, sb1.toString());
                    }
                }
            });
            SelecMoretPop.setFocusable(true);
            SelecMoretPop.setOutsideTouchable(false);
            SelecMoretPop.setBackgroundDrawable(new ColorDrawable(0));
            SelecMoretPop.setAnimationStyle(R.style.AnimBottom);
            SelecMoretPop.showAtLocation(((Activity) mContext).getWindow()
                    .getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 省市地区选择器
     */
    public void mPopupWindow(final int position, final View anchor) {
        // The asset is parsed again on every open, and province and city data are refreshed before
        // the wheels are built.
        getData();
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.area_pop_xml, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mViewProvince = (WheelView2) view
                .findViewById(R.id.id_province);
        mViewCity = (WheelView2) view.findViewById(R.id.id_city);
        Button btn_confirm = (Button) view
                .findViewById(R.id.btn_confirm);
        Button btn_cancel = (Button) view
                .findViewById(R.id.btn_cancel);
        // Moving the province wheel rebuilds the city wheel through updateCities. Moving the city
        // wheel only refreshes the current city name.
        mViewProvince.addChangingListener(new OnWheelChangedListener2() {
            @Override
            public void onChanged(WheelView2 wheel, int oldValue, int newValue) {
                updateCities();
            }
        });
        mViewCity.addChangingListener(new OnWheelChangedListener2() {

            @Override
            public void onChanged(WheelView2 wheel, int oldValue, int newValue) {
                updateAreas();
            }
        });
        // The province adapter must be set before updateCities, which reads the province wheel's
        // current item and indexes mProvinceDatas with it.
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mProvinceDatas));
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);

        // Fills mCurrentProviceName and mCurrentCityName for the starting wheel positions, so that
        // confirming without touching the wheels still has names.
        updateCities();
        updateAreas();
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                EditText ed = (EditText) anchor.getTag();

                // Stores the same text shown, for example "P,C" for province P and city C; the
                // watcher's copy is then overwritten with identical text.
                ed.setText(mCurrentProviceName + "," + mCurrentCityName);
                edit_text.set(position, mCurrentProviceName + "," + mCurrentCityName);

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.showAtLocation(((Activity) mContext).getWindow()
                .getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCities() {
        // An unknown province gets a one-entry empty city list so that the city wheel still has an
        // item. The city wheel is reset to its first entry before the city name is refreshed.
        int pCurrent = mViewProvince.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        if (cities == null) {
            cities = new String[]{""};
        }
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(mContext, cities));
        mViewCity.setCurrentItem(0);
        updateAreas();
    }

    /**
     * 根据当前的市，更新当前市名
     */
    private void updateAreas() {
        // Reads the city by index from the current province's list. With cities [X, Y] and the
        // wheel on index 1 the name is Y, and with no cities it is "".
        int pCurrent = mViewCity.getCurrentItem();
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        mCurrentCityName = (cities == null || cities.length == 0) ? "" : cities[pCurrent];
    }

    /**
     * 从assets中的XML解析省市数据
     */
    public void getData() {
        // AddressCommon.getStudents turns the asset stream into a Province list. Names fill
        // mProvinceDatas in that order, and each province's district names become its city array.
        // Any Throwable is printed and swallowed, leaving the fields as they were before the
        // failure point.
        AssetManager assets = mContext.getAssets();
        try {
            InputStream input = assets.open("locality_xml.xml");
            List<Province> list = AddressCommon.getStudents(input);
            mProvinceDatas = new String[list.size()];


            for (int i = 0; i < list.size(); i++) {
                // 遍历所有省的数据
                mProvinceDatas[i] = list.get(i).getName();
                List<District> cityList = list.get(i).getDistrict();
                String[] cityNames = new String[cityList.size()];
                for (int j = 0; j < cityList.size(); j++) {
                    // 遍历省下面的所有市的数据
                    cityNames[j] = cityList.get(j).getName();
                }
                // 省-市的数据，保存到mCitisDatasMap
                mCitisDatasMap.put(list.get(i).getName(), cityNames);

            }
        } catch (Throwable e) {
            e.printStackTrace();

        }

    }

    /**
     * Builds year, month and day wheels that cannot pass today. Years run from START_YEAR to the
     * current year, and in the current year months stop at the current month and days in that
     * month stop at today. Wheel indexes are zero-based: year index = year minus START_YEAR, month
     * index = month minus 1, day index = day minus 1.
     */
    private void showDateTimePicker(final int position, final View v) {
        if (datePop == null || !datePop.isShowing()) {
            Calendar calendar = Calendar.getInstance();
            final int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so month + 1 is the calendar month number, while DATE
            // is the day of the month.
            final int month = calendar.get(Calendar.MONTH);
            final int day = calendar.get(Calendar.DATE);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // These lists mark months with 31 and 30 days. Any other month is February, whose
            // length comes from the leap-year test.
            String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
            String[] months_little = {"4", "6", "9", "11"};
            final List<String> list_big = Arrays.asList(months_big);
            final List<String> list_little = Arrays.asList(months_little);
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.time_layout, null);
            datePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // 年
            final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
            wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, year));
            wv_year.setCyclic(true);
            wv_year.setLabel("年");
            // Starts on the current year, so the range checks below see the current year at this
            // point.
            wv_year.setCurrentItem(year - START_YEAR);

            // 月
            final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
            // The year wheel is on the current year here, so the months offered run from 1 to the
            // current month.
            wv_month.setAdapter(new NumericWheelAdapter(1, (wv_year.getCurrentItem() == (year - START_YEAR) ? (month + 1) : 12)));
            wv_month.setCyclic(true);
            wv_month.setLabel("月");
            wv_month.setCurrentItem(month);
            // 日
            final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
            wv_day.setCyclic(true);
            // 判断大小月及是否闰年,用来确定"日"的数据
            if (wv_year.getCurrentItem() == year - START_YEAR) {// 当前年份
                wv_day.setAdapter(new NumericWheelAdapter(1, day));
            } else {
                if (list_big.contains(String.valueOf(month + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    // 闰年
                    if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }

            }
            wv_day.setLabel("日");
            wv_day.setCurrentItem(day - 1);
            // Moving to the current year caps months at the current month and sets days to the
            // full month length for earlier months or 1 to today for the current month. Moving to
            // another year offers all 12 months and resets to January, which gives 31 days. Each
            // branch resets the day to the first.
            OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // newValue is the new year index, so adding START_YEAR gives the year used in
                    // the leap test.
                    int year_num = newValue + START_YEAR;
                    // 判断大小月及是否闰年,用来确定"日"的数据
                    if (wv_year.getCurrentItem() == year - START_YEAR) {
                        wv_month.setAdapter(new NumericWheelAdapter(1, month + 1));
                        if (wv_month.getCurrentItem() + 1 < month + 1) {
                            if (list_big.contains(String.valueOf(wv_month
                                    .getCurrentItem() + 1))) {
                                wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                                wv_day.setCurrentItem(0);

                            } else if (list_little.contains(String
                                    .valueOf(wv_month.getCurrentItem() + 1))) {
                                wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                                wv_day.setCurrentItem(0);
                            } else {
                                if ((year_num % 4 == 0 && year_num % 100 != 0)
                                        || year_num % 400 == 0) {
                                    wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                                    wv_day.setCurrentItem(0);
                                } else {
                                    wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                                    wv_day.setCurrentItem(0);
                                }
                            }

                        } else {
                            wv_day.setAdapter(new NumericWheelAdapter(1, day));
                            wv_day.setCurrentItem(0);
                        }
                    } else {
                        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
                        wv_month.setCurrentItem(0);
                        if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                            wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                            wv_day.setCurrentItem(0);
                        } else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                            wv_day.setCurrentItem(0);
                        } else {
                            // 闰年
                            if ((year_num % 4 == 0 && year_num % 100 != 0)
                                    || year_num % 400 == 0)
                                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                            else
                                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                            wv_day.setCurrentItem(0);
                        }
                    }
                }
            };
            // month_num is the selected month number. In the current year the month range is
            // reapplied up to the current month, and an earlier month gets its full length while
            // the current month gets 1 to today. In other years every month gets its full length.
            // February is 29 or 28 days by the selected year.
            OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    int month_num = newValue + 1;
                    // 判断大小月及是否闰年,用来确定"日"的数据
                    if (wv_year.getCurrentItem() == year - START_YEAR) {
                        wv_month.setAdapter(new NumericWheelAdapter(1, month + 1));
                        if (wv_month.getCurrentItem() + 1 < month + 1) {
                            if (list_big.contains(String.valueOf(month_num))) {
                                wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                                wv_day.setCurrentItem(0);
                            } else if (list_little.contains(String
                                    .valueOf(month_num))) {
                                wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                                wv_day.setCurrentItem(0);
                            } else {

                                // Leap-year rule: divisible by 4 but not by 100, or divisible by
                                // 400. 2000 passes; 1900 does not.
                                if ((wv_year.getCurrentItem() + START_YEAR) % 4 == 0
                                        && (wv_year.getCurrentItem() + START_YEAR)
                                        % 100 != 0
                                        || (wv_year.getCurrentItem() + START_YEAR)
                                        % 400 == 0) {
                                    wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                                    wv_day.setCurrentItem(0);
                                } else {
                                    wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                                    wv_day.setCurrentItem(0);
                                }
                            }

                        } else {
                            wv_day.setAdapter(new NumericWheelAdapter(1, day));
                            wv_day.setCurrentItem(0);
                        }
                    } else {

                        if (list_big.contains(String.valueOf(month_num))) {
                            wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                            wv_day.setCurrentItem(0);
                        } else if (list_little.contains(String
                                .valueOf(month_num))) {
                            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                            wv_day.setCurrentItem(0);
                        } else {
                            // 闰年
                            if ((wv_year.getCurrentItem() + START_YEAR) % 4 == 0
                                    && (wv_year.getCurrentItem() + START_YEAR)
                                    % 100 != 0
                                    || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {
                                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                            } else {
                                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                            }
                            wv_day.setCurrentItem(0);
                        }
                    }
                }
            };
            wv_year.addChangingListener(wheelListener_year);
            wv_month.addChangingListener(wheelListener_month);

            // 指定选择器字体的大小
            int textSize = 0;
            textSize = 40;
            // TEXT_SIZE is a public field on each wheel; all three are set to 40.
            wv_day.TEXT_SIZE = textSize;
            wv_month.TEXT_SIZE = textSize;
            wv_year.TEXT_SIZE = textSize;

            Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
            Button btn_cancel = (Button) view
                    .findViewById(R.id.btn_datetime_cancel);

            btn_sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Wheel indexes are turned back into numbers with two-digit padding. Year
                    // index 100, month index 4 and day index 8 give "2000-05-09".
                    String parten = "00";
                    DecimalFormat decimal = new DecimalFormat(parten);
                    final String date = wv_year.getCurrentItem() + START_YEAR
                            + "-" + decimal.format((wv_month.getCurrentItem() + 1))
                            + "-" + decimal.format(wv_day.getCurrentItem() + 1);
                    // v is the outer parameter, the tagged EditText, because this click parameter
                    // is named arg0.
                    EditText ed = (EditText) v.getTag();
                    ed.setText(date);
                    edit_text.set(position, date);

                    datePop.dismiss();
                }
            });
            // Here the click parameter v shadows the outer v, and only the popup is dismissed.
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    datePop.dismiss();
                }
            });
            datePop.setFocusable(false);
            datePop.setOutsideTouchable(false);
            datePop.setBackgroundDrawable(new ColorDrawable(0));
            datePop.setAnimationStyle(R.style.AnimBottom);
            datePop.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        }

    }

    /**
     * Holds one row's views, its original input type and its currently attached watcher.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView form_name, is_must, notify_info;
        EditText form_et;
        TextView form_tv;
        int input_type;
        TextWatcher watcher;

        public MyViewHolder(View itemView) {
            super(itemView);
            form_name = (TextView) itemView.findViewById(R.id.item_name);
            is_must = (TextView) itemView.findViewById(R.id.is_must);
            notify_info = (TextView) itemView.findViewById(R.id.notify_info);
            form_et = (EditText) itemView.findViewById(R.id.item_et);
            // Captured once from the inflated layout, so that text rows can restore it after a
            // picker click has set TYPE_NULL.
            input_type = form_et.getInputType();
            form_tv = (TextView) itemView.findViewById(R.id.item_tv);

        }
    }
}
