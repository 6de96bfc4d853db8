package com.android.eyeshield.liet.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.eyeshield.R;
import com.android.eyeshield.liet.EyeProtectManager;

/**
 * Takes the payee's name and account for a withdrawal of the amount given by setGetMoney and
 * sends the request; the result comes back through the manager's LoginListener.
 */
public class GetMoneyDialog extends BasePopup {
    private TextView amountText;
    private EditText nameEdit, accountEdit;
    private String amount;

    public GetMoneyDialog(Context context) {
        // 17/20 is 85% of the screen width, e.g. 1080 px gives 918 px. The multiplication comes
        // first, so integer division drops only the final fraction.
        super(context, context.getResources().getDisplayMetrics().widthPixels * 17 / 20,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected View createDialogView(final Context context, LayoutInflater mInflater) {
        View root = mInflater.inflate(R.layout.dialog_get_money, null);
        amountText = root.findViewById(R.id.get_money_amount);
        nameEdit = root.findViewById(R.id.get_money_name);
        accountEdit = root.findViewById(R.id.get_money_account);
        root.findViewById(R.id.get_money_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is whatever setGetMoney stored last. Name and account are trimmed and
                // passed on as typed.
                EyeProtectManager.getManager(context).getCarshByUserId(context, amount,
                        nameEdit.getText().toString().trim(), accountEdit.getText().toString().trim());
                // Dismissed right after sending, before any answer. The outcome comes through the
                // manager's LoginListener.
                dismissDialog();
            }
        });
        root.findViewById(R.id.get_money_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        return root;
    }

    /**
     * The views exist from the constructor, so this may be called before showing. The text and the
     * request use the same amount.
     */
    public void setGetMoney(String amount) {
        this.amount = amount;
        amountText.setText("提现金额：" + amount + "元");
    }

    @Override
    protected void onDismissDialog() {

    }
}
