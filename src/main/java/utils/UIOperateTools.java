/*
 * Builds the app's small dialogs and popups and reports each choice back to the BPresenter that
 * asked for it. Each report is tagged with the caller's oid and an extra object passed through
 * untouched, and tips dialogs are also recorded in a shared map by oid. Alongside these sit
 * stateless helpers: money formatting, text colouring, keyboard hiding, phone and ID number
 * checks, and TextWatchers that reformat price and bank card input as it is typed.
 */
package utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdevex.btc.R;
import com.evdevex.btc.bean.ItemMenuChooseBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import utils.ui.view.DialogWithOutView;
import utils.ui.view.MarqueeTextView.MarqueeSpan;
import utils.ui.view.MarqueeTextView.MarqueeTextView;

/**
 * 界面操作工具：提示框、菜单、密码框、支付方式、输入框格式等
 */
public class UIOperateTools {

    /**
     * Volatile for the double-checked lock in getInstance, so every thread sees the single
     * instance and its tipsMap fully built.
     */
    private static volatile UIOperateTools mUIOperateTools;

    /** The tips dialogs showing, by oid; shared by every presenter. */
    private final HashMap<String, DialogWithOutView> tipsMap = new HashMap<>();

    public static UIOperateTools getInstance() {
        if (mUIOperateTools == null) {
            synchronized (UIOperateTools.class) {
                if (mUIOperateTools == null) {
                    mUIOperateTools = new UIOperateTools();
                }
            }
        }
        return mUIOperateTools;
    }

    /**
     * Returns the live map, not a copy, so callers can look up or remove a showing dialog by its
     * oid.
     */
    public HashMap<String, DialogWithOutView> getTipsMap() {
        return tipsMap;
    }

