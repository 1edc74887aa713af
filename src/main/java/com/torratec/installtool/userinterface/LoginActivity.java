/*
 * Login runs in a fixed order: onCreate either leaves at once for a stored session or builds the
 * form; login() checks the fields and the connection, shows a progress dialog and sends the
 * request with Retrofit's enqueue. The result arrives in onResponse or onFailure, and both hide
 * the dialog before anything else. Only a full success, with no password change due, finishes this
 * screen. Every other outcome leaves the user on the form so they can try again.
 */
package com.torratec.installtool.userinterface;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.torratec.installtool.R;
import com.torratec.installtool.models.Login;
import com.torratec.installtool.services.ApiClient;
import com.torratec.installtool.services.ApiInterface;
import com.torratec.installtool.services.Constants;
import com.torratec.installtool.services.SharedPreferenceManager;
import com.torratec.installtool.utils.ResponseErrorCodeHandler;
import com.torratec.installtool.utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher. A user already logged in goes straight on to MainActivity. Otherwise username and
 * password are sent to installer_login; on response code 100 the token (response header
 * authtoken) and the institution id are stored, and the logged-in flag only when no password
 * change is due.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Sent with every login request as the last two arguments of getLogin.
     */
    private static final String SOURCE = "android";
    private static final String APP_VERSION = "1.0";

    Context ctx;
    TextInputLayout tilUsername, tilPassword;
    EditText etUsername, etPassword;
    private String TAG = LoginActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;

        // The early return skips setContentView, so the view fields stay null on this path.
        if (SharedPreferenceManager.getIsLoggedIn(ctx)) {
            startActivity(new Intent(ctx, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        tilUsername = findViewById(R.id.til_username);
        tilPassword = findViewById(R.id.til_password);
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        Button btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(view -> login());
    }

    /**
     * An empty field gets its error and no request is sent.
     */
    void login() {
        // The username is trimmed but the password is sent exactly as typed, spaces included.
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString();
        // Both errors are set before the check, so two empty fields are flagged together, and
        // passing null clears an error left from an earlier try.
        tilUsername.setError(username.isEmpty() ? "Please enter username" : null);
        tilPassword.setError(password.isEmpty() ? "Please enter password" : null);
        if (username.isEmpty() || password.isEmpty()) {
            return;
        }
        Utility.hideKeyboard(this);

        // With no connection only a toast is shown; no progress dialog is opened, so there is
        // nothing to hide.
        if (!Utility.isConnectingToInternet(this, ctx)) {
            Utility.customToast(ctx, ctx.getString(R.string.mobile_global_error_connection_delay));
            return;
        }
        // Hidden again first thing in both onResponse and onFailure, so it closes whichever way
        // the call ends.
        Utility.showProgressDialog(ctx);
        Call<Login> call = ApiClient.getClient().create(ApiInterface.class).getLogin(Constants.apikey, username, password, SOURCE, APP_VERSION);
        call.enqueue(new Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                Utility.hideProgressDialog();
                // HTTP 200 with a body means the server answered; the response code inside the
                // body then decides success.
                if (response.code() == 200 && response.body() != null) {
                    Login login = response.body();
                    if (Integer.parseInt(login.getResponseCode()) == 100) {
                        // The token is read from the response header, not from the body.
                        SharedPreferenceManager.setAuthToken(ctx, response.headers().get("authtoken"));
                        SharedPreferenceManager.setInstitutionIdExternal(ctx, login.getResult().getInstitutionId());

                        // is_logged_once 0: the password must be changed first.
                        if (login.getResult().getIsLoggedOnce() == 0) {
                            // This screen is not finished and the logged-in flag is not set, so
                            // Back returns here and the next launch asks for a login again, even
                            // though token and institution id are already stored.
                            Intent i = new Intent(ctx, TorraTecChangePasswordLayout.class);
                            i.putExtra("is_firstime_login", true);
                            startActivity(i);
                        } else {
                            SharedPreferenceManager.setIsLoggedIn(ctx, true);
                            startActivity(new Intent(ctx, MainActivity.class));
                            finish();
                        }
                    } else {
                        // Any other body code is handed to the handler together with the server's
                        // message.
                        ResponseErrorCodeHandler.errorHandler(ctx, login.getMessage(), Integer.parseInt(login.getResponseCode()));
                    }
                } else {
                    // For a non-200 status or an empty body the handler gets the HTTP code and
                    // error body; anything it throws is only printed.
                    try {
                        ResponseErrorCodeHandler.errorHandlerAPIlevel(ctx, response.code(), response.errorBody());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {
                Utility.hideProgressDialog();
                Log.e(TAG, t.toString());
                Utility.customToast(ctx, ctx.getString(R.string.mobile_global_error_something_wrong));
            }
        });
    }
}
