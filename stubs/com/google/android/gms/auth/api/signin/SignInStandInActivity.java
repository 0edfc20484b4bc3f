// Stand-in sign-in screen shared by the Google Sign-In, Facebook Login and Firebase Auth stand-ins
// (it replaces the providers' own account pickers and login pages). A name and an email are typed;
// OK returns them as a token, Cancel returns RESULT_CANCELED. Nothing is checked.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInStandInActivity extends Activity {

    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_PROVIDER = "provider";
    private static final String EXTRA_TOKEN = "token";

    public static Intent intent(Context context, String provider) {
        return new Intent(context, SignInStandInActivity.class).putExtra(EXTRA_PROVIDER, provider);
    }

    /**
     * The OK result: the token holds the name and email, readable with claim().
     */
    public static Intent resultOf(String name, String email) {
        String token = new Uri.Builder().appendQueryParameter(EXTRA_NAME, name)
                .appendQueryParameter(EXTRA_EMAIL, email).build().getEncodedQuery();
        return new Intent().putExtra(EXTRA_TOKEN, token);
    }

    public static String tokenOf(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_TOKEN);
    }

    public static String claim(String token, String key) {
        return Uri.parse("?" + token).getQueryParameter(key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("Sign in with " + getIntent().getStringExtra(EXTRA_PROVIDER) + " (stand-in)");
        layout.addView(title);
        final EditText name = addField(layout, "Name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        final EditText email = addField(layout, "Email", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, resultOf(name.getText().toString(), email.getText().toString()));
                finish();
            }
        });
        layout.addView(ok);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }

    private EditText addField(LinearLayout layout, String hint, int variation) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_TEXT | variation);
        layout.addView(field);
        return field;
    }
}