    /**
     * 提示框。The positive button answers 260, the negative 259; any dismissal reaches
     * presenter.OnDialogDismiss. buttonText "" keeps the default labels, otherwise it is
     * Inf.changeDialogButtonText + ",label" (one button) or + ",negative,positive".
     */
    public void showTipsDialog(final BPresenter presenter, String title, String tips, int buttonCount, boolean cancelable,
                               String buttonText, final String oid, final Object extra) {
        BActivity activity = presenter.getActivity();
        final DialogWithOutView dialog = new DialogWithOutView(activity, R.style.CustomDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_uiot_tips, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_uiot_title);
        // A null or empty title hides the title row instead of leaving a blank gap.
        if (title == null || title.isEmpty()) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        ((TextView) view.findViewById(R.id.tv_uiot_tips)).setText(tips);
        TextView negative = (TextView) view.findViewById(R.id.bt_uiot_negative);
        TextView positive = (TextView) view.findViewById(R.id.bt_uiot_positive);
        // The text after the prefix is split on commas; in the documented format it begins with a
        // comma, so labels[0] is empty. Example: prefix + ",No,Yes" gives ["", "No", "Yes"] and
        // sets both buttons, while prefix + ",OK" gives ["", "OK"] and sets only the positive one.
        // With one button, three labels fall to the second branch and the positive button takes
        // the last. split drops trailing empty labels, so ",No," labels only the positive button,
        // as "No".
        if (buttonText != null && buttonText.startsWith(Inf.changeDialogButtonText)) {
            String[] labels = buttonText.substring(Inf.changeDialogButtonText.length()).split(",");
            if (labels.length >= 3 && buttonCount != 1) {
                negative.setText(labels[1]);
                positive.setText(labels[2]);
            } else if (labels.length >= 2) {
                positive.setText(labels[labels.length - 1]);
            }
        }
        if (buttonCount == 1) {
            // With one button only the positive one stays, whatever labels were set.
            negative.setVisibility(View.GONE);
        }
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 259 here and 260 below are the only codes onTipsDialogSelected gets from this
                // dialog; a back-key or outside-touch cancel reports no selection.
                presenter.onTipsDialogSelected(259, oid, extra);
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                presenter.onTipsDialogSelected(260, oid, extra);
            }
        });
        dialog.setView(view);
        dialog.setBgTransparent();
        // One flag rules both the back key and taps outside the dialog.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setDismissAction(presenter, oid, extra);
        // The dialog is stored before show. A second dialog with the same oid takes over the map
        // entry, and entries are only ever added in this class.
        tipsMap.put(oid, dialog);
        dialog.show();
    }

    /**
     * 列表菜单：shows the titles, answers onListMenuSelected(position, oid).
     */
    public void showListMenu(final BPresenter presenter, List<ItemMenuChooseBean> items, final String oid) {
        List<String> titles = new ArrayList<>();
        // Titles are collected in list order, so the reported position indexes items directly.
        for (ItemMenuChooseBean item : items) {
            titles.add(item.getTitle());
        }
        showList(presenter.getActivity(), null, titles, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.onListMenuSelected(position, oid);
            }
        });
    }

    /**
     * 支付方式：balance, Alipay, WeChat; answers onPayWaysSelected(Inf.payBy*, oid, keep).
     */
    public void showPayWaysDialog(float balance, final BPresenter presenter, final String oid, final Object keepObject) {
        BActivity activity = presenter.getActivity();
        // ways and titles share order and the row position indexes ways, so a new pay row needs
        // its code added at the same index.
        final int[] ways = {Inf.payByBalance, Inf.payByAlipay, Inf.payByWeChat};
        List<String> titles = new ArrayList<>();
        // The balance row shows the amount rounded half up to two decimals; for example, 12.5
        // shows as (￥12.50).
        titles.add(activity.getString(R.string.payByBalance) + "(￥" + formatMoney(balance) + ")");
        titles.add(activity.getString(R.string.payByAlipay));
        titles.add(activity.getString(R.string.payByWeChat));
        showList(activity, activity.getString(R.string.choosePayWaysPlease), titles, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.onPayWaysSelected(ways[position], oid, keepObject);
            }
        });
    }

    private void showList(BActivity activity, String title, List<String> titles, final AdapterView.OnItemClickListener listener) {
        final DialogWithOutView dialog = new DialogWithOutView(activity, R.style.CustomDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_uiot_list, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_uiot_title);
        // Unlike the tips dialog, only null hides the title; an empty string leaves the title row
        // visible.
        if (title == null) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        ListView listView = (ListView) view.findViewById(R.id.lv_uiot_list);
        listView.setAdapter(new ArrayAdapter<>(activity, R.layout.dialog_uiot_list_item, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The wrapper closes the dialog first and then forwards the click to the caller's
                // listener.
                dialog.dismiss();
                listener.onItemClick(parent, v, position, id);
            }
        });
        dialog.setView(view);
        dialog.setBgTransparent();
        dialog.show();
    }

    /**
     * 密码输入框：the confirm button answers onPasswordReturn(text, oid, extra), cancel only closes.
     */
    public void showPassWordDialog(final BPresenter presenter, final String oid, final Object extra) {
        final BActivity activity = presenter.getActivity();
        final DialogWithOutView dialog = new DialogWithOutView(activity, R.style.CustomDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_uiot_password, null);
        final EditText etPassword = (EditText) view.findViewById(R.id.et_uiot_password);
        view.findViewById(R.id.bt_uiot_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons hide the keyboard through the field's window token before the
                // dialog is dismissed.
                hideSoftInputFromWindow(activity, etPassword, 0);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.bt_uiot_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInputFromWindow(activity, etPassword, 0);
                dialog.dismiss();
                // The text is read after dismiss, from the EditText object that still holds it;
                // empty input is passed on as an empty string.
                presenter.onPasswordReturn(etPassword.getText().toString(), oid, extra);
            }
        });
        dialog.setView(view);
        dialog.setBgTransparent();
        dialog.show();
    }

    /**
     * 方形弹窗：a grid of items under parent; a click answers onGirdPopupWindowClick(position, oid, keep).
     */
    public void showGirdPopupWindow(final BPresenter presenter, String[] items, int cols, View parent,
                                    final String oid, final Object keepObject) {
        BActivity activity = presenter.getActivity();
        GridView gridView = (GridView) LayoutInflater.from(activity).inflate(R.layout.dialog_uiot_grid, null);
        gridView.setNumColumns(cols);
        gridView.setAdapter(new ArrayAdapter<>(activity, R.layout.dialog_uiot_grid_item, items));
        // Full width, wrapped height and focusable, so the popup takes touches and the back key
        // while it is open.
        final PopupWindow popupWindow = new PopupWindow(gridView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set together with outside-touchable so a tap outside closes the
        // popup; older platform versions ignore outside taps when a popup has no background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View view, int position, long id) {
                popupWindow.dismiss();
                presenter.onGirdPopupWindowClick(position, oid, keepObject);
            }
        });
        // Appears below parent, aligned with its left edge.
        popupWindow.showAsDropDown(parent);
    }

    /** 金额保留两位小数 */
    public String formatMoney(float money) {
        // Float.toString gives the short decimal a float prints as, so 2.675f rounds to 2.68,
        // whereas the float's exact binary value (2.67499995…) would give 2.67. NaN or infinity
        // makes BigDecimal throw NumberFormatException.
        return new BigDecimal(Float.toString(money)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public String formatMoney(double money) {
        // BigDecimal.valueOf goes through Double.toString for the same reason, so 1.005 becomes
        // 1.01 rather than 1.00.
        return BigDecimal.valueOf(money).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * Colours the text from start to end; a negative end counts back from the end of the text.
     */
    public void changeTVcolor(TextView tv, int start, int end, int color) {
        String text = tv.getText().toString();
        // Example: for "Price:99", start 0 and end -3 gives end 5 and colours "Price". An end of 0
        // is not negative, so it colours nothing.
        if (end < 0) {
            end = text.length() + end;
        }
        start = Math.max(0, start);
        end = Math.min(text.length(), end);
        // After clamping to the text, an empty or reversed range leaves the view unchanged.
        if (start >= end) {
            return;
        }
        // Built from the plain string, so any spans the text already had are replaced by this one
        // colour span.
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ss);
    }

    public void hideSoftInputFromWindow(Activity activity, View view, int flags) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Does nothing when the view is null or the service is missing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), flags);
        }
    }

    @SuppressWarnings("deprecation")
    public void setBackgroundDrawable(View view, Drawable drawable) {
        // setBackground exists from API 16; older versions take the deprecated call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public void setTextViewUnderLine(TextView tv) {
        // OR keeps the flags already set, so calling twice changes nothing.
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    /** 中国大陆手机号：11 digits, 1 then 3-9 */
    public boolean checkPhoneNo(String phone) {
        // matches() needs the whole string to fit, so a +86 prefix, spaces or dashes fail.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * 18位身份证号：17 digits and the ISO 7064 MOD 11-2 check character (0-9 or X).
     */
    public boolean checkIdentificationNo(String id) {
        // The shape check comes first: 17 digits, then a digit or X in either case. Dates and
        // region codes are not checked.
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String checks = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Weighted sum of the first 17 digits; sum % 11 picks the expected check character.
            // For example, a sum of 189 gives 189 % 11 = 2 and so 'X'.
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return Character.toUpperCase(id.charAt(17)) == checks.charAt(sum % 11);
    }

    /** 金额输入：at most two decimals, "." becomes "0.", no leading zeros */
    public void setPricePoint(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changing s inside afterTextChanged runs this method again, so each pass fixes
                // one rule and the passes repeat until nothing changes. Examples: "0.125" loses
                // its last digit to give "0.12", ".5" becomes "0.5", and "007" becomes "07" and
                // then "7".
                String text = s.toString();
                int dot = text.indexOf('.');
                // Only the first dot counts; anything more than two places after it is cut.
                if (dot >= 0 && text.length() - dot - 1 > 2) {
                    s.delete(dot + 3, s.length());
                } else if (text.startsWith(".")) {
                    s.insert(0, "0");
                } else if (text.length() > 1 && text.charAt(0) == '0' && text.charAt(1) != '.') {
                    s.delete(0, 1);
                }
            }
        });
    }

    /** 银行卡号输入：digits in groups of four separated by spaces */
    public void bankCardNumAddSpace(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            private boolean formatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Set while this watcher replaces the text, so its own change does not trigger
                // another reformat.
                if (formatting) {
                    return;
                }
                String text = s.toString();
                int cursor = editText.getSelectionEnd();
                int digitsBeforeCursor = 0;
                StringBuilder digits = new StringBuilder();
                // Every character except spaces is kept, and digitsBeforeCursor remembers where
                // the cursor sat among them.
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);
                    if (c != ' ') {
                        digits.append(c);
                        if (i < cursor) {
                            digitsBeforeCursor++;
                        }
                    }
                }
                StringBuilder formatted = new StringBuilder();
                int newCursor = 0;
                // A space goes before every fourth character after the first, and newCursor lands
                // right after the last character that was before the cursor. Example: typing 9 at
                // the end of "1234 5678" gives "1234 5678 9" with the cursor at 11.
                for (int i = 0; i < digits.length(); i++) {
                    if (i > 0 && i % 4 == 0) {
                        formatted.append(' ');
                    }
                    formatted.append(digits.charAt(i));
                    if (i < digitsBeforeCursor) {
                        newCursor = formatted.length();
                    }
                }
                // Deleting a lone space leaves the same characters, so regrouping restores the
                // space and puts the cursor before it.
                if (!formatted.toString().equals(text)) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                    // Clamped to the field's final length, which a length filter could make
                    // shorter than formatted.
                    editText.setSelection(Math.min(newCursor, editText.getText().length()));
                }
            }
        });
    }

    /**
     * 滚动提示：the text scrolls through once, then listener.over() is called.
     */
    public void setMarqueeTextView(Activity activity, MarqueeTextView tv, String text, MarqueeSpan.EasySpanListener listener) {
        // Only forwards to the view, which handles the scroll and the over() call.
        tv.startScroll(text, listener);
    }
}
