/*
 * Collects name, phone and password and posts them as JSON to the server's register endpoint
 * through the shared Volley queue. On success it stores a login session and closes with RESULT_OK.
 * A failed request only logs and shows a toast, so the screen stays open for another try and no
 * result is set.
 */
package com.milador.storicart;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.milador.database.SessionManager;
import com.milador.singletons.StoriCart;
import com.milador.singletons.VolleySingleton;
import com.milador.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

//signs a new user up; CheckOutActivity waits for it and then reads SessionManager.isLoggedIn
public class RegisterActivity extends AppCompatActivity {

    EditText etName, etPhone, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        etName = (EditText) findViewById(R.id.etName);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etPassword = (EditText) findViewById(R.id.etPassword);
        Button buttonRegister = (Button) findViewById(R.id.buttonRegister);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and phone are trimmed, so whitespace alone counts as empty. The password is
                // kept as typed, spaces included.
                final String firstName = etName.getText().toString().trim();
                final String phone = etPhone.getText().toString().trim();
                final String password = etPassword.getText().toString();
                if (firstName.isEmpty() || phone.isEmpty() || password.isEmpty()) {
                    Toast.makeText(RegisterActivity.this, "Please fill all the fields", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject jsonRequest = new JSONObject();
                try {
                    // put returns the same object, so the three keys are chained onto one body.
                    // put throws only for a null key or a non-finite number, and neither can occur
                    // with these string values.
                    jsonRequest.put("firstName", firstName).put("phone", phone).put("password", password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The request is only queued here, and the listeners below run later, after the
                // server answers. Volley delivers both callbacks on the main thread, so they can
                // touch the activity directly.
                VolleySingleton.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method.POST, Constants.SERVER_URL + "register", jsonRequest,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                // optInt yields 0 when the reply has no usable userId, so such a
                                // reply still creates a session, with id 0.
                                new SessionManager(StoriCart.getAppContext()).createLoginSession(jsonObject.optInt("userId"), firstName, phone, password);
                                setResult(RESULT_OK);
                                finish();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("Volley Error", volleyError.toString());
                        Toast.makeText(RegisterActivity.this, "Registration Failed", Toast.LENGTH_SHORT).show();
                    }
                }));
            }
        });
    }
}
