/*
 * A quantity stepper row (add, reduce, remove buttons around an editable number) reports every
 * count change and remove tap to an OnEditListener, tagged with the shop and product positions
 * given in setOnEditListener. Button taps and typed text both update mNum; each path ends in
 * numChanged, so the listener sees the latest value. setText writes the count back into the field,
 * which fires onTextChanged and reports the value again. The static checkPrdNum and showLimitState
 * validate a product's requested quantity against its minimum, cap and stock, and build the
 * matching toast text.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvavel.ule.common.domain.PrdItemInfos;
import com.norvavel.ule.post.sdk.ui.R;

public class ChangeNumLayout extends RelativeLayout implements TextWatcher,
        View.OnClickListener {
    public ChangeNumLayout(Context context) {
        super(context);
        initView(context);
    }

    public ChangeNumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChangeNumLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    EditText mNumText;
    /**
     * Current count as last set by a button, setMutilCount or the edit field; -1 means the field
     * is empty.
     */
    int mNum;
    private OnEditListener mEditListener;
    private boolean mIsLimitNum;
    /**
     * Positions passed back unchanged in every listener callback so the receiver can find the
     * product.
     */
    int shopPosition;
    int prdPosition;

    /**
     * 检查商品购买数量，不合法时弹出提示
     *
     * @return 数量不合法时返回 true
     */
    public static boolean checkPrdNum(PrdItemInfos infos, Context context) {
        // Worked example: limitWay 1, limitNum 5, storageNum 10, tmpNum 6 gives a minimum of 1 and
        // a cap of 5; 6 exceeds 5 but not 10, so the toast reads "此商品每订单限购5个" and the method
        // returns true.
        int tLimitNum;
        boolean isLimit;
        // limitWay 4 makes limitNum a minimum; 0 is no limit; any other way makes it a cap, with a
        // minimum of 1.
        int limitWay = infos.limitWay;
        if(limitWay != 0 && limitWay != 4) {
            isLimit = true;
            tLimitNum = 1;
        }else {
            tLimitNum = infos.limitNum;
            isLimit = false;
        }
        int tStorageNum = infos.storageNum;
        int itemLimitNum = infos.limitNum;
        String tPrdName = infos.itemName;
        int tPurchaseNum = infos.tmpNum;

        // Checks run in order and only the first failure shows a toast; a negative count (the
        // empty-field marker) is reported before minimum, cap or stock.
        if (tPurchaseNum < 0 ) {
            Toast.makeText(context, tPrdName + " 数量不能为空",
                    Toast.LENGTH_SHORT).show();
        } else if (tPurchaseNum < tLimitNum) {
            Toast.makeText(context, tPrdName + " 最低下单数量" + tLimitNum
                    + "件", Toast.LENGTH_SHORT).show();
        } else if (isLimit && tPurchaseNum > itemLimitNum) {
            // Over the cap, a stock shortfall takes priority over the limit message.
            if (tPurchaseNum > tStorageNum) {
                Toast.makeText(context, tPrdName + " 库存不足",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, tPrdName + " "
                        + showLimitState(limitWay, itemLimitNum),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (tPurchaseNum > tStorageNum) {
            Toast.makeText(context, tPrdName + " 库存不足",
                    Toast.LENGTH_SHORT).show();
        } else {
            return false;
        }
        return true;
    }

    private void initView(Context context) {
        LayoutInflater
                .from(context)
                .inflate(R.layout.change_num_layout_com_norvavel_ule_android_lib,
                        this);

        // Each control is looked up and wired only if the inflated layout contains it.
        View addView = findViewById(R.id.add_com_norvavel_ule_android_lib);
        if (addView != null) {
            addView.setOnClickListener(this);
        }

        mNumText = (EditText) findViewById(R.id.edit_num_com_norvavel_ule_android_lib);
        if (mNumText != null) {
            mNumText.addTextChangedListener(this);
        }

        View reduceView = findViewById(R.id.reduce_com_norvavel_ule_android_lib);
        if (reduceView != null) {
            reduceView.setOnClickListener(this);
        }

        View removeView = findViewById(R.id.remove_com_norvavel_ule_android_lib);
        if (removeView != null) {
            removeView.setOnClickListener(this);
        }
    }

    private void numChanged() {
        if (mEditListener != null) {
            mEditListener.onNumChange(shopPosition, prdPosition, mNum);
        }
    }

    /**
     * Writes mNum rather than the argument; a count above 99 gets a trailing ".", so 100 shows as
     * "100.".
     */
    private void setText(int num) {
        if (mNum > 99) {
            mNumText.setText(String.valueOf(mNum) + ".");
        } else {
            mNumText.setText(String.valueOf(mNum));
        }
    }

    /**
     * The listener is told before the text changes, and the text change then reports the same
     * value once more through onTextChanged.
     */
    public void add() {
        mNum += 1;
        numChanged();
        setText(mNum);
    }

    public void reduce() {
        mNum -= 1;
        // At zero the count stays 0 and nothing is reported or redrawn; from the empty marker -1
        // it also resets to 0 silently.
        if (mNum < 0) {
            mNum = 0;
        } else {
            numChanged();
            setText(mNum);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_com_norvavel_ule_android_lib) {
            add();
        } else if (v.getId() == R.id.reduce_com_norvavel_ule_android_lib) {
            reduce();
        } else if (v.getId() == R.id.remove_com_norvavel_ule_android_lib) {
            if (mEditListener != null) {
                mEditListener.onRemove(shopPosition, prdPosition, v);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty field sets -1; text that does not parse, such as "100." from setText, leaves
        // mNum at its previous value, and numChanged still reports it.
        if (TextUtils.isEmpty(s)) {
            mNum = -1;
        } else {
            try {
                mNum = Integer.valueOf(s.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        numChanged();
    }

    /**
     * Only num is applied; count, limitNum and limitType are not read.
     */
    public void setMutilCount(int num, int count, int limitNum, int limitType) {
        mNum = num;
        setText(mNum);
    }

    /**
     * 显示限购信息
     */
    public static String showLimitState(int limitType, int limitNum) {
        // Limit types outside 1 to 6 return this generic text without a number.
        String tReturn = "此商品限购";
        switch (limitType) {
            case 1://单笔限购
                tReturn = "此商品每订单限购" + String.valueOf(limitNum) + "个";
                break;

            case 2://每用户限购
                tReturn = "此商品每用户限购" + String.valueOf(limitNum) + "个";
                break;

            case 3://每用户IP
                tReturn = "此商品每用户IP限购" + String.valueOf(limitNum) + "个";
                break;

            case 4://最低订单数量
                tReturn = "此商品最低下单数量" + String.valueOf(limitNum) + "个";
                break;

            case 5://每日限购
                tReturn = "此商品每日限购" + String.valueOf(limitNum) + "个";
                break;

            case 6://每日每用户限购
                tReturn = "此商品每日每用户限购" + String.valueOf(limitNum) + "个";
                break;
        }
        return tReturn;
    }

    /**
     * Must be called before the positions in callbacks are meaningful; both default to 0.
     */
    public void setOnEditListener(int shopPosition, int prdPosition,
                                  OnEditListener editListener) {
        this.shopPosition = shopPosition;
        this.prdPosition = prdPosition;
        this.mEditListener = editListener;
    }

    /**
     * Callbacks for the stepper: onRemove passes the tapped remove view, onNumChange passes the
     * new count, which may be -1 for an empty field.
     */
    public interface OnEditListener {
        public abstract void onRemove(int shopPosition, int prdPosition, View v);

        public abstract void onNumChange(int shopPosition, int prdPosition, int num);
    }
}
