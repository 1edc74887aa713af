/*
 * Drives a change-password screen with fields for the current, new and confirm passwords. Each
 * keystroke in the current field sends a checkPassword request whose asynchronous reply sets
 * strCurrentPwdVal. The text watchers and newPwdCheck turn that flag and the other fields into
 * string flags ("true"/"false") and status codes ("0"/"1"). The Update button runs Validation,
 * which re-reads all three fields, recomputes the statuses and calls currentPwdChange only when
 * all three are "1" and the new password is long enough. A successful change clears stored
 * preferences and restarts at LoginActivity in a new task, and EventBus registration follows
 * onResume and onPause.
 */
package com.torratec.installtool.userinterface;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torratec.installtool.R;
import com.torratec.installtool.models.ChangePassword;
import com.torratec.installtool.models.CheckPassword;
import com.torratec.installtool.services.ApiClient;
import com.torratec.installtool.services.ApiInterface;
import com.torratec.installtool.services.SharedPreferenceManager;
import com.torratec.installtool.utils.ResponseErrorCodeHandler;
import com.torratec.installtool.utils.Utility;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TorraTecChangePasswordLayout extends AppCompatActivity {
    Context ctx;

    protected MyApp mMyApp;
    EditText et_CurrentPassword, et_NewPassword, et_ConfirmNewPassword;
    Button btnUpdate, btnCancel;
    ImageView ivCurrentPwdStatus;
    String strCurrentPassword, strNewPassword, strConfirmNewPassword;
    /**
     * Flags hold "true" or "false" as strings. strCurrentPwdVal becomes "true" only from a server
     * reply in currentPwdCheck, and strNewPwdVal only from newPwdCheck.
     */
    String strCurrentPwdVal = "false", strNewPwdVal = "false", strConfirnNewPwdVal = "false";
    /**
     * Per-field status codes, "1" or "0", and Validation submits only when all three are "1". They
     * keep their values between calls, so the watchers' last results carry into Validation unless
     * it overwrites them.
     */
    String currentPwdStatus="0",newPwdStatus="0",confirmNewPwdStatus="0";
    boolean isFirstTimeLogin;

    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    IntentFilter intentFilter;
    private String TAG = TorraTecChangePasswordLayout.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_change_password_screen);
        ctx = this;

        et_CurrentPassword = findViewById(R.id.id_current_password);
        et_NewPassword = findViewById(R.id.id_new_password);
        et_ConfirmNewPassword = findViewById(R.id.id_confirm_new_password);
        btnUpdate = findViewById(R.id.btn_update);
        btnCancel = findViewById(R.id.btn_cancel);
        ivCurrentPwdStatus =findViewById(R.id.iv_current_password_status);
        btnUpdate.setOnClickListener(view -> updatePassword());
        btnCancel.setOnClickListener(view -> cancel());

        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);


        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(upArrow);
        }

        // The cast requires the application object to be a MyApp.
        mMyApp = (MyApp) this.getApplicationContext();

        if(getIntent().hasExtra("is_firstime_login")){
            isFirstTimeLogin=getIntent().getExtras().getBoolean("is_firstime_login");
        }
         // Reading the fields here keeps these strings non-null, since the watchers below compare
         // against strCurrentPassword and strNewPassword before the user has typed in every field.
         strCurrentPassword= et_CurrentPassword.getText().toString();
         strNewPassword= et_NewPassword.getText().toString();
         strConfirmNewPassword= et_ConfirmNewPassword.getText().toString();

        et_CurrentPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // onTextChanged runs before afterTextChanged, and the check it starts replies
                // asynchronously. So afterTextChanged below still sees the flag from the previous
                // reply, not the result for this text.
                currentPwdCheck(String.valueOf(charSequence));
            }

            @Override
            public void afterTextChanged(Editable editable) {
                strCurrentPassword=editable.toString();
                if(strCurrentPwdVal.equals("true")) {
                    currentPwdStatus="1";
                }else{
                    currentPwdStatus="0";
                    strCurrentPwdVal="false";
                }
            }
        });
        et_NewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // newPwdCheck sets strNewPwdVal synchronously, so the checks below see the result
                // for the current text.
                newPwdCheck(String.valueOf(charSequence));
            }

            @Override
            public void afterTextChanged(Editable editable) {
                strNewPassword=editable.toString();
                // Each failing check replaces the error set by the one before, so the last
                // applicable message is shown. For example, a short new password that equals the
                // current one, ignoring case, shows the must-differ message rather than the
                // minimum-length one.
                if (strNewPassword.length() == 0) {
                    et_NewPassword.setError(ctx.getString(R.string.mobile_changepassword_input_emptynewpassword));
                    et_NewPassword.requestFocus();
                }
                if (!strNewPwdVal.equals("true")){
                    et_NewPassword.setError(ctx.getString(R.string.mobile_changepassword_input_invalidnewpassword_minimum));
                    et_NewPassword.requestFocus();

                }
                if (strCurrentPassword.equalsIgnoreCase(strNewPassword)) {
                    et_NewPassword.setError(ctx.getString(R.string.mobile_changepassword_input_differentnewpassword));
                    et_NewPassword.requestFocus();
                }
                if(strNewPwdVal.equals("true")){
                    newPwdStatus="1";
                }else{
                    newPwdStatus="0";
                    strNewPwdVal="false";
                }

            }
        });
        et_ConfirmNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                strConfirmNewPassword=editable.toString();
                if (strConfirmNewPassword.length() == 0) {

                    et_ConfirmNewPassword.setError(ctx.getString(R.string.mobile_changepassword_input_emptyconfirmnewpassword));
                    et_ConfirmNewPassword.requestFocus();
                }

                // Unlike the new-versus-current check, this one is case-sensitive, so "Abcd" and
                // "abcd" count as a mismatch.
                if (!strConfirmNewPassword.equals(strNewPassword)) {

                    et_ConfirmNewPassword.setError(ctx.getString(R.string.mobile_changepassword_input_mismatchconfirmnewpassword));
                    et_ConfirmNewPassword.requestFocus();
                }

                if (strConfirmNewPassword.equals(strCurrentPassword)) {
                    et_ConfirmNewPassword.setError(ctx.getString(R.string.mobile_changepassword_input_differentnewpassword));
                    et_ConfirmNewPassword.requestFocus();

                }

                // Only an exact match marks the confirm field valid, and the must-differ error
                // above does not clear this flag.
                if (strConfirmNewPassword.equals(strNewPassword)) {
                    confirmNewPwdStatus="1";
                    strConfirnNewPwdVal="true";
                }else{
                    confirmNewPwdStatus="0";
                    strConfirnNewPwdVal="false";
                }

            }
        });

        updateView();
    }

    /**
     * Applies the title, hints and button labels from string resources. onResume calls this again.
     */
    private void updateView() {

        String str_title = getResources().getString(R.string.mobile_changepassword_literal_title);
        String str_title_hint1 = getResources().getString(R.string.mobile_changepassword_input_currentpassword);
        String str_title_hint2 = getResources().getString(R.string.mobile_changepassword_input_newpassword);
        String str_title_hint3 = getResources().getString(R.string.mobile_changepassword_input_confirmnewpassword);
        String str_Update = getResources().getString(R.string.mobile_changepassword_button_update);
        String str_Cancel = getResources().getString(R.string.mobile_changepassword_button_cancel);

        setTitle(str_title);

        et_CurrentPassword.setHint(str_title_hint1);
        et_NewPassword.setHint(str_title_hint2);
        et_ConfirmNewPassword.setHint(str_title_hint3);

        btnUpdate.setText(str_Update);
        btnCancel.setText(str_Cancel);


    }
    private String currentPwdCheck(String strCurrentPassword){
          this.strCurrentPassword=strCurrentPassword;

        // Empty input sends no request and leaves strCurrentPwdVal as it was.
        if(strCurrentPassword.length() != 0){
            if(Utility.isConnectingToInternet(this, ctx)) {
                ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                // Each non-empty keystroke starts its own request. Replies can arrive in any
                // order, and the last one to arrive sets the flag.
                Call<CheckPassword> call = apiInterface.checkPassword("YOUR_MOBILE_APP_KEY", SharedPreferenceManager.getAuthToken(ctx), this.strCurrentPassword);

                // Asynchronous call to the http Api

                call.enqueue(new Callback<CheckPassword>() {

                    @Override
                    public void onResponse(Call<CheckPassword> call, Response<CheckPassword> response) {

                        int statusCode = response.code();


                        System.out.println("Changepwd call executed");

                        if (statusCode == 200) {
                            // Only responseCode 100 marks the current password as verified. A
                            // non-numeric code makes Integer.parseInt throw.
                            if(Integer.parseInt(response.body().getResponseCode())==100){
                                strCurrentPwdVal="true";

                                // The reply can arrive after the field was cleared, so the error
                                // state is changed only while the field still has text.
                                if(et_CurrentPassword.length() != 0){
                                    ivCurrentPwdStatus.setVisibility(View.GONE);
                                    et_CurrentPassword.setError(null);
                                }
                            }
                            else{
                                strCurrentPwdVal="false";

                                if(et_CurrentPassword.length() != 0){
                                    ivCurrentPwdStatus.setVisibility(View.GONE);
                                    et_CurrentPassword.setError(ctx.getString(R.string.mobile_changepassword_input_mismatchconfirmnewpassword));
                                }
                                ResponseErrorCodeHandler.errorHandler(ctx,response.body().getMessage(),Integer.parseInt(response.body().getResponseCode()));

                            }

                        } else {
                            // Any non-200 status clears the verified flag, while onFailure below
                            // leaves it unchanged.
                            strCurrentPwdVal="false";
                            System.out.println("CurrentPwd StatusCode:" + statusCode);
                        }
                    }

                    @Override
                    public void onFailure(Call<CheckPassword> call, Throwable t) {
                        // Log error here since request failed

                        Log.e(TAG, t.toString());
                        Utility.customToast(ctx, ctx.getString(R.string.mobile_global_error_something_wrong));
                    }
                });
            }else{
                Utility.customToast(ctx, ctx.getString(R.string.mobile_global_error_connection_delay));
            }
        }
        // Returns the flag as it stood before this request's reply, and onTextChanged ignores the
        // value.
        return strCurrentPwdVal;

    }

    /**
     * Requires at least 4 characters, counted before trimming. The flag is recomputed on each
     * call, so short input clears it.
     */
    private String newPwdCheck(String strNewPassword) {
        this.strNewPassword=strNewPassword;
        strNewPwdVal = "false";
        strConfirmNewPassword=et_ConfirmNewPassword.getText().toString();
        // Until the current password has been verified, the new password is never marked valid and
        // no error is shown for it.
        if(strCurrentPwdVal.equals("true")) {

            if (this.strNewPassword.length() == 0) {
                et_NewPassword.setError(ctx.getString(R.string.mobile_changepassword_input_emptynewpassword));
            }
             else if (this.strNewPassword.length() < 4) {
                et_NewPassword.setError("Password should be atleast 4 characters");
            } else {
                strNewPwdVal = "true";
            }
        }
        return strNewPwdVal;
    }

    private void currentPwdChange(String pwdMatch){
        if(pwdMatch.equals("true")) {
            // Validation only ever passes "true". The else branch shows the mismatch error.
            if (Utility.isConnectingToInternet(this, ctx)) {
                MyApp.getInstance().showProgressDialog(ctx);
                ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                // The confirm field is sent. Validation has already checked that it equals the new
                // password exactly.
                Call<ChangePassword> call = apiInterface.changePassword("YOUR_MOBILE_APP_KEY", SharedPreferenceManager.getAuthToken(ctx),this.strConfirmNewPassword);
                call.enqueue(new Callback<ChangePassword>() {

                    @Override
                    public void onResponse(Call<ChangePassword> call, Response<ChangePassword> response) {
                        // The dialog is hidden before the status check, so both reply paths and
                        // onFailure close it.
                        MyApp.getInstance().hideProgressDialog();
                        int statusCode = response.code();
                        // For a non-200 status the dialog is already hidden and the generic error
                        // is shown.
                        if (statusCode == 200) {

                            if(Integer.parseInt(response.body().getResponseCode())==100){
                                // On responseCode 100, stored preferences are cleared and
                                // LoginActivity starts with CLEAR_TASK and NEW_TASK, which clears
                                // the existing task. finish also closes this screen.
                                SharedPreferenceManager.setLoggedOnce(ctx, 1);
                                Utility.customToast(ctx, ctx.getResources().getString(R.string.mobile_changepassword_literal_passwordchangedsuccessfully));
                                ivCurrentPwdStatus.setVisibility(View.GONE);
                                SharedPreferenceManager.clearAllPreferences(ctx);

                                Intent i = new Intent(ctx, LoginActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                ctx.startActivity(i);
                                finish();
                            }
                            else{
                                ResponseErrorCodeHandler.errorHandler(ctx,response.body().getMessage(),Integer.parseInt(response.body().getResponseCode()));
                            }
                        }else{
                            Utility.customToast(ctx, ctx.getString(R.string.mobile_global_error_something_wrong));
                        }
                    }

                    @Override
                    public void onFailure(Call<ChangePassword> call, Throwable t) {
                        MyApp.getInstance().hideProgressDialog();
                        // Log error here since request failed
                        Log.e(TAG, t.toString());
                        Utility.customToast(ctx, ctx.getString(R.string.mobile_global_error_something_wrong));
                    }
                });
            }else{
                Utility.customToast(ctx, ctx.getString(R.string.mobile_global_error_connection_delay));
            }

        }else{

            et_ConfirmNewPassword.setError(ctx.getString(R.string.mobile_changepassword_input_mismatchconfirmnewpassword));
        }

    }

     void Validation(){

        // Fields are re-read here because the watchers run only on edits and may hold stale
        // values.
        strCurrentPassword= et_CurrentPassword.getText().toString();
        strNewPassword= et_NewPassword.getText().toString();
        strConfirmNewPassword= et_ConfirmNewPassword.getText().toString();
        // The new password is checked again, as the current one may have been verified, or
        // edited, since.
        newPwdCheck(strNewPassword);
        // A verified current password sets its status to "1", but the check below resets it when
        // the new password is invalid.
        if(strCurrentPwdVal.equalsIgnoreCase("true")){
            currentPwdStatus="1";
        }
        // This case-ignoring match sets both statuses, but the exact check further down resets the
        // confirm status. So new "Abcd" with confirm "abcd" ends with confirmNewPwdStatus "0" and
        // no submit.
        if(strNewPassword.equalsIgnoreCase(strConfirmNewPassword)){
            newPwdStatus="1";
            confirmNewPwdStatus="1";
        }

        if(!strNewPwdVal.equalsIgnoreCase("true"))
            currentPwdStatus="0";

        if (strCurrentPassword.length() == 0) {
            et_CurrentPassword.setError(ctx.getString(R.string.mobile_changepassword_input_currentpassword));
            currentPwdStatus="0";
        }
        if (strNewPassword.length() == 0) {
            et_NewPassword.setError(ctx.getString(R.string.mobile_changepassword_input_emptynewpassword));
            newPwdStatus="0";

        }
        if (strConfirmNewPassword.length() == 0) {
            et_ConfirmNewPassword.setError(ctx.getString(R.string.mobile_changepassword_input_emptyconfirmnewpassword));
            confirmNewPwdStatus="0";
        }
        // The pairwise checks run only when all three fields have text. Each failure sets a status
        // to "0", and the last failing check keeps the focus.
        if(strCurrentPassword.length() != 0 && strNewPassword.length() != 0 && strConfirmNewPassword.length() != 0 ) {

            // Compared ignoring case, so "Secret" as the current password and "secret" as the new
            // one is rejected.
            if (strCurrentPassword.equalsIgnoreCase(strNewPassword)) {
                et_NewPassword.setError(ctx.getString(R.string.mobile_changepassword_input_differentnewpassword));
                et_NewPassword.requestFocus();
                newPwdStatus="0";
            }

            if (!strConfirmNewPassword.equals(strNewPassword)) {
                et_ConfirmNewPassword.setError(ctx.getString(R.string.mobile_changepassword_input_mismatchconfirmnewpassword));
                et_ConfirmNewPassword.requestFocus();
                strConfirnNewPwdVal="false";
                confirmNewPwdStatus="0";
            }

            if (strCurrentPassword.equalsIgnoreCase(strConfirmNewPassword)) {
                et_ConfirmNewPassword.setError(ctx.getString(R.string.mobile_changepassword_input_differentnewpassword));
                et_ConfirmNewPassword.requestFocus();
                confirmNewPwdStatus="0";

            }
        }if(strNewPassword.trim().length() < 3){
             et_NewPassword.requestFocus();
        }
        if(currentPwdStatus.equalsIgnoreCase("1") && newPwdStatus.equalsIgnoreCase("1") && confirmNewPwdStatus.equalsIgnoreCase("1")) {
            // newPwdCheck counts untrimmed characters, so "  ab " passes its 4-character minimum.
            // It trims to "ab", length 2, and is stopped here without a request.
            if(strNewPassword.trim().length() < 3){
                et_NewPassword.requestFocus();
            }else{
                currentPwdChange("true");
            }
            System.out.println("Submit:"+currentPwdStatus+","+newPwdStatus+","+confirmNewPwdStatus);
        }

    }
    /**
     * Update button handler. All checking and the request happen in Validation.
     */
    void updatePassword() {
        Validation();
    }

    void cancel() {
        finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the progress dialog in case a changePassword request is still pending when the
        // screen goes away.
        MyApp.getInstance().hideProgressDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with register in onResume, so the screen receives events only while it is in the
        // foreground.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        invalidateOptionsMenu();
        updateView();


        // Hides the status icon if the current field is empty when the screen returns.
        if(et_CurrentPassword.length() == 0){
            ivCurrentPwdStatus.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void getMessage(String d) {
    }

}
