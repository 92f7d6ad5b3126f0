/*
 * Shows a dialog that lists each account of type org.valrito.noormags known to AccountManager and
 * reports the user's choice to an OnAccountPickerListener. onCreate inflates the layout, applies
 * the default font, wires the sign-up button and builds one row per account, tagging each row with
 * its Account. Tapping a row passes that Account to the listener and dismisses the dialog; an
 * outside touch reports cancellation and dismisses. Cancel events go to a CancelListener built
 * with this dialog.
 */
package org.valrito.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import org.valrito.android.text.Fonts;
import org.valrito.noorhadith.R;

import unnamed.CancelListener;
import unnamed.SignUpListener;
import unnamed.TypefaceUtils;

public class AccountPickerDialog extends Dialog {
    public View contentView;
    public LinearLayout accountsLayout;
    /**
     * Reads the Account stored as the row's tag in onCreate; when no listener is set, the tap
     * neither reports nor dismisses.
     */
    public View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                Account account = (Account) v.getTag();
                listener.OnAccountSelected(account);

                dismiss();
            }
        }
    };
    public OnAccountPickerListener listener;

    public AccountPickerDialog(Context context, OnAccountPickerListener listener) {
        super(context, R.style.Theme_AppCompat_Dialog_Alert);

        this.listener = listener;

        this.setOnCancelListener(new CancelListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Fonts.Font font = Fonts.defaultFont;

        contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.account_picker_dialog, null);
        setContentView(contentView);

        TypefaceUtils.applyToViewTree(contentView, font.getTypeface(this.getContext()));

        contentView.findViewById(R.id.btn_signUp).setOnClickListener(new SignUpListener(this));

        accountsLayout = contentView.findViewById(R.id.accounts_layout);
        // Clears any children declared in the layout so that only account rows remain.
        accountsLayout.removeAllViews();
        AccountManager am = AccountManager.get(this.getContext());
        // Only accounts of this type are listed; with none, the layout stays empty.
        Account[] accounts = am.getAccountsByType("org.valrito.noormags");
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        if (accounts != null) {
            for (Account account : accounts) {
                // Inflated against accountsLayout for its layout params but not attached, because
                // addView attaches it after it is filled.
                View accountItem = inflater.inflate(R.layout.account_item_view, accountsLayout, false);
                // Rows are inflated after the tree-wide font pass above, so each row needs its own
                // pass.
                TypefaceUtils.applyToViewTree(accountItem, font.getTypeface(getContext()));
                accountItem.setTag(account);

                accountItem.setOnClickListener(accountClickListener);

                String userInfo = am.getUserData(account, "userInfo");
                // userInfo is JSON stored in the account's user data; Gson gives null for a
                // missing value, and then the name view is hidden while the username still shows.
                INoorUserData userData = INoorService.GSON.fromJson(userInfo, INoorUserData.class);

                TextView nameTextView = (TextView) accountItem.findViewById(R.id.txt_name);
                if (userData != null) {
                    nameTextView.setText(userData.getName());
                    nameTextView.setVisibility(View.VISIBLE);
                } else {
                    nameTextView.setVisibility(View.GONE);
                }

                TextView usernameTextView = (TextView) accountItem.findViewById(R.id.txt_username);
                usernameTextView.setText(account.name);

                ImageView imageView = (ImageView) accountItem.findViewById(R.id.img_avatar);
                // Every row shows the same avatar drawable.
                imageView.setImageResource(R.drawable.ic_male);

                accountsLayout.addView(accountItem);
            }
        }

        ImageView logoView = findViewById(R.id.img_inoor_logo);
        Drawable logo = AppCompatResources.getDrawable(this.getContext(), R.drawable.ic_inoor);
        logoView.setImageDrawable(logo);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reports cancellation to the listener, if any, before dismissing, and returns false for
        // an outside touch.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (listener != null) {
                listener.OnAccountSelectCanceled();
            }
            dismiss();
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public interface OnAccountPickerListener {
        void OnAccountSelected(Account account);

        void OnAccountSelectCanceled();
    }
}
