/*
 * Creates an account on the publisher's server from four fields. A click checks the network first,
 * then validates every field, and only then sends the request. A reply coded "101" shows a success
 * toast and replaces this screen with the login screen. Any other reply or a missing body shows
 * the failed-registration toast, and a failed call shows the internet-error toast; in both cases
 * the entered values stay for another try. Back also returns to the login screen.
 */
package com.galsatix.emagazine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.galsatix.emagazine.api.ApiClient;
import com.galsatix.emagazine.api.MagazineService;
import com.galsatix.emagazine.model.StatusResponse;

public class RegisterActivity extends AppCompatActivity {

    Button registerButton;
    EditText nameField;
    EditText emailField;
    EditText mobileField;
    EditText passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar appbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(appbar);

        nameField = (EditText) findViewById(R.id.reg_name);
        emailField = (EditText) findViewById(R.id.reg_email);
        mobileField = (EditText) findViewById(R.id.reg_mobile);
        passwordField = (EditText) findViewById(R.id.reg_password);
        registerButton = (Button) findViewById(R.id.register_btn);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkAvailable(RegisterActivity.this)) {
                    if (validateFields()) {
                        register();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /****** Goes back to the login screen ******/
    @Override
    public void onBackPressed() {
        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
        finish();
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
    }

    private boolean validateFields() {
        boolean valid = true;
        // Every field is checked and marked, so all empty fields show their errors on one click.
        // Name, mobile and password are checked only for emptiness, not for format.
        for (EditText field : new EditText[]{nameField, mobileField, passwordField}) {
            if (field.getText().toString().isEmpty()) {
                field.setError(getString(R.string.field_empty));
                valid = false;
            }
        }
        // The email is checked against Android's email pattern, and an empty email fails here too.
        if (!AppUtils.isValidEmail(emailField.getText().toString())) {
            emailField.setError(getString(R.string.email_error));
            valid = false;
        }
        return valid;
    }

    private void register() {
        // The arguments are positional, in the order email, password, name, mobile, so any change
        // here must follow the service method's parameters.
        Call<StatusResponse> registerCall = ApiClient.getRetrofit().create(MagazineService.class).register(
                emailField.getText().toString(), passwordField.getText().toString(),
                nameField.getText().toString(), mobileField.getText().toString());
        registerCall.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                // Unlike LoginActivity, a missing body is reported as a failed registration rather
                // than as an internet error.
                if (response.body() != null && "101".equals(response.body().getCode())) {
                    Toast.makeText(RegisterActivity.this, R.string.register_success, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                    // finish removes this screen, so the login screen replaces it instead of
                    // stacking on top.
                    finish();
                } else {
                    Toast.makeText(RegisterActivity.this, R.string.register_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                Toast.makeText(RegisterActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
