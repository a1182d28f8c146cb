/*
 * Lets a user request a password reset by email. The reset button checks connectivity through
 * AppUtils, then validates the email format, and only then calls resetPassword through Retrofit. A
 * "101" code shows a success toast and opens LoginActivity; any other answer or a failure shows a
 * failure toast. Both the back key and the underlined login link lead to LoginActivity.
 */
package com.galsatix.emagazine;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.galsatix.emagazine.api.ApiClient;
import com.galsatix.emagazine.api.MagazineService;
import com.galsatix.emagazine.model.StatusResponse;

public class ForgetActivity extends AppCompatActivity {


    Button forgetButton;
    EditText emailField;
    TextView loginLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        Toolbar appbar= (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(appbar);

        forgetButton=(Button)findViewById(R.id.forget_btn);
        emailField=(EditText)findViewById(R.id.forget_email);
        loginLink=(TextView)findViewById(R.id.tv_login);
        // OR-ing the underline flag keeps the TextView's existing paint flags.
        loginLink.setPaintFlags(loginLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Connectivity is checked before validation, so when offline the user sees only
                // the toast and no field error.
                if (AppUtils.isNetworkAvailable(ForgetActivity.this)) {
                    if (validateEmail()) {
                        sendResetEmail();
                    }
                } else {
                    Toast.makeText(ForgetActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });

        //moving to login from forgetActivity
        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike onBackPressed, this does not finish, so ForgetActivity stays on the back
                // stack.
                Intent intent=new Intent(ForgetActivity.this,LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);

            }
        });
    }

    /****** Goes back to the login screen ******/
    @Override
    public void onBackPressed() {
        // Opens LoginActivity and finishes this screen so back does not return here.
        Intent intent=new Intent(ForgetActivity.this,LoginActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
    }

    private void sendResetEmail() {
        String email=emailField.getText().toString();
        Call<StatusResponse> passForgetCall= ApiClient.getRetrofit().create(MagazineService.class).resetPassword(email);
        passForgetCall.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                // A null body, as for non-2xx replies, counts as failure; only code "101" is
                // success.
                if(response.body()!=null && "101".equals(response.body().getCode()))
                {
                    Toast.makeText(ForgetActivity.this,R.string.pass_reset_success,Toast.LENGTH_SHORT).show();
                    emailField.setText("");
                    // Passes a "message" extra of a single space, as the login menu item in
                    // BuyMagazineView does.
                    Bundle b=new Bundle();
                    b.putString("message"," ");
                    Intent intent=new Intent(ForgetActivity.this,LoginActivity.class);
                    intent.putExtras(b);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);

                }else
                {
                    Toast.makeText(ForgetActivity.this,R.string.pass_not_reset,Toast.LENGTH_SHORT).show();
                    // The field is cleared on a server refusal, but onFailure below leaves it for
                    // retry.
                    emailField.setText("");
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                Toast.makeText(ForgetActivity.this,R.string.pass_not_reset,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns false and shows an inline error on the field when AppUtils rejects the address,
     * which blocks the request.
     */
    private boolean validateEmail(){

        String email=emailField.getText().toString();
        if (!AppUtils.isValidEmail(email)) {
            emailField.setError(getString(R.string.email_error));
            return false;
        }
        return true;
    }

}
